import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite with frame animation support.
 */
public final class AnimatedSprite {
	private Image image = null;

	public int frameWidth,			// Width of one frame
			frameHeight,			// Height of one frame
			frameCount,
			stateCount,
			frame,		// Current frame (image number)
			state;		// Animation state (row number)
	
	/**
	 * Create an animated sprite, stored as an image on the device.
	 * 
	 * @param resourceName	path to the image on device
	 * @param frameCount	number of frames in sprite
	 * @param stateCount	number of sprite's animation states
	 */
	public AnimatedSprite(String resourceName, int frameCount, int stateCount) {
		// If loading fails the error is only printed and image stays null.
		try {
			this.image = ResourceLoader.loadSprite(resourceName);
		} catch (IOException e) { e.printStackTrace(); }
		setSize(frameCount, stateCount);
	}
	
	/** 
	 * Create an animated sprite from an already loaded image.
	 * 
	 * @param img			already loaded image
	 * @param frameCount	number of frames in sprite
	 * @param stateCount	number of sprite's animation states
	 */
	public AnimatedSprite(Image img, int frameCount, int stateCount) {
		this.image = img;
		setSize(frameCount, stateCount);
	}

	// Calculate frame and state counts
	private final void setSize(int frameCount, int stateCount) {
		// Cell size comes from integer division: a 120-pixel-wide sheet with 4 frames gives
		// 30-pixel frames, and leftover pixels are never drawn. Both counts must be non-zero.
		this.frameCount = frameCount;
		this.stateCount = stateCount;
		this.frameWidth = image.getWidth() / frameCount;
		this.frameHeight = image.getHeight() / stateCount;
		resetFrame();
		setState(0);
	}
	
	/** Create a copy of this sprite. */
	public final AnimatedSprite copy() {
		// The copy shares the same Image; only its frame and state are its own.
		return new AnimatedSprite(getImage(), frameCount, stateCount);
	}

	/** Return the image, used when drawing a sprite. */
	public final Image getImage() {
		return image;
	}
	
	/** Switch the sprite back to frame number 0. */
	public final void resetFrame() {
		frame = 0;
	}

	/**
	 * Change to given frame.
	 * 
	 * @throws NumberFormatException if given number is out of range.
	 */
	public final void setFrame(int number) throws NumberFormatException {
		// Valid frames are 0 to frameCount - 1; NumberFormatException serves as the range error.
		if (number >= 0 && number <= frameCount - 1)
			frame = number;
		else
			throw new NumberFormatException("Image number out of range: " + number);
	}
	
	/**
	 * Change to given state.
	 * 
	 * @throws NumberFormatException if given number is out of range.
	 */
	public final void setState(int number) throws NumberFormatException {
	
		if (number >= 0 && number <= stateCount - 1)
			state = number;
		else
			throw new NumberFormatException("State number out of range: " + number);
	}
	
	/** Draw this sprite on given graphics context on given position. */
	public final void draw(Graphics g, int x, int y) {
		// Draw the current frame, clipped to its cell
		g.clipRect(x, y, frameWidth, frameHeight);
		// The whole sheet is shifted so the chosen cell lands at (x, y); with frameWidth 30 and frame
		// 2 it is drawn at x - 60, and the clip hides the other cells.
		g.drawImage(image, x - frameWidth * frame, y - frameHeight * state, Graphics.TOP | Graphics.LEFT);
		// The clip is reset to the full screen, not to whatever clip the caller had set.
		g.setClip(0, 0, PlayCanvas.width, PlayCanvas.height);
	}
}
