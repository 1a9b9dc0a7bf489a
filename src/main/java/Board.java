import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class represents the main playing board itself. Has several methods
 * for information gathering and utility methods for making important tasks
 * related to the view of the board.
 *
 */
public final class Board {
	
	/**
	 * Constant that determines the size of celds for the playing board.
	 * 
	 * @value 13 pixels
	 */
	public final static int CELL_SIZE = 13;
	
	/**
	 * Constant that determines the size of the board.
	 */
	public final static int BOARD_SIZE = 10;
	
	/**
	 * Must be set before checkAllLines, which uses it for the phase, the task queue and scoring.
	 */
	protected GameController logic = null;
	
	public static Piece[][] pieces;
	public static Piece selectedPiece = null;
	private Image boardImage = null;
	private Graphics boardGraphics = null;
	
	/**
	 * Cells of the board that are free for new pieces.
	 */
	public static Vector emptyCells = null;
	private AnimatedSprite cellSprite = null;
	
	private int markCol;
	private int markRow;
	
	public Board () {	
		// Indexed [row][col].
		pieces = new Piece [BOARD_SIZE][BOARD_SIZE];
		
		refillEmptyCells();
		
		// no marks present
		markCol = -1;
		markRow = -1;
		
		buildBoardImage();
		
		PlayCanvas.requestRepaint();
	}
	
	/**
	 * After each movement is necesary to check several lines of pieces of
	 * the same variant, those that are of fixed value or there are "stars"
	 * among their pieces. For this purposes, the following method scans the
	 * board and searches in each line of the board. If a line contains five
	 * or more pieces, then the elements of the line are marked as to
	 * be erased.
	 */
	public final
	void checkAllLines() {
		for (int row = 0; row < BOARD_SIZE; row ++) {
			for (int col = 0; col < BOARD_SIZE; col ++) {
				if (pieces[row][col] != null) {
					// A piece without a variant starts a line only if it is a star.
					if (pieces[row][col].variant != -1 || pieces[row][col].type == Piece.TYPE_STAR) {	
						checkLines(pieces[row][col].variant, row, col);
					}
				}
			}
		}
	}
	
	/**
	 * Counts the pieces of the four lines starting at the given cell.
	 */
	private final
	void checkLines(int var, int row, int col) {
		/* As the board is a matrix of pieces, there are several lines of
		 * interest over each cell. The following code, gathers the
		 * information and search whether the lines are above the size.
		 */
		int downLeftCount = 1, downCount, downRightCount, rightCount;
		// Each count includes the start cell.
		downCount = downRightCount = rightCount = downLeftCount;
		
		// diagonal line (down-left)
		int wild = 0;
		// A star start has variant -1 and takes the first real variant met on the cell behind the
		// walk.
		int i = var;
		int j = col-1;
		int k = row+1;
		boolean onHold = true;
		
		while (j >= 0 && k < BOARD_SIZE) {
		
			if (pieces[k][j] != null) {
				// flags holds one bit per direction of past clears (1 right, 2 down-right, 4 down,
				// 8 down-left). A scan stops at a piece already cleared in its own direction.
				if ((pieces[k][j].flags & 8) == 0) {
					wild = 0;

					// The cell behind the walk is never null: the start is non-null, and each step
					// passes only non-null pieces.
					if (pieces[k-1][j+1].type == Piece.TYPE_STAR) {
						wild = 1;
					}
					
					if (pieces[k-1][j+1].variant > -1 && onHold) {
						i = pieces[k-1][j+1].variant;
						onHold = false;
					}
					
					// A piece follows if it matches the locked variant, or follows a star before
					// any variant is locked, or is itself a star.
					if ((i == pieces[k][j].variant && i != -1) ||
							(wild == 1 && i == -1) || 
								pieces[k][j].type == Piece.TYPE_STAR) {
						j--;
						k++;
						downLeftCount++;
					
					} else break;
					
				} else break;
			} else break;
		}
		
		// Five or more clears the line. The direction code is passed to both clearing and scoring.
		if (downLeftCount >= 5) {
			clearLine(downLeftCount, row, col, 1000);
			
			logic.addScore(downLeftCount, 1000);
		}
		
		// vertical line (down)
		i = var;
		j = row+1;
		k = col;
		onHold = true;
		
		while (j < BOARD_SIZE) {
						
			if (pieces[j][k] != null) {
				if ((pieces[j][k].flags & 4) == 0) {
					wild = 0;
					
					if (pieces[j-1][k].type == Piece.TYPE_STAR) {
						wild = 1;
					} 
					
					if (pieces[j-1][k].variant > -1 && onHold) {
						i = pieces[j-1][k].variant;
						onHold = false;
					}
					
					if ((i == pieces[j][k].variant && i != -1) || 
							(wild == 1 && i == -1) ||
								pieces[j][k].type == Piece.TYPE_STAR) {
						
						j++;
						downCount++;
					
					} else break;
					
				} else break;
			} else break;
		}
		
		if (downCount >= 5) {
			clearLine(downCount, row, col, 100); // down
			
			logic.addScore(downCount, 100);
		}
		
		// diagonal line (down-right)
		i = var;
		j = row+1;
		k = col+1;
		onHold = true;
		while (j < BOARD_SIZE && k < BOARD_SIZE) {
			
			if (pieces[j][k] != null) {
				if ((pieces[j][k].flags & 2) == 0) {
					wild = 0;
					
					if (pieces[j-1][k-1].type == Piece.TYPE_STAR) {
						wild = 1;
					} 
					
					if (pieces[j-1][k-1].variant > -1 && onHold) {
						i = pieces[j-1][k-1].variant;
						onHold = false;
					}
					
					if ((i == pieces[j][k].variant && i != -1) || 
							(wild == 1 && i == -1) ||
								pieces[j][k].type == Piece.TYPE_STAR) {
						j++;
						k++;
						downRightCount++;
					
					} else break;
					
				} else break;
				
			} else break;
		}
		
		if (downRightCount >= 5) {
			clearLine(downRightCount, row, col, 10); // down-right
			
			logic.addScore(downRightCount, 10);
		}
		
		// horizontal line (right)
		i = var;
		j = col+1;
		k = row;
		onHold = true;
		
		while (j < BOARD_SIZE) {
			
			if (pieces[k][j] != null) {
				if ((pieces[k][j].flags & 1) == 0) {
					wild = 0;
					
					if (pieces[k][j-1].type == Piece.TYPE_STAR) {
						wild = 1;
					} 
					
					if (pieces[k][j-1].variant > -1 && onHold) {
						i = pieces[k][j-1].variant;
						onHold = false;
					}
					
					if ((i == pieces[k][j].variant && i != -1) || 
							(wild == 1 && i == -1) ||
								pieces[k][j].type == Piece.TYPE_STAR) {

						j++;
						rightCount++;
					
					} else break;
					
				} else break;
			} else break;
		}
		
		if (rightCount >= 5) {
			clearLine(rightCount, row, col, 1); // right
			logic.addScore(rightCount, 1);
		}
	}	
	
	private final
	void clearLine(int count, int row, int col, int dir) {
		// the pieces are exploding
		logic.phase = 6;
		
		// mark the pieces of the line as exploding
		switch (dir) {
			case 1 : {
				// Walks from the start cell in the scan direction. count includes the start, so
				// exactly the counted pieces explode.
				while (count-- > 0) {
					pieces[row][col].setPhase(Piece.PHASE_EXPLODE);
					
					// Recording the direction stops later scans that way from counting the piece
					// again.
					pieces[row][col].flags |= 1;
					logic.tasks.add(pieces[row][col], false);
					
					col++;
				}
				break;
			}
			case 10 : {
				while (count-- > 0) {
					pieces[row][col].setPhase(Piece.PHASE_EXPLODE);
					
					pieces[row][col].flags |= 2;
					logic.tasks.add(pieces[row][col], false);
					
					col++;
					row++;
				}
				break;
			}
			case 100 : {
				while (count-- > 0) {
					pieces[row][col].setPhase(Piece.PHASE_EXPLODE);
					
					pieces[row][col].flags |= 4;
					logic.tasks.add(pieces[row][col], false);
					
					row++;
				}
				break;
			}
			case 1000 : {
				while (count-- > 0) {
					pieces[row][col].setPhase(Piece.PHASE_EXPLODE);
					
					pieces[row][col].flags |= 8;
					logic.tasks.add(pieces[row][col], false);
					
					col--;
					row++;
				}
				break;
			}
		}
	}
	
	private final
	void buildBoardImage() {
		int i, j;
		// 10 cells of 13 px plus 1 gives 131 px, the extra pixel holding the last cell's edge.
		i = Board.BOARD_SIZE * Board.CELL_SIZE + 1;
		j = i;
		boardImage = Image.createImage(i, j);
		boardGraphics = boardImage.getGraphics();
		
		// get the sprite for the cells of the board
		cellSprite = ResourceLoader.getSprite(0);
		cellSprite.setState(0);
		cellSprite.setFrame(0);

		boardGraphics.setClip(0, 0, i, j);
		
		// going upside down and starting from the end (right-bottom), we paint the board
		for (j = (BOARD_SIZE - 1) * Board.CELL_SIZE + 1; j >= 1; j-=Board.CELL_SIZE) {
			for (i = (BOARD_SIZE - 1) * Board.CELL_SIZE + 1; i >= 1; i-=Board.CELL_SIZE) {
				cellSprite.draw(boardGraphics, i - 1, j - 1);
			}
		}
	}
	
	private final
	void refillEmptyCells() {
		if (emptyCells != null) {
			emptyCells.removeAllElements();
			
		} else {
			emptyCells = new Vector();
		}
		
		Point point;
		
		/* Each cell on the board has a unique coordinate for its
		 * placement on the board. We used them to store the cells available
		 * for pieces (something like a pool).
		 */
		for (int i = BOARD_SIZE - 1; i >= 0; i--) {
			for (int j = BOARD_SIZE - 1; j >= 0; j--) {
				point = new Point(i, j);
				
				emptyCells.addElement(point);
			} 
		}
	}
	
	private final static
	void removeEmptyCell(int index) {
		if (index >= 0 && index < emptyCells.size()) {
			emptyCells.removeElementAt(index);
		} else {
			System.err.println("Index out of range in emptyCellsVector!");
		}
	}
	/**
	 * The following method will be used as helper for making feasible the
	 * maintenance of the cells of the board available for new pieces.
	 */
	public final static
	void removeEmptyCellAt(int col, int row) {
		
		Point cell;
		for (int i = 0; i < emptyCells.size(); i++) {
			cell = (Point) emptyCells.elementAt(i);
			
			if (cell.x == col && cell.y == row) {
				removeEmptyCell(i);	
				return;
			}
		}
	}
	
	/**
	 * As we can only pick one element and then we must eliminate it from 
	 * the stack, then we can do all of this at once.
	 */
	public final
	Point takeEmptyCell(int index) {
		Point point = null;
		
		if (index >= 0 && index < emptyCells.size()) {
			point = (Point) emptyCells.elementAt(index);
			
			Board.removeEmptyCell(index);
			
		} else {
			System.err.println("Index out of range in emptyCellsVector!");
		}
	
		return point;
	}
	
	/**
	 * We must mark a cell at certain place of the board.
	 * The previously marked cell, if any, is marked as dirty
	 * so that it is painted again without the mark.
	 */
	public final
	void markCell(int col, int row) {
		if (col >= 0 && col < BOARD_SIZE && row >= 0 && row < BOARD_SIZE) {
			if (markCol != -1 && markRow != -1) {
				PlayCanvas.markDirty(markCol, markRow);
				
			}
			markCol = col;
			markRow = row;
			
		} else {
			System.err.println("Marked cell has invalid coords!");
		}
	}
	
	public final
	void unmarkCell() {
		int col = markCol;
		int row = markRow;
		
		// clean internal marks
		markCol = -1;
		markRow = -1;
		
		// With no mark this passes -1, -1, which paint clamps to cell 0, 0.
		PlayCanvas.markDirty(col, row);
	}
	
	/**
	 * Helper function. Called when must our controller move a piece from a position
	 * to another one in the board.
	 */
	public final static
	void movePiece(int startCol, int startRow, int targetCol, int targetRow) {
		Point point = new Point();
		
		// physical movement
		pieces[targetRow][targetCol] = pieces[startRow][startCol];
		pieces[startRow][startCol] = null;

		// the start cell becomes empty
		point.x = startCol;
		point.y = startRow;
		
		emptyCells.addElement(point);
		Board.removeEmptyCellAt(targetCol, targetRow);
	}
	
	/* These are the only member functions relative to the view but not to
	 * the state and behavior of the board (i.e., does not paint the board
	 * itself but utilities that map the board coordinates to the graphics
	 * for certain cell. The reason for including them is because they
	 * make an integral part of the board management.
	 */
	
	public final static 
	int cellX(int x) {
		// Uses the same origin as the board image in render, plus 13 px per cell.
		return RandomUtil.halfDistance(PlayCanvas.width, Board.BOARD_SIZE * Board.CELL_SIZE + 1) + x * Board.CELL_SIZE;
	}
	
	public final static 
	int cellY(int y) {
		// The score panel's height is excluded from the vertical space.
		return 	RandomUtil.halfDistance(PlayCanvas.height - ScorePanel.panelHeight, Board.BOARD_SIZE * Board.CELL_SIZE + 1) + y * Board.CELL_SIZE;
	}
	
	/**
	 * This method is called when we decide to release the whole
	 * resources that were hold by the object.
	 */
	public final
	void release() {
		//freeing memory
		pieces = null;
		
		boardImage = null;
		boardGraphics = null;
		
		emptyCells = null;
		cellSprite = null;
	}
	
	public final
	void render(Graphics g) {		
		g.drawImage(boardImage, RandomUtil.halfDistance(PlayCanvas.width, Board.BOARD_SIZE * Board.CELL_SIZE + 1), 
						RandomUtil.halfDistance(PlayCanvas.height - ScorePanel.panelHeight, Board.BOARD_SIZE * Board.CELL_SIZE + 1), 
						Graphics.TOP | Graphics.LEFT);
		// draw the selection mark
		if (markCol > -1 && markRow > -1) {
			cellSprite.setState(0);
			cellSprite.setFrame(1);
			cellSprite.draw(g, Board.cellX(markCol), Board.cellY(markRow));
		}
	}
}
