/*
 * Draws single characters from a glyph sheet image cut into a grid of equal cells, one cell per
 * character code from firstChar to lastChar in row-major order. Callers use getAdvance to lay out
 * text and drawChar to paint one glyph. Codes outside the range advance by half a cell width and
 * paint nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image image;
    private int[] charWidths;
    private int firstChar;
    private int lastChar;
    private int columns;
    private int cellWidth;
    private int cellHeight;
    /**
     * Scratch values that every in-range drawChar call overwrites.
     */
    int glyphIndex;
    int rowIndex;
    int colIndex;

    public BitmapFont(Image image, int[] charWidths, int firstChar, int lastChar, int rows, int columns) {
        this.image = image;
        this.firstChar = firstChar;
        this.lastChar = lastChar;
        this.columns = columns;
        this.charWidths = charWidths;
        this.cellWidth = image.getWidth() / columns;
        this.cellHeight = image.getHeight() / rows;
    }

    public final boolean contains(char c) {
        if ((c >= firstChar) && (c <= lastChar)) {
            return true;
        } else {
            return false;
        }
    }

    public final int getAdvance(char c) {
        if ((c >= firstChar) && (c <= lastChar)) {
            return charWidths[c - firstChar];
        } else {
            return cellWidth >>> 1;
        }
    }

    public final int getCellHeight(char c) {
        return cellHeight;
    }

    /**
     * With firstChar 33 and 10 columns, code 65 gives glyph 32, row 3, column 2. The whole sheet
     * is drawn shifted left and up by that cell's offset, so only that cell shows through the
     * clip. The clip is still set when the method returns.
     */
    public final void drawChar(Graphics g, int startX, int startY, char c) {
        if ((c >= firstChar) && (c <= lastChar)) {
            glyphIndex = c - firstChar;
            rowIndex = glyphIndex / columns;
            colIndex = glyphIndex % columns;
            g.setClip(startX, startY, getAdvance(c), getCellHeight(c));
            g.drawImage(image,
                startX - (colIndex * cellWidth),
                startY - (rowIndex * cellHeight),
                Graphics.TOP | Graphics.LEFT);
        } else {
            return;
        }
    }
}
