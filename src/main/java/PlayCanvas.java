import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas of the game aims to render the game. It defers to more
 * specific objects the paint of the board, the cursor and the message
 * bar. The canvas also handles the input and the passage of time.
 */
public final class PlayCanvas extends Canvas implements Runnable {
	// the dirty cell should be repainted
	private static boolean needsRedraw = false;
	/**
	 * Kept apart from needsRedraw so the message bar is redrawn only after a full paint or a
	 * content change.
	 */
	private static boolean needsHudRedraw = false;
	
	/**
	 * For playing purposes, the game should display the status of the game.
	 * These states are used for distinct use cases.
	 */
	public final static int STATE_PLAYING = 0; // keys are ignored
	public final static int STATE_SELECTED = 1; // waiting for a piece to be chosen
	public final static int STATE_MARKED = 2; // a piece is marked, waiting for its target
	public final static int STATE_COLOR = 3; // waiting for a piece whose colour the pending pieces take
	public final static int STATE_MESSAGE = 4;
	
	protected Thread thread;
	private Image backBuffer = null;
	private boolean running;
	private GameMIDlet midlet = null;
	private Board board = null;
	protected LevelGenerator generator = null;
	public ScorePanel messageBar = null;
	private Cursor cursor = null;
	
	protected GameController gameLogic = null;
	
	protected TaskQueue pieces = null;
	
	public static int state;
	// dimensions of the surface to paint
	public static int width, height;
	
	public static boolean gameOver;
	public static boolean saved;
	public static boolean keyHeld;
	private static boolean moveRequested;
	private static int idleTicks;
	
	/**
	 * Not a ring buffer. Writes append at queueSize, and slots are reused only after every queued
	 * move has been read.
	 */
	private int[] moveQueue;
	private int queueRead, queueSize; // read and write positions of the move queue
	
	public boolean needsPaint;
	
	public static boolean showSaved;
	
	// painting utilities
	public static TextRenderer font = ResourceLoader.getFont(0);
	private String message = null;
	
	/**
	 * Cells marked for repainting. At the next repaint, only these
	 * cells of the board are painted again.
	 */
	private Stack dirtyCells = null;
	
	private static PlayCanvas instance = null;
	
	public PlayCanvas(GameMIDlet gm, byte[] storedBytes) {
		midlet = gm;
		
		state = STATE_PLAYING;
		gameOver = false;
		saved = false;
		moveRequested = true;
		running = false;
		keyHeld = false;
		showSaved = false;
		
		hasPointerEvents();
		
		width = getWidth();
		height = getHeight();
		
		// markDirty dereferences instance, so it is set before any game element is built.
		instance = this;
		
		//request repaint
		needsPaint = true;
		
		moveQueue = new int [15];
		queueRead = 0;
		queueSize = 0;
		
		dirtyCells = new Stack();

		// create game elements
		board = new Board();
		
		// create message bar
		int score = SaveManager.readHeaderShort(storedBytes);

		messageBar = new ScorePanel(score);
			
		// create the piece generator
		generator = new LevelGenerator(this, board);
		
		// create the cursor
		cursor = new Cursor(this, 0, 0);
	
		gameLogic = new GameController(this, board);
				
		// create the queue for the scheduled process
		pieces = new TaskQueue(gameLogic);
		
		GameController.setScore(score);
		// Runs last, so it finds the board, cursor, controller and task queue already built.
		gameLogic.phase = SaveManager.restoreGame(storedBytes, this);
				
		// Only without platform double buffering: paint then draws here and copies the image to
		// the screen at the end.
		if (isDoubleBuffered() == false) {
			backBuffer = Image.createImage(width, height);
		}
		
		SoundManager.stopAll();
	}
	
	protected 
	void showNotify() {
		needsPaint = true;
		keyHeld = false;
	}
	
	public 
	void run() {
		
		long time, delta;
		Thread current = Thread.currentThread();
		
		try {
			// Ends once stop nulls thread or start replaces it. destroy then runs on this thread,
			// unless a new loop took over the canvas.
			while (thread == current) {
				time = System.currentTimeMillis();
				
				synchronized (this) {
					// Game time advances only while the canvas is shown.
					if (isShown()) {
						running = true;
						
						if (gameOver == false) {
							// update the state of each actor in the game
							gameLogic.update();
							
							if (moveRequested) {
								// Takes one queued move per tick, and only after the cursor has
								// stopped, so quick presses replay in order.
								if (queueSize > 0 && cursor.moving == false) {
									
									cursor.update(dequeueMove());								
								} else {
									// update anyway for moving the scroll (no move)
									cursor.update(-1);
									
								}
							}
							
							if (keyHeld && cursor.moving == false) {
								// Key repeat: keyPressed sets idleTicks to 2, so the first repeat
								// fires on the third tick (about 150 ms). After that it fires
								// every tick, because idleTicks is reset to 0.
								if (idleTicks-- == 0) {
									enqueueMove(cursor.direction);
									idleTicks = 0;
								}
							}
						}
					}
				}
				
				// Stays outside the synchronized block. serviceRepaints waits for paint, and paint
				// needs this lock.
				if (isShown() && (needsRedraw || needsHudRedraw || needsPaint) == true) {
					repaint();
					serviceRepaints();
				}

				// 50 ms tick: a tick that takes 30 ms waits 20 more, and an overrun only yields.
				// wait releases the lock so key handlers can run.
				delta = 50 - (System.currentTimeMillis() - time);
				if (delta > 0) {
					synchronized(this) {
						wait(delta);
					}
				} else {
					Thread.yield();
				}
			}
			
		} catch (InterruptedException ex) { }
		
		if (thread == null || thread == current)
			destroy();
	}
		
	public synchronized
	void paint(Graphics g) {
		Graphics permanent = null;
		
		if (backBuffer != null) {
		
			permanent = g;
			g = backBuffer.getGraphics();
		}
		
		// A full paint clears the background and forces the board and HUD. Pending dirty cells are
		// dropped, and the empty stack selects the whole-board branch.
		if (needsPaint == true) {
			g.setColor(0x00f3d991);
			g.fillRect(0, 0, width, height);

			needsPaint = false;
			needsRedraw = true;
			needsHudRedraw = true;
			
			dirtyCells.removeAllElements();
			
		}
		
		// the whole board is rendered when the game is over or no cell is dirty
		if (gameOver || dirtyCells.empty()) {
			board.render(g);
		
			// the elements should be painted from bottom to top
			for (int i = 9; i >= 0; i--) {
				for (int j = 9; j >= 0; j--) {
					if (Board.pieces[i][j] != null) {
						Board.pieces[i][j].render(g);
					}
				}
			}
		} else { // paint only dirty cells
			Point cellPoint;
			while (!dirtyCells.empty()) {
				// Each Point comes from its own markDirty call, so it can be clamped in place.
				cellPoint = (Point) dirtyCells.pop();
				
				/* Cells outside the board may be marked as dirty; they
				 * are clamped to the limits of the board.
				 */
				cellPoint.x = (cellPoint.x < 0) ? 0 : cellPoint.x;
				cellPoint.y = (cellPoint.y < 0) ? 0 : cellPoint.y;
				cellPoint.x = (cellPoint.x >= Board.BOARD_SIZE) ? (Board.BOARD_SIZE - 1) : cellPoint.x;
				cellPoint.y = (cellPoint.y >= Board.BOARD_SIZE) ? (Board.BOARD_SIZE - 1) : cellPoint.y;
				
				// The clip is one pixel wider than a cell so the cell's far grid line is repainted
				// as well. Only the clipped part of the board image is drawn.
				g.setClip(Board.cellX(cellPoint.x), Board.cellY(cellPoint.y), Board.CELL_SIZE + 1, Board.CELL_SIZE + 1);
				board.render(g);
				
				// Point.x is the column and Point.y the row, matching the [row][col] indexing.
				if (Board.pieces[cellPoint.y][cellPoint.x] != null) {
					Board.pieces[cellPoint.y][cellPoint.x].render(g);
				}
			}
		}
				
		// restore now the original clip region for the rest of painting
		g.setClip(0, 0, width, height);
		
		cursor.paint(g);

		
		// the message bar should be rendered only when its content has changed
		if (needsHudRedraw) {
			messageBar.draw(g);
		}
		
		if (showSaved) {
			if (!saved) {
				message = GameMIDlet.strings.get("saved");
				
				font.drawString(g, 
						RandomUtil.halfDistance(width, font.stringWidth(message)), 
						(height - ScorePanel.panelHeight - font.firstCharHeight(message)) >> 1, 
						message);
			}
		}
		
		if (gameOver) {
			message = GameMIDlet.strings.get("game_over");
			
			if (font != null) {
				font.drawString(g, 
						RandomUtil.halfDistance(width, font.stringWidth(message)), 
						(height - ScorePanel.panelHeight - font.firstCharHeight(message)) >> 1, 
						message);
			}
		}
		
		// flush
		if (permanent != null) {
			permanent.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		needsRedraw = false;
		needsHudRedraw = false;
	}
	
	protected synchronized
	void keyPressed(int keyCode) {
		// "hide" the share message
		if (isShown() && showSaved) {
			needsPaint = true;
			showSaved = false;
		} else if (gameOver) {
			SoundManager.stopAll();
			midlet.resumeOrMenu(gameOver);
			return;
		}
		
		// While pieces animate, keys other than those above are ignored.
		if (state == STATE_PLAYING) {
			return;
		}
		if (state == STATE_MESSAGE) {
			state = STATE_PLAYING;
			gameLogic.checkPhase();
			return;
		}
		
		// reset message, if there is one
		messageBar.showFooter("");
		idleTicks = 2;
		moveRequested = true;
		
		switch (keyCode) {
			// soft keys
			case -7 : case -6 : case -4 : case -1 : {
				
				midlet.resumeOrMenu(gameOver);
				return;
			}
			// Directions: 0 up, 1 right, 2 down, 3 left, the same codes dequeueMove hands to the
			// cursor.
			case KEY_NUM2 : {
				enqueueMove(0);
				keyHeld = true;
				return;
			}
			case KEY_NUM8 : {
				enqueueMove(2);
				keyHeld = true;
				return;
			}
			case KEY_NUM4 : {
				enqueueMove(3);
				keyHeld = true;
				return;
			}
			case KEY_NUM6 : {
				enqueueMove(1);
				keyHeld = true;
				return;
			}
			case KEY_NUM5 : {
				activateCell();
				return;
			}
			
			case KEY_STAR : {
				gameLogic.checkPhase();
				return;
			}
		}
		
		// "getGameAction" throws IllegalArgumentException on some phones
		try {
			switch (getGameAction(keyCode)) {
				case Canvas.UP : {
					enqueueMove(0);
					keyHeld = true;
					break;
				}
				case Canvas.DOWN : {
					enqueueMove(2);
					keyHeld = true;
					break;
				}
				case Canvas.LEFT : {
					enqueueMove(3);
					keyHeld = true;
					break;
				}
				case Canvas.RIGHT : {
					enqueueMove(1);
					keyHeld = true;
					break;
				}
				case Canvas.FIRE : {
					activateCell();
					break;
				}
			}
		} catch (IllegalArgumentException iae) {
		}
	}
	
	protected
	void keyReleased(int keyCode) {
		keyHeld = false;
	}
	
	/**
	 * Determine the behavior of a cell based on the state of the game.
	 */
	private final
	void activateCell() {
		keyHeld = false;
		
		switch (state) {
			case STATE_SELECTED : {
				// cursor.x is the column and cursor.y the row.
				if (Board.pieces[cursor.y][cursor.x] != null) {
					if (Board.pieces[cursor.y][cursor.x] != Board.selectedPiece) {
						Board.selectedPiece = Board.pieces[cursor.y][cursor.x];
						
						// mark as selected...
						board.markCell(cursor.x, cursor.y);
						
						state = STATE_MARKED;
						messageBar.showMessage(GameMIDlet.strings.get("m3"));
					} else {
						Board.selectedPiece = null;
						board.unmarkCell();
					}
					
				} else {
					messageBar.showFooter(GameMIDlet.strings.get("s2"));
				}
				
				break;
			}
			case STATE_MARKED : {
				if (Board.pieces[cursor.y][cursor.x] != null) {
					if (Board.pieces[cursor.y][cursor.x] != Board.selectedPiece) {
						Board.selectedPiece = Board.pieces[cursor.y][cursor.x];
						// mark as selected
						board.markCell(cursor.x, cursor.y);
			
					} else {
						Board.selectedPiece = null;
						
						// there's no piece in the board marked
						board.unmarkCell();
						state = STATE_SELECTED;
						
						messageBar.showMessage(GameMIDlet.strings.get("m4"));
					}
				
				} else {
					/* check that there is available path from the current selected
					 * element to the cell.
					 */
					if (gameLogic.canReach(cursor.x, cursor.y)) {
						state = STATE_PLAYING;
						// all the cells of the board aren't marked
						board.unmarkCell();
						
						Board.selectedPiece.startMove(cursor.x, cursor.y);
						pieces.add(Board.selectedPiece, false);// process the piece
						
						// the piece is moving
						gameLogic.phase = 7;
					} else {
						messageBar.showFooter(GameMIDlet.strings.get("s3"));
					}
				}
				
				break;
			}
			case STATE_COLOR : {
				if (Board.pieces[cursor.y][cursor.x] != null) {
					// A variant of -1 means the piece has none, so it cannot set the hunters'
					// variant.
					if (Board.pieces[cursor.y][cursor.x].variant > -1) {
						boolean sort = false;
						Piece current;
						
						int i = 0;
						// Every pending hunter or colour piece becomes a hunter of the chosen variant and
						// replays its growth. Any other non-star pending piece sets sort.
						while (i < pieces.pending.size()) {
							current = (Piece) pieces.pending.elementAt(i);
							if (current.type == Piece.TYPE_HUNTER || current.type == Piece.TYPE_COLOR) {
								current.type = Piece.TYPE_HUNTER;
								
								current.variant = Board.pieces[cursor.y][cursor.x].variant;
								current.setPhase(Piece.PHASE_NEW);
							
								pieces.add(current, false);
							} else if (current.type != Piece.TYPE_STAR) {
								sort = true;
							}

							i++;
						}
						
						// the next phase depends on whether other pending pieces remain
						if (sort) {
							gameLogic.phase = 3;
						} else {
							gameLogic.phase = 4;
						}
					} else {
						messageBar.showFooter(GameMIDlet.strings.get("s4"));
					}
				} else {
					messageBar.showFooter(GameMIDlet.strings.get("s2"));
				}
				
				break;
			}
			
		}
	}
	
	/**
	 * Starts the main loop in a new thread.
	 */
	public final synchronized 
	void start() {
			// Replaces any previous thread; the old loop then exits because thread no longer
			// equals its current thread, and leaves the canvas to the new loop.
			thread = new Thread(this);
			needsPaint = true;
			thread.start();
	}

	/**
	 * Stops the main loop and ends the game.
	 * @require instance != null
	 */
	public final synchronized 
	void stop() {

		// Nulling thread ends the loop. destroy then runs on the loop thread.
		if (!gameOver || thread != null) {
			GameMIDlet.log("Application... stop()...");
		
			thread = null;
			
		}
		
		gameOver = true;
		requestRepaint();
		// From here on markDirty must not be called, since it dereferences instance.
		instance = null;
	}
	
	public final
	void destroy() {
		backBuffer = null;
		
		gameLogic = null;
		
		//free integer array of moves
		moveQueue = null;
		
		//release Stack
		dirtyCells = null;
		
		cursor = null;
		
		//free explicitly the sprite for the board pieces
		
		for (int i = 0; i < Board.BOARD_SIZE; i++) {
			for (int j = 0; j < Board.BOARD_SIZE; j++) {
				
				if (Board.pieces[i][j] != null) {
					Board.pieces[i][j].releaseSprites();
					Board.pieces[i][j] = null;
				}
			}
		}
		
		pieces.reset();
		pieces = null;
		
		board.release();
		board = null;
		
		messageBar.release();
		messageBar = null;
	}
	
	/**
	 * When we desire to mark a specific cell for repainting, then it should be
	 * queued for the next frame.
	 */
	public final static synchronized
	void markDirty(int col, int row) {
		//is the canvas running?
		if (instance.running) {
			Point point = new Point(col, row);
			instance.dirtyCells.push(point);
		}
		needsRedraw = true;
	}
	
	public final static synchronized
	void requestRepaint() {
		needsRedraw = true;
	}
	
	public final static synchronized
	void requestHudRedraw() {
		needsHudRedraw = true;
	}
	
	// directions: 0 up, 1 right, 2 down, 3 left
	private final
	void enqueueMove(int direction) {
		moveRequested = true;
		
		// Presses beyond 15 unread moves are dropped.
		if (queueSize < 15) {
			moveQueue[queueSize++] = direction;
		}
	}
	
	private final
	int dequeueMove() {
		
		// Requires queueRead < queueSize, which the caller checks through queueSize > 0.
		int d = moveQueue[queueRead++];
		if (queueRead == queueSize) {
			queueSize = queueRead = 0;
		}
		return d;
	}
}
