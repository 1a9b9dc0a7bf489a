/*
 * Renders the bottom panel of the play screen into an offscreen image. A left column holds a score
 * label and the score number in the big font; a right area holds up to two message lines and a
 * footer in the small font. Each show method redraws only its own region of the image and then
 * calls PlayCanvas.requestHudRedraw, and draw copies the whole image to the screen. The graphics
 * and fonts are static, so the most recently built panel owns them, and release and clearPanel act
 * on them. Messages and footers appear only when hints were enabled at construction.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScorePanel {
    private Image buffer = null;
    /**
     * These are shared by all instances: a new ScorePanel replaces them, and release on any panel
     * clears them for all.
     */
    private static Graphics gfx = null;
    private static TextRenderer bigFont = null;
    private static TextRenderer smallFont = null;
    public static boolean ready;
    private int bigHeight;
    private int smallHeight;
    private int imageX;
    private int imageY;
    public static int panelHeight;
    public static int panelWidth;
    private static int splitX;
    private static int topY;
    private static int secondLineY;
    private static int bottomY;
    private int left;
    private int scoreY;

    /**
     * Height is the larger of two sums: one small line plus one big line with 1-pixel gaps, or
     * three small lines plus 5 pixels. With small height 6 and big height 10 that is max(19, 23) =
     * 23. Width is capped at 128, and imageY places the panel at the bottom of the PlayCanvas
     * area.
     */
    public ScorePanel(int initialScore) {
        ready = SettingsStore.isHintsEnabled();
        bigFont = ResourceLoader.getFont(0);
        smallFont = ResourceLoader.getFont(1);
        bigHeight = bigFont.firstCharHeight(GameMIDlet.strings.get("score"));
        smallHeight = smallFont.firstCharHeight(GameMIDlet.strings.get("score"));
        panelWidth = PlayCanvas.width;
        if (panelWidth > 128) {
            panelWidth = 128;
        }
        panelHeight = 1 + smallHeight + 1 + bigHeight + 1;
        if (panelHeight < smallHeight * 3 + 5) {
            panelHeight = smallHeight * 3 + 5;
        }
        buffer = Image.createImage(panelWidth, panelHeight);
        gfx = buffer.getGraphics();
        imageX = RandomUtil.halfDistance(PlayCanvas.width, panelWidth);
        imageY = PlayCanvas.height - panelHeight;
        gfx.setColor(0xF3D991);
        gfx.fillRect(0, 0, panelWidth, panelHeight);
        left = 0;
        scoreY = 1 + smallHeight + 1;
        // The score column is as wide as "8888" in the big font plus 2 pixels. Messages and the
        // footer start at splitX.
        splitX = left + bigFont.stringWidth("8888") + 2;
        topY = 1;
        secondLineY = topY + smallHeight + 1;
        if (secondLineY < smallHeight + 2) {
            secondLineY = smallHeight + 2;
        }
        // bottomY leaves room for two message lines above the footer.
        bottomY = secondLineY + smallHeight + 2;
        String scoreLabel = GameMIDlet.strings.get("score");
        int labelX = RandomUtil.halfDistance(splitX - 2 - left, smallFont.stringWidth(scoreLabel));
        smallFont.drawString(gfx, labelX, 1, scoreLabel);
        showScore(initialScore);
    }

    public final void showScore(int score) {
        String text = Integer.toString(score);
        // Only the score area is clipped and filled, so the label and the message area stay
        // intact. The number's x comes from halfDistance of the column width less 4 and the text
        // width.
        gfx.setClip(left, scoreY, splitX - left, bigHeight);
        gfx.fillRect(left, scoreY, splitX - left, bigHeight);
        bigFont.drawString(gfx, 
                           RandomUtil.halfDistance(splitX - 4 - left, bigFont.stringWidth(text)), 
                           scoreY, text);
        PlayCanvas.requestHudRedraw();
    }

    public final void showMessage(String msg) {
        if (!ready) {
            return;
        }
        // The whole message area is cleared before drawing, so a one-line message also removes an
        // earlier second line.
        gfx.setClip(splitX, topY, panelWidth - splitX, bottomY - topY);
        gfx.fillRect(splitX, topY, panelWidth - splitX, bottomY - topY);
        int newline = msg.indexOf("\n");
        if (newline == -1) {
            int msgWidth = smallFont.stringWidth(msg);
            // startX is the width available for a message line, which is panelWidth − splitX − 2.
            int startX = panelWidth - splitX - 2;

            if (msgWidth > startX) {
                // Multi-line: break at last space
                int breakIndex = msg.length() - 1;
                String truncated = msg;
                // The prefix is shortened until it fits, then the break moves back to the nearest
                // space. Without a space there, line1 is the whole prefix that fits.
                while (smallFont.stringWidth(truncated) > startX) {
                    --breakIndex;
                    truncated = msg.substring(0, breakIndex);
                }
                // Take "GOOD MOVE" where only "GOOD MO" fits. The shrink loop stops at index 7,
                // the space search walks back to index 4, and the increment makes the lines "GOOD
                // " and "MOVE".
                String ch = msg.substring(breakIndex, breakIndex + 1);
                while (!ch.equals(" ")) {
                    if (--breakIndex < 0) {
                        breakIndex = truncated.length() - 1;
                        break;
                    }
                    ch = msg.substring(breakIndex, breakIndex + 1);
                }
                ++breakIndex;
                String line1 = msg.substring(0, breakIndex);
                smallFont.drawString(gfx, splitX, topY, line1);
                String line2 = msg.substring(breakIndex, msg.length());
                smallFont.drawString(gfx, splitX, secondLineY, line2);
            } else {
                smallFont.drawString(gfx, splitX, topY, msg);
            }
        } else {
            // Only the first newline splits the message; any later newlines stay in line2.
            String line1 = msg.substring(0, newline);
            smallFont.drawString(gfx, splitX, topY, line1);
            String line2 = msg.substring(newline + 1, msg.length());
            smallFont.drawString(gfx, splitX, secondLineY, line2);
        }
        PlayCanvas.requestHudRedraw();
    }

    public final void showFooter(String footer) {
        if (!ready) {
            return;
        }
        // The footer takes one small-font line at bottomY across the right area.
        gfx.setClip(splitX, bottomY, panelWidth - splitX, smallHeight);
        gfx.fillRect(splitX, bottomY, panelWidth - splitX, smallHeight);
        smallFont.drawString(gfx, splitX, bottomY, footer);
        PlayCanvas.requestHudRedraw();
    }

    /**
     * Static, so callers can clear the whole right-hand area without a panel reference. It does
     * nothing once release has set gfx to null.
     */
    public static final void clearPanel() {
        if (gfx != null) {
            gfx.setClip(splitX, 0, panelWidth - splitX, panelHeight);
            gfx.fillRect(splitX, 0, panelWidth - splitX, panelHeight);
            PlayCanvas.requestHudRedraw();
        }
    }

    public final void release() {
        buffer = null;
        gfx = null;
        bigFont = null;
        smallFont = null;
    }

    public final void draw(Graphics g) {
        g.drawImage(buffer, imageX, imageY, Graphics.TOP | Graphics.LEFT);
    }
}
