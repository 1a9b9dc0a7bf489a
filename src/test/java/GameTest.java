/*
 * Plays games through key presses and checks the board, cursor, state, score and score panel. Each
 * test starts from Phone.newGame, which returns the running PlayCanvas, and most lay out pieces
 * with Phone.board, one string per row. In these strings '.' is an empty cell, a digit is a colour
 * variant, '*' a star piece, 'F' a multiplier and 'A' a bomb, as the load test reads them back.
 * The tests fire at cells with fireAt(game, column, row) and let the loop settle before they read
 * Board.pieces, PlayCanvas.state, GameController's score or the task queue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Jobs 2 to 4, 6 to 9 and 16, played with keys from the main menu. */
public class GameTest {
    @Test
    public void newGameHasThreePiecesAndTheCursorWraps() throws Exception {
        PlayCanvas game = Phone.newGame();
        assertEquals(10, Board.pieces.length);
        assertEquals(10, Board.pieces[9].length);
        assertEquals(3, Phone.count());
        Phone.board(game);
        Thread first = game.thread;
        game.start(); // a second start hands the same game to a new loop
        // The old loop ends because start replaced the thread field, and run stops once thread no
        // longer equals its own thread.
        first.join(5000);
        Cursor cursor = Phone.cursor(game);
        // Each row holds a key, then the expected column and row. From (0,0) left wraps to column
        // 9, right from 9 wraps to 0, and up from row 0 wraps to row 9. Digit keys 4, 6, 8 and 2
        // map to the same directions as the arrows.
        int[][] moves = { { Phone.LEFT, 9, 0 }, { Canvas.KEY_NUM4, 8, 0 }, { Canvas.KEY_NUM6, 9, 0 },
                { Phone.RIGHT, 0, 0 }, { Phone.UP, 0, 9 }, { Canvas.KEY_NUM8, 0, 0 }, { Canvas.KEY_NUM2, 0, 9 },
                { Phone.DOWN, 0, 0 } };
        for (int i = 0; i < moves.length; i++) {
            Phone.step(game, moves[i][0]);
            assertEquals("x after move " + i, moves[i][1], cursor.x);
            assertEquals("y after move " + i, moves[i][2], cursor.y);
        }
    }

    @Test
    public void aPieceMovesOnlyWhereItCanReachAndThreeNewPiecesCome() throws Exception {
        PlayCanvas game = Phone.newGame();
        // A single piece sits in the corner, and row 8 is a full alternating line that cuts row 9
        // off from the rest of the board.
        Phone.board(game, "1.........", "..........", "..........", "..........", "..........",
                "..........", "..........", "..........", "2323232323", "..........");
        Piece piece = Board.pieces[0][0];
        Phone.fireAt(game, 0, 0);
        assertEquals(PlayCanvas.STATE_MARKED, PlayCanvas.state);
        assertSame(piece, Board.selectedPiece);
        Phone.press(Phone.FIRE);
        assertEquals(PlayCanvas.STATE_SELECTED, PlayCanvas.state);
        assertNull(Board.selectedPiece);
        // Firing at an empty cell while nothing is marked leaves the state unchanged.
        Phone.fireAt(game, 5, 5);
        assertEquals(PlayCanvas.STATE_SELECTED, PlayCanvas.state);
        Phone.fireAt(game, 0, 0);
        // Column 3 of row 9 lies below the wall, so canReach fails and the piece stays marked
        // where it was.
        Phone.fireAt(game, 3, 9);
        assertEquals(PlayCanvas.STATE_MARKED, PlayCanvas.state);
        assertSame(piece, Board.pieces[0][0]);
        Phone.fireAt(game, 4, 2);
        Phone.settle(game);
        assertSame(piece, Board.pieces[2][4]);
        assertNull(Board.pieces[0][0]);
        // Fourteen pieces: the moved one, the ten in the wall and the three new ones.
        assertEquals(1 + 10 + 3, Phone.count());
    }

    @Test
    public void aLineOfFiveExplodesScoresAndVibratesOnce() throws Exception {
        PlayCanvas game = Phone.newGame();
        assertEquals(1, Phone.playLineOfFive(game));
        assertEquals(0, Phone.count());
        assertEquals(10, GameController.getScore());
        assertEquals(PlayCanvas.STATE_SELECTED, PlayCanvas.state);
    }

    /** Rows of four colours that never make a line; the last row leaves two cells free. */
    private static void almostFull(PlayCanvas game) {
        String[] rows = new String[10];
        for (int row = 0; row < 10; row++) {
            StringBuffer sb = new StringBuffer();
            // Each row shifts the pattern 0123 by two, for example 0123012301 then 2301230123.
            // Columns alternate between two colours, and both diagonals step through all four, so
            // no five of one colour ever line up.
            for (int col = 0; col < 10; col++) sb.append((col + 2 * row) % 4);
            rows[row] = sb.toString();
        }
        rows[9] = "..12301230";
        Phone.board(game, rows);
    }

    @Test
    public void aFullBoardEndsTheGameAndAKeyWithoutARecordOpensTheMenu() throws Exception {
        final PlayCanvas game = Phone.newGame();
        almostFull(game);
        // Moves the piece in column 2 of row 9 into column 1. The new pieces then fill the board,
        // and all 100 cells end up occupied.
        Phone.fireAt(game, 2, 9);
        Phone.fireAt(game, 1, 9);
        Phone.waitFor(() -> PlayCanvas.gameOver);
        assertEquals(8, game.gameLogic.phase);
        assertEquals(100, Phone.count());
        // Once gameOver is set, keyPressed passes any key to resumeOrMenu. With no record score,
        // that opens the main menu.
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.current() instanceof MainMenu);
    }

    @Test
    public void aSoftKeyPausesAndContinueReturnsToTheSameGame() throws Exception {
        PlayCanvas game = Phone.newGame();
        Phone.board(game, "12*.......");
        GameController.setScore(20);
        // A copy of the row, so that identity checks after Continue show these are the same Piece
        // objects, not rebuilt ones.
        Piece[] row = (Piece[]) Board.pieces[0].clone();
        Phone.press(Phone.SOFT_RIGHT);
        MainMenu menu = (MainMenu) Phone.current();
        assertEquals("Continue", menu.getItem(0));
        assertEquals("Finish", menu.getItem(1));
        assertEquals("Save game", menu.getItem(3));
        Phone.choose("Continue");
        assertSame(game, Phone.current());
        for (int col = 0; col < 10; col++) assertSame(row[col], Board.pieces[0][col]);
        assertEquals(3, Phone.count());
        assertEquals(20, GameController.getScore());
    }

    @Test
    public void finishEndsTheGameThroughGameOver() throws Exception {
        Phone.newGame();
        Phone.choose("Finish");
        Phone.waitFor(() -> PlayCanvas.gameOver);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.current() instanceof MainMenu);
        assertEquals("New game", ((MainMenu) Phone.current()).getItem(0));
    }

    @Test
    public void saveGameStoresBoardAndScoreThatLoadGameRestores() throws Exception {
        PlayCanvas game = Phone.newGame();
        // Five pieces over three rows: two colours, a star, a multiplier at the end of row 1 and a
        // bomb at the start of row 2.
        Phone.board(game, "12*.......", ".........F", "A.........");
        GameController.setScore(345);
        Phone.choose("Save game");
        assertSame(game, Phone.current());
        assertTrue(PlayCanvas.showSaved);
        // The first key clears showSaved, and the left soft key then returns to the main menu.
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("Load game", ((MainMenu) Phone.current()).getItem(4));
        Phone.choose("Load game");
        PlayCanvas loaded = (PlayCanvas) Phone.current();
        assertTrue(loaded != game);
        assertEquals(345, GameController.getScore());
        assertEquals(5, Phone.count());
        assertEquals(1, Board.pieces[0][0].variant);
        assertEquals(2, Board.pieces[0][1].variant);
        assertEquals(Piece.TYPE_STAR, Board.pieces[0][2].type);
        assertEquals(Piece.TYPE_MULT, Board.pieces[1][9].type);
        assertEquals(Piece.TYPE_BOMB, Board.pieces[2][0].type);
        assertEquals(2, loaded.pieces.pending.size());
    }

    private static int panel(String name) throws Exception {
        return ((Integer) Phone.field(ScorePanel.class, null, name)).intValue();
    }

    /** The pixels of the score panel's second message line, down to the footer row. */
    private static int[] secondLine(PlayCanvas game) throws Exception {
        // The area runs from splitX to the panel's right edge, and from secondLineY down to
        // bottomY. It is read from the panel's own off-screen image.
        int x = panel("splitX"), y = panel("secondLineY");
        int width = ScorePanel.panelWidth - x, height = panel("bottomY") - y;
        int[] pixels = new int[width * height];
        ((Image) Phone.field(ScorePanel.class, game.messageBar, "buffer")).getRGB(pixels, 0, width, x, y, width, height);
        return pixels;
    }

    /** How many pixels of the second message line are not background. */
    private static int drawnInSecondLine(PlayCanvas game) throws Exception {
        int[] pixels = secondLine(game);
        int drawn = 0;
        // The colour PlayCanvas.paint fills the screen with, here with full alpha as getRGB
        // returns it.
        for (int i = 0; i < pixels.length; i++) if (pixels[i] != 0xFFF3D991) drawn++;
        return drawn;
    }

    @Test
    public void aMessageClearsBothLinesAndOneLongWordBreaksWhereTheColumnEnds() throws Exception {
        PlayCanvas game = Phone.newGame();
        Phone.board(game, "3.C.......");
        Phone.finishTurn(game, false);
        assertTrue("the colour request takes two lines", drawnInSecondLine(game) > 0);
        int difficulty = LevelGenerator.difficulty;
        LevelGenerator.difficulty = 0; // no special piece comes, so the next message is one line
        Phone.fireAt(game, 0, 0);
        Phone.settle(game);
        LevelGenerator.difficulty = difficulty;
        int[] pixels = secondLine(game);
        // After a one-line message, every pixel of the second line must be background, so the
        // earlier two-line request was cleared.
        for (int i = 0; i < pixels.length; i++) assertEquals("pixel " + i, 0xFFF3D991, pixels[i]);
        // A single 40-letter word is wider than the column, so it must carry on into the second
        // line.
        game.messageBar.showMessage("ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMN");
        assertTrue("the word goes on in the second line", drawnInSecondLine(game) > 0);
    }

    @Test
    public void aHeldFireLeavesTheCursorOnItsCellWhileAHeldArrowRepeats() throws Exception {
        PlayCanvas game = Phone.newGame();
        Phone.board(game, "1.........");
        Cursor cursor = Phone.cursor(game);
        // Firing at the empty column 1 changes nothing, and key 4 then moves the cursor onto the
        // piece.
        Phone.fireAt(game, 1, 0);
        Phone.step(game, Canvas.KEY_NUM4);
        // activateCell clears keyHeld, so holding fire queues no repeated moves, and the cursor
        // stays on the marked piece.
        Phone.hold(Phone.FIRE);
        assertEquals(0, cursor.x);
        assertEquals(0, cursor.y);
        assertEquals(PlayCanvas.STATE_MARKED, PlayCanvas.state);
        // A held arrow keeps keyHeld set, so the loop queues repeat moves and the cursor passes
        // column 1.
        Phone.hold(Phone.RIGHT);
        assertTrue("x " + cursor.x, cursor.x > 1);
    }

    @Test
    public void aHeldStarPassesTheTurnAndLeavesTheCursorWhereItWas() throws Exception {
        PlayCanvas game = Phone.newGame();
        Phone.board(game, "1.2.3.....");
        GameController.setScore(20);
        Cursor cursor = Phone.cursor(game);
        Phone.step(game, Phone.RIGHT);
        int x = cursor.x, y = cursor.y;
        // The star key calls checkPhase without setting keyHeld. New pieces arrive (fewer than 97
        // empty cells, since three pieces stand on 100), and the score and cursor stay unchanged.
        Phone.hold(Canvas.KEY_STAR);
        Phone.settle(game);
        assertTrue("empty cells " + Board.emptyCells.size(), Board.emptyCells.size() < 97);
        assertEquals(20, GameController.getScore());
        assertTrue("state " + PlayCanvas.state, PlayCanvas.state != PlayCanvas.STATE_MARKED);
        assertEquals(x, cursor.x);
        assertEquals(y, cursor.y);
    }
}
