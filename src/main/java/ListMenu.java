/*
 * Draws a scrollable text menu over a background image, with a shadowed title, a marker image
 * beside the selected item, a red highlight on one chosen item and two soft key labels at the
 * bottom. After changing items, fonts or commands, a caller runs repaintAll, which caches metrics,
 * the visible row count and item x positions. paint only reads that cache, and handleAction moves
 * the selection and scroll offset before repainting. The align mode picks the layout: 0 places all
 * items as one block sized by the widest item, 1 gives each item its own x, 2 uses the fixed
 * originX edge and 3 keeps the current positions.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public abstract class ListMenu extends GameCanvas {
    /**
     * Index of the item the marker points at. chosen is a separate index drawn in red, and -1
     * means no item is chosen.
     */
    private int selected;
    private int chosen;
    private int visibleRows;
    private int titleX;
    private int titleHeight;
    private int lineHeight;
    private int bottomHeight;
    private int commandWidth;
    /**
     * Index of the item drawn in the first row. handleAction keeps selected between scrollTop and
     * scrollTop + visibleRows.
     */
    private int scrollTop;
    private int iconX;
    private int textX;
    private int align;
    /**
     * Per-item positions, used only in align mode 1. The other modes use the single iconX and
     * textX.
     */
    private int[] iconXs;
    private int[] textXs;
    private Image marker = null;

    /**
     * The constructor sets the fonts and align mode 2 but computes no layout, so nothing is
     * positioned until repaintAll runs. If the marker fails to load it stays null, and layoutAuto
     * and layoutFixed then reserve no space for it.
     */
    public ListMenu(String title, int layout) {
        super(title);
        super.loadIcon("intro_2");
        try {
            marker = ResourceLoader.loadSprite("marker");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        super.setOrigin(52, 8);
        this.setAlign(2);
        super.setBodyFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        super.setTitleFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        super.setSmallFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        selected = 0;
        chosen = -1;
    }

    /**
     * When the canvas has an offscreen buffer, everything is drawn into the buffer and copied to
     * the screen with one drawImage at the end.
     */
    public synchronized final void paint(Graphics g) {
        Graphics original = null;

        if (super.buffer != null) {
            original = g;
            g = super.buffer.getGraphics();
        }

        // Draw background
        if (super.icon != null) {
            int imageWidth = super.icon.getWidth();
            int imageHeight = super.icon.getHeight();
            g.drawImage(super.icon,
                RandomUtil.halfDistance(GameCanvas.width, imageWidth),
                RandomUtil.halfDistance(GameCanvas.height, imageHeight),
                Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0xF3D991);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        }

        // Draw title
        if (super.title != null) {
            g.setFont(super.titleFont);
            g.setColor(0x000000);
            // The black copy offset by one pixel is drawn first as a shadow under the coloured text.
            g.drawString(super.title, titleX + 1, super.originY + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFED567);
            g.drawString(super.title, titleX, super.originY, Graphics.TOP | Graphics.LEFT);
        }

        // Draw menu items
        int visibleCount = (visibleRows + 1 < items.size()) ? (visibleRows + 1) : items.size();
        // visibleCount is one more than visibleRows, capped by the item count, so a 4-item list
        // draws 4 rows even when visibleRows is 9.
        g.setFont(super.bodyFont);
        for (int j = 0; j < visibleCount; j++) {
            // Each item is drawn twice: first in black, one pixel down and right, as a shadow,
            // then in light blue on top.
            if (align == 1) {
                g.setColor(0x000000);
                g.drawString((String) items.elementAt(scrollTop + j),
                    textXs[j + scrollTop] + 1,
                    super.originY + titleHeight + j * lineHeight + 1,
                    Graphics.TOP | Graphics.LEFT);
                g.setColor(0xADDDFF);
                g.drawString((String) items.elementAt(scrollTop + j),
                    textXs[j + scrollTop],
                    super.originY + titleHeight + j * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0x000000);
                g.drawString((String) items.elementAt(scrollTop + j),
                    textX + 1,
                    super.originY + titleHeight + j * lineHeight + 1,
                    Graphics.TOP | Graphics.LEFT);
                g.setColor(0xADDDFF);
                g.drawString((String) items.elementAt(scrollTop + j),
                    textX,
                    super.originY + titleHeight + j * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        // Draw chosen item highlight
        if (chosen > -1) {
            // The red copy is drawn over the normal text in row chosen − scrollTop. The shadow
            // underneath is left as it is.
            g.setColor(0xFF0000);
            if (align == 1) {
                g.drawString((String) items.elementAt(chosen),
                    textXs[chosen],
                    super.originY + titleHeight + (chosen - scrollTop) * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
                g.setColor(0xADDDFF);
            } else {
                g.drawString((String) items.elementAt(chosen),
                    textX,
                    super.originY + titleHeight + (chosen - scrollTop) * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
                g.setColor(0xADDDFF);
            }
        }

        // Draw marker
        if (marker != null) {
            // The marker's top sits 2 pixels above its row's text. With lineHeight 14, originY 8,
            // titleHeight 16 and the selection in the third visible row, that gives y = 2·14 + 8 +
            // 16 − 2 = 50.
            if (align == 1) {
                g.drawImage(marker,
                    iconXs[selected],
                    (selected - scrollTop) * lineHeight + super.originY + titleHeight - 2,
                    Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(marker,
                    iconX,
                    (selected - scrollTop) * lineHeight + super.originY + titleHeight - 2,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        // Draw soft keys
        g.setFont(super.smallFont);
        // Each label sits one pixel below the top of the bottom band, which is bottomHeight tall.
        // The left label starts at x 6.
        if (super.leftCommand != null) {
            g.setColor(0x000000);
            g.drawString(super.leftCommand.getLabel(),
                6 + 1,
                GameCanvas.height - bottomHeight + 1 + 1,
                Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFED567);
            g.drawString(super.leftCommand.getLabel(),
                6,
                GameCanvas.height - bottomHeight + 1,
                Graphics.TOP | Graphics.LEFT);
        }
        // The right label's x comes from commandWidth, which is the wider of the two labels. With
        // screen width 128 and commandWidth 30, the label starts at 92 however long it is.
        if (super.rightCommand != null) {
            g.setColor(0x000000);
            g.drawString(super.rightCommand.getLabel(),
                GameCanvas.width - commandWidth - 6 + 1,
                GameCanvas.height - bottomHeight + 1 + 1,
                Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFED567);
            g.drawString(super.rightCommand.getLabel(),
                GameCanvas.width - commandWidth - 6,
                GameCanvas.height - bottomHeight + 1,
                Graphics.TOP | Graphics.LEFT);
        }

        if (original != null) {
            original.drawImage(super.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final String getItem(int index) {
        return (String) items.elementAt(index);
    }

    public final int getSelected() {
        return selected;
    }

    /**
     * The index is applied only when callAction is true. An out-of-range index is reported on
     * standard error and leaves selected unchanged. scrollTop is not moved here.
     */
    public final void setSelected(int index, boolean callAction) {
        if (callAction) {
            if ((index >= 0) && (index < items.size())) {
                selected = index;
            } else {
                System.err.println("Invalid item number: " + index);
            }
        }
    }

    /**
     * Negative indexes are rejected here, so this method cannot set chosen back to -1.
     */
    public final void setChosen(int index) {
        if ((index >= 0) && (index < items.size())) {
            chosen = index;
        } else {
            System.err.println("Invalid chosen index: " + index);
        }
    }

    /**
     * Both directions wrap. With 10 items and visibleRows 3, pressing up on item 0 selects 9 and
     * sets scrollTop to 6, showing rows 6 to 9.
     */
    public final void handleAction(int action) {
        switch (action) {
        case Canvas.UP:
            if (selected > 0) {
                selected--;
                // Moving above the top visible row scrolls up by exactly one row.
                if (selected < scrollTop) {
                    scrollTop--;
                }
            } else {
                selected = items.size() - 1;
                scrollTop = selected - visibleRows;
                if (scrollTop < 0) {
                    scrollTop = 0;
                }
            }
            break;
        case Canvas.DOWN:
            if (selected < items.size() - 1) {
                selected++;
                // Scrolling down starts once the selection is more than visibleRows below the top,
                // which matches the visibleRows + 1 rows that paint draws.
                if (selected - scrollTop > visibleRows) {
                    scrollTop++;
                }
            } else {
                selected = 0;
                scrollTop = 0;
            }
            break;
        }
        // The canvas repaints after every action, including actions that are neither UP nor DOWN.
        this.repaint();
    }

    /**
     * Only the mode is stored here; positions change on the next repaintAll. Values outside 0 to 3
     * fall back to 0 with a message.
     */
    public final void setAlign(int textAlign) {
        switch (textAlign) {
        case 0:
        case 1:
        case 2:
        case 3:
            align = textAlign;
            break;
        default:
            align = 0;
            System.err.println("Invalid value of text align!");
            break;
        }
    }

    /**
     * Mode 3 computes nothing, so it keeps whatever iconX, textX or per-item arrays an earlier
     * layout left.
     */
    private final void layoutByAlign(int textAlign) {
        switch (textAlign) {
        case 0:
            this.layoutAuto();
            break;
        case 1:
            this.layoutIcons();
            break;
        case 2:
            this.layoutFixed();
            break;
        case 3:
            break;
        default:
            this.layoutAuto();
            break;
        }
    }

    /**
     * Places the marker and text as one block: the widest item plus a 3-pixel gap plus the marker
     * width. The text starts marker width + 3 to the right of iconX, which is 11 pixels for an
     * 8-pixel marker. Without a marker, iconX is 0 and only the text block is placed.
     */
    private final void layoutAuto() {
        int maxWidth = this.itemWidth(0);
        for (int i = 1; i < items.size(); i++) {
            int width = this.itemWidth(i);
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        if (marker != null) {
            iconX = RandomUtil.halfDistance(GameCanvas.width, maxWidth + 3 + marker.getWidth());
            textX = iconX + marker.getWidth() + 3;
        } else {
            iconX = 0;
            textX = RandomUtil.halfDistance(GameCanvas.width, maxWidth);
        }
    }

    /**
     * Each item gets its own text x from its own width, and its marker sits marker width + 3 to
     * the left of it, so the marker follows short and long items alike. Both arrays are rebuilt at
     * the current item count.
     */
    private final void layoutIcons() {
        iconXs = null;
        textXs = null;
        iconXs = new int[items.size()];
        textXs = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            textXs[i] = RandomUtil.halfDistance(GameCanvas.width, this.itemWidth(i));
            iconXs[i] = textXs[i] - marker.getWidth() - 3;
        }
    }

    /**
     * Aligns to originX: the marker goes at originX with the text 3 pixels past it, or the text
     * goes at originX when there is no marker.
     */
    private final void layoutFixed() {
        if (marker != null) {
            iconX = super.originX;
            textX = iconX + marker.getWidth() + 3;
        } else {
            iconX = 0;
            textX = super.originX;
        }
    }

    /**
     * Makes the secondary key act as a selection by passing List.SELECT_COMMAND and this canvas to
     * commandAction.
     */
    public final void handleSecondary() {
        this.commandAction(List.SELECT_COMMAND, this);
    }

    /**
     * Must run after the title, fonts, commands or items change, since paint only reads these
     * cached metrics. With height 160, originY 8, bottomHeight 12 and lineHeight 14, visibleRows
     * is 126 / 14 = 9, so paint draws 10 rows.
     */
    protected final void repaintAll() {
        int maxCommandWidth = 0;
        if (super.title != null) {
            titleX = RandomUtil.halfDistance(GameCanvas.width, super.titleFont.stringWidth(title));
            titleHeight = super.titleFont.getHeight();
        }
        lineHeight = super.bodyFont.getHeight();
        // The soft key band is the small font height plus 2 pixels.
        bottomHeight = super.smallFont.getHeight() + 2;
        if (super.leftCommand != null) {
            maxCommandWidth = super.smallFont.stringWidth(super.leftCommand.getLabel());
        }
        if (super.rightCommand != null) {
            if (super.smallFont.stringWidth(super.rightCommand.getLabel()) > maxCommandWidth) {
                maxCommandWidth = super.smallFont.stringWidth(super.rightCommand.getLabel());
            }
        }
        commandWidth = maxCommandWidth;
        // One lineHeight is subtracted before dividing, so visibleRows counts the rows after the
        // first one; paint adds that row back.
        visibleRows = (GameCanvas.height - super.originY - bottomHeight - this.lineHeight) / this.lineHeight;
        // Layout is skipped for an empty list because layoutAuto reads item 0.
        if (items.size() > 0) {
            this.layoutByAlign(align);
        }
        this.repaint();
    }
}
