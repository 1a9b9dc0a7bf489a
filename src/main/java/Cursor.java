import javax.microedition.lcdui.Graphics;

/**
 * This class represents cursor, controlled by player
 */
public final class Cursor {
	// Logical position (cell)
	public int x, y;
	
	// Offset of a cursor in transition and screen coordinates of a leftmost top cell
	private int offsetX, offsetY, baseX, baseY;
	
	// Current direction of movement
	protected int direction;
	
	// Flag: is cursor moving?
	public boolean moving;

	// Attributes
	private AnimatedSprite sprite = null;
	private int stepCounter;	// updates left until the next frame change
	private int frameIndex;		// current animation frame counter
	
	/**
	 * The 131-pixel grid is centred on screen: a width of 176 gives (176 - 131) / 2 = 22.
	 */
	public Cursor(PlayCanvas canvas, int startX, int startY) {
		sprite = ResourceLoader.getSprite(0);
		frameIndex = 0;

		// Calculate base coordinates
		baseX = RandomUtil.halfDistance(PlayCanvas.width, 131);
		baseY = RandomUtil.halfDistance((PlayCanvas.height - ScorePanel.panelHeight), 131);
		if (baseX < 0) baseX = 0;
		if (baseY < 0) baseY = 0;
		
		// Set current position
		x = startX;
		y = startY;
		
		// No offset
		offsetX = offsetY = 0;
		
		// Start standing still
		direction = -1;
		moving = false;
		
		// Counter starting value
		stepCounter = 1;
	}

	/**
	 * Move cursor to the next position.
	 * 
	 * @param direction 	new direction for movement.
	 * If direction == -1, then just continue moving or stay still.
	 */
	public final void update(int direction) {
		// Direction for this update
		int dir = -1;

		// Changing direction?
		if (direction != -1) {
			this.direction = direction;
			dir = -1;
			moving = true;
		}
		
		// Cursor is in transition
		if (moving) {
			// Move?
			switch (this.direction) {
			case 0:	// up
				if (y > 0) {
					offsetY -= 4;
				} else { 
					// At an edge the cursor jumps to the opposite side at once; the old edge cell
					// is marked dirty so it gets redrawn.
					PlayCanvas.markDirty(x, 0);
					y = 9;
					offsetX = offsetY = 0;
					moving = false;
				}
				break;
			case 1:	// right
				if (x < 9) {
					offsetX += 4;
				} else {
					PlayCanvas.markDirty(9, y);
					x = 0;
					offsetX = offsetY = 0;
					moving = false;
				}
				break;
			case 2:	// down
				if (y < 9) {
					offsetY += 4;
				} else {
					PlayCanvas.markDirty(x, 9);
					y = 0;
					offsetX = offsetY = 0;
					moving = false;
				}
				break;
			case 3:	// left
				if (x > 0) {
					offsetX -= 4;
				} else {
					PlayCanvas.markDirty(0, y);
					x = 9;
					offsetX = offsetY = 0;
					moving = false;
				}
				break;
			}

			// Reached new position?
			if ((Math.abs(offsetX) >= 12) || (Math.abs(offsetY) >= 12)) {
				// Three updates of 4 pixels reach 12, and then the logical cell changes; cells are
				// drawn 13 pixels apart.
				offsetX = offsetY = 0;
				moving = false;
				dir = this.direction;	// keep moving in the same direction
			}
		}
		
		// Runs only after a finished transition and moves the logical cell one step in that
		// direction.
		switch (dir) {
		case 0:	// up
			if (y > 0) y--;
			else y = 10;
			break;
		case 1:	// right
			if (x < 9) x++;
			else x = -1;
			break;
		case 2:	// down
			if (y < 9) y++;
			else y = -1;
			break;
		case 3:	// left
			if (x > 0) x--;
			else x = 10;
			break;
		}
		
		// Set the dirty tiles (including neighbor squares)
		int lx, rx, ty, by;
		// Marks the 3x3 block around the cursor; near an edge this passes -1 or 10 as indices.
		lx = x - 1;
		rx = x + 1;
		ty = y - 1;
		by = y + 1;
		for (int i = lx; i <= rx; i++)
			for (int j = ty; j <= by; j++) {
				PlayCanvas.markDirty(i, j);
			}

		// Advance the animation every second update
		if (stepCounter-- <= 0) {
			frameIndex++;
			stepCounter = 1;
		}
	}
	
	/** Draw the cursor on screen. */
	public final void paint(Graphics g) {
		// Frames 0 and 1 are left out of the cycle: with 6 frames it loops over 2, 3, 4, 5.
		sprite.setFrame(2 + (frameIndex % (sprite.frameCount - 2)));
		sprite.draw(g, x * Board.CELL_SIZE + offsetX + baseX, y * Board.CELL_SIZE + offsetY + baseY);
	}
}
