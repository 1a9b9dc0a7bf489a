import javax.microedition.lcdui.Graphics;

/**
 * This class knows how to render and get the size of strings composed
 * of one or more font. It works with destination graphics context,
 * because it uses BitmapFont class, which in turn uses sprite sheets and draw them
 * to a target screen. The target screen changes, for example when drawing
 * in an offscreen buffer.
 */
public final class TextRenderer {
	// Attributes
	private final static int maxFonts = 3;
	private BitmapFont[] fonts = new BitmapFont[maxFonts];
	private int fontCount = 0;
	private BitmapFont currentFont = null;
	
	
	/** Add a font to be used for rendering. */
	public final void addFont(BitmapFont font) {
		// At most three fonts are kept and extra fonts are dropped without notice; each add resets
		// the current font to the first one.
		if (fontCount < maxFonts) {
			fonts[fontCount++] = font;
		
			// Use the first font as default
			currentFont = fonts[0];
		}
	}
	
	/**
	 * Get width of a given character.
	 * @param ch
	 * @return width of char
	 */
	public final int charWidth(char ch) {
		return fonts[findFont(ch)].getAdvance(ch);
	}
	
	/**
	 * Get height of a given character.
	 * @param ch
	 * @return height of char 
	 */
	public final int charHeight(char ch) {
		// Returns the cell height that the font owning ch reports for it.
		return fonts[findFont(ch)].getCellHeight(ch);
	}
	
	/**
	 * Get the width of given string.
	 * @param str
	 * @return width of string
	 */
	public final int stringWidth(String str) {
		int idx = 0;
		int len = str.length();
		int width = 0;
		while (len-- > 0) {
			width += charWidth(str.charAt(idx++));
		}
		return width;
	}
	
	/** 
	 * Get the height of first character in a string
	 * @param str
	 * @return height of given string
	 */
	public final int firstCharHeight(String str) {
		// Throws on an empty string, since it reads the first character.
		return charHeight(str.charAt(0));
	}
	
	// Find a font which contains given character.
	// Uses first (default) font in case no appropriate font was found.
	private final int findFont(char ch) {
		// Falls back to font 0, so at least one font must have been added before any lookup.
		for (int i = 0; i < fontCount; i++)
			if (fonts[i].contains(ch)) return i;
		return 0;
	}

	// Set font to be used for rendering.
	// Note that this function uses first (default)
	// font if no appropriate font was found.
	private final void selectFont(char ch) {
		for (int i = 0; i < fontCount; i++)
			if (fonts[i].contains(ch)) {
				currentFont = fonts[i];
				return;
			}
		currentFont = fonts[0];
	}

	// Draw character on screen
	private final void drawChar(Graphics g, int x, int y, char ch) {
		// The current font is kept while it still holds ch, so a run of characters from one font
		// skips the search.
		if (!currentFont.contains(ch))
			selectFont(ch);
		currentFont.drawChar(g, x, y, ch);
	}

	// X of right edge of a clipping rectangle
	private static int clipWidth = 0;
	
	// Y of bottom edge of a clipping rectangle
	private static int clipHeight = 0;
	
	/**
	 * Draw a string on given graphics, switching fonts as needed.
	 * 
	 * @param g			Graphics context to draw on 
	 * @param x			X of leftmost char
	 * @param y			Y of leftmost char
	 * @param str		String to be drawn
	 */
	public final void drawString(Graphics g, int x, int y, String str) {
		int len = str.length();
		clipWidth = g.getClipX() + g.getClipWidth();
		clipHeight = g.getClipY() + g.getClipHeight();
		for (int i = 0; i < len; i++) {
			drawChar(g, x, y, str.charAt(i));
			x += charWidth(str.charAt(i));
		}
		// After drawing, the clip reaches again to the right and bottom edges of the caller's clip.
		g.setClip(0, 0, clipWidth, clipHeight);
	}
}
