import javax.microedition.lcdui.Graphics;

/**
 * A board piece that update() moves through phases and render() draws per phase. Every phase
 * except idle ends by removing the piece from the canvas task queue.
 */
public final class Piece {
	
	private PlayCanvas canvas = null;
	
	public final static int PHASE_IDLE = 0;
	public final static int PHASE_MOVE = 1;
	
	/**
	 * In this phase, a newly created piece is animated.
	 */
	public final static int PHASE_NEW = 4;
	
	public final static int PHASE_EXPLODE = 3;
	public final static int PHASE_PRELOAD = 2;
	
	public final static int TYPE_BOMB = 0;
	public final static int TYPE_MULT = 5;
	public final static int TYPE_STAR = 4;
	public final static int TYPE_COLOR = 2;
	public final static int TYPE_HUNTER = 6;
	public final static int TYPE_MIXER = 3;
	public final static int TYPE_SKIP = 1;
	
	public static boolean ready = true;
	
	protected int col, row; //current row and col
	protected int targetCol, targetRow;
	protected int variant;
	
	// kind of piece; for TYPE_MULT pieces, extra selects the sprite state
	protected int type;
	protected int extra;
	
	protected int flags;
	
	private int phase;
	
	protected AnimatedSprite idleSprite, moveSprite, fallSprite;
	
	private int frameTimer;
	
	/**
	 * Starts in PHASE_NEW so the growth animation plays first. point.x is the column and point.y
	 * is the row.
	 */
	public Piece(PlayCanvas canvas, int atype, int vari, Point point, int ex) {
		this.canvas = canvas;
		
		type = atype;
		variant = vari;
		col = point.x;
		row = point.y;
		
		extra = ex;
		flags = 0;
		
		phase = PHASE_NEW;
		
		//Ensure that the sprite is loaded
		idleSprite = ResourceLoader.getSprite(1);
		moveSprite = ResourceLoader.getSprite(2);
		fallSprite = ResourceLoader.getSprite(3);
		
		frameTimer = 0;
	}
	
	public final void update() {

		
		switch (phase) {
		
			case PHASE_PRELOAD : {
				// Counts down from the frameCount - 1 set by startMove. With 4 frames the board
				// move happens on the fourth update, when the timer drops below zero.
				frameTimer--;

				if (frameTimer < 0) {
					frameTimer = 0;
				
					// Must run before col and row change, because movePiece reads the piece at its
					// old cell.
					Board.movePiece(col, row, targetCol, targetRow);
					
					/* Only the origin and destination cells need
					 * to be marked for repainting.
					 */
					PlayCanvas.markDirty(col, row);
					// The origin was marked dirty just above, before these assignments. The
					// markDirty after this block then covers the destination.
					col = targetCol;
					row = targetRow;
					
					// play the movement
					phase = PHASE_MOVE;
				}
				
				PlayCanvas.markDirty(col, row);
								
				break;
			}
			
			case PHASE_MOVE : {
				frameTimer++;
			
				// Counts up from the 0 left by PRELOAD, so the move plays exactly frameCount
				// updates.
				if (frameTimer >= moveSprite.frameCount) {
					phase = PHASE_IDLE;
					
					canvas.pieces.remove(this);				
					
					frameTimer = 0;
				}
				
				PlayCanvas.markDirty(col, row);
				
				break;
			}

			case PHASE_EXPLODE : {
				frameTimer++;
			
				if (frameTimer >= fallSprite.frameCount) {
					
					// ready is shared by all pieces. The first piece to finish sets it, and later
					// pieces skip the vibration until it is cleared again.
					if (!ready) {
						SoundManager.vibrate();
						ready = true;
					}
					
					// this piece is to be removed
					frameTimer = 0;
					// Board.pieces is indexed [row][col].
					Board.pieces[row][col] = null;
					
					Point point = new Point(col, row);
					
					// add the cell as available for receiving new pieces
					Board.emptyCells.addElement(point);
					
					// remove the piece from the pending processes queue
					canvas.pieces.remove(this);
										
					// render dereferences these sprites, so the piece must not be drawn once it is
					// off the board.
					idleSprite = null;
					moveSprite = null;
					fallSprite = null;
				}
				
				// repaint the cell
				PlayCanvas.markDirty(col, row);
				break;
			} 
				
			case PHASE_NEW : { // just grown piece
				frameTimer++;
				if (frameTimer >= moveSprite.frameCount) {
					phase = PHASE_IDLE;
					
					canvas.pieces.remove(this);				

					frameTimer = 0;
				}
				
				PlayCanvas.markDirty(col, row);
				break;
			}
		}
	}
	
	/**
	 * Restarts the new phase's animation at frame 0. PHASE_PRELOAD needs startMove instead, which
	 * sets the timer to frameCount - 1.
	 */
	public final void setPhase(int ph) {
		phase = ph;
		frameTimer = 0;
	}

	public final void startMove(int col, int row) {
		targetCol = col;
		targetRow = row;
	
		phase = PHASE_PRELOAD;
		// there are several frames to scroll
		frameTimer = moveSprite.frameCount - 1;
	}

	public final void releaseSprites() {
		idleSprite = null;
		moveSprite = null;
		fallSprite = null;
	}
	
	public final void render(Graphics g) {
		switch (phase) {
			case PHASE_IDLE : {
				
				//Set the frame
				switch (type) {
					case TYPE_BOMB : {
						idleSprite.setState(5);
						idleSprite.setFrame(0);
						break;
					}
					case TYPE_COLOR : {
						idleSprite.setState(5);
						idleSprite.setFrame(2);
						break;
					}
					case TYPE_STAR : {
						idleSprite.setState(5);
						idleSprite.setFrame(4);
						break;
					}
					case TYPE_MIXER : {
						idleSprite.setState(5);
						idleSprite.setFrame(3);
						break;
					}
					case TYPE_SKIP : {
						idleSprite.setState(5);
						idleSprite.setFrame(1);
						break;
					}
					case TYPE_MULT : {
						// Sprite pieces use states from 1 upward, which keeps them clear of state
						// 0 used by hunters.
						idleSprite.setState(extra + 1);
						idleSprite.setFrame(variant);
						break;
					}
					case TYPE_HUNTER : {
						idleSprite.setState(0);
						idleSprite.setFrame(variant);
						break;
					}
				}
				
				idleSprite.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);
				break;
			}
			case PHASE_PRELOAD : {
				// set the preMove sprite and frame
				switch (type) {
					case TYPE_BOMB : {
						moveSprite.setState(4);
						break;
					}

					case TYPE_MULT : 
					case TYPE_HUNTER : {
						// these pieces are grouped by variant in the sprite
						moveSprite.setState(variant);
						break;
					}
					
					default : {
						moveSprite.setState(4);
					}
				}

				// In this phase frameTimer runs from frameCount - 1 down to 0, so the frames play
				// backwards.
				moveSprite.setFrame(frameTimer % moveSprite.frameCount);
				moveSprite.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);
				break;
			}
			case PHASE_MOVE : {
				switch (type) {
					case TYPE_BOMB : {
						moveSprite.setState(4);
						break;
					}
					
					case TYPE_MULT : 
					case TYPE_HUNTER : {
						// these pieces are grouped by variant in the sprite
						moveSprite.setState(variant);
						break;
					}
					
					default : {
						moveSprite.setState(4);
					}
				}
				
				moveSprite.setFrame(frameTimer % moveSprite.frameCount);
				moveSprite.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);
				break;
			}
			case PHASE_EXPLODE : {
				fallSprite.setFrame(frameTimer % fallSprite.frameCount);
				fallSprite.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);
				break;
			}
			case PHASE_NEW : {
				// set the appropriate state and frame
				switch (type) {
					case TYPE_BOMB : {
						moveSprite.setState(4);
						break;
					}

					case TYPE_MULT : 
					case TYPE_HUNTER : {
						// these pieces are grouped by variant in the sprite
						moveSprite.setState(variant);
						break;
					}
					
					default : {
						moveSprite.setState(4);
					}
				}
				
				moveSprite.setFrame(frameTimer % moveSprite.frameCount);
				moveSprite.draw(g, Board.cellX(col) + 1, Board.cellY(row) + 1);
				break;
			}
			
		}
	}
}// eof class Piece
