/*
 * Checks the game's rules on boards laid out by hand in a live game started through Phone: which
 * empty cells a selected piece can reach, which lines clear and what they score, and that a saved
 * game loads and saves back unchanged. Each test takes its game from Phone.newGame and replaces
 * the board with Phone.board. The board, score and difficulty are static and shared by every test,
 * so each read or write from the test thread holds the game's lock, and several tests put back the
 * difficulty they changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the game jobs rest on: reaching a cell, lines, scoring and the save record. */
public class RulesTest {
    /** Every empty cell must be reachable exactly when a walk through empty neighbours finds it. */
    @Test
    public void canReachFindsExactlyTheCellsJoinedByEmptyNeighbours() throws Exception {
        // newGame returns only once the game waits for the player, so Phone.board can replace
        // every piece while no turn is running.
        PlayCanvas game = Phone.newGame();
        // Each maze is ten rows of ten: '1' is a wall piece, '.' an empty cell and 'S' the start,
        // which becomes a colour-2 piece; 'S' must sit in the top row because only row 0 is
        // searched for it.
        String[][] mazes = {
            { "S...1.....", "111.1.111.", "..1.1.1...", ".11...1.11", ".1.11111..", ".1.....1.1",
              ".11111.1..", "......11.1", "111.1.....", "..1.1.111." },
            { "1.1.1.1..S", ".1.1.1.1.1", "1.1.1.1.1.", "..........", "1111111111", "..........",
              ".1.1.1.1.1", "1...1...1.", "..1...1...", ".1.1.1.1.." } };
        for (int m = 0; m < mazes.length; m++) {
            String[] maze = mazes[m];
            String[] rows = new String[10];
            for (int r = 0; r < 10; r++) rows[r] = maze[r].replace('S', '2');
            Phone.board(game, rows);
            int sr = 0, sc = maze[0].indexOf('S');
            boolean[][] seen = new boolean[10][10];
            // A breadth-first walk from the start over '.' cells, four neighbours and no
            // diagonals, gives the expected answer; the start is marked seen first but is never
            // asserted, because it is not empty.
            java.util.ArrayDeque<int[]> todo = new java.util.ArrayDeque<>();
            todo.add(new int[] { sr, sc });
            seen[sr][sc] = true;
            while (!todo.isEmpty()) {
                int[] cell = todo.poll();
                int[][] next = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
                for (int[] d : next) {
                    int r = cell[0] + d[0], c = cell[1] + d[1];
                    if (r >= 0 && r < 10 && c >= 0 && c < 10 && !seen[r][c] && maze[r].charAt(c) == '.') {
                        seen[r][c] = true;
                        todo.add(new int[] { r, c });
                    }
                }
            }
            // The start piece is made the selected piece for canReach and set back to null
            // afterwards, all under the game's lock.
            synchronized (game) {
                Board.selectedPiece = Board.pieces[sr][sc];
                for (int r = 0; r < 10; r++)
                    for (int c = 0; c < 10; c++)
                        if (maze[r].charAt(c) == '.')
                            assertEquals("maze " + m + " cell " + r + "," + c, seen[r][c], game.gameLogic.canReach(c, r));
                // canReach must leave the board as it was: every '.' cell still empty and every
                // other cell still holding a piece.
                for (int r = 0; r < 10; r++)
                    for (int c = 0; c < 10; c++)
                        assertEquals(maze[r].charAt(c) == '.', Board.pieces[r][c] == null);
                Board.selectedPiece = null;
            }
        }
    }

    /**
     * Lays out the rows, clears the full lines at difficulty 1 from a score of zero and returns
     * the points gained; settle runs first so no earlier turn is still running.
     */
    private static int clear(PlayCanvas game, String... rows) throws Exception {
        Phone.settle(game);
        Phone.board(game, rows);
        synchronized (game) {
            LevelGenerator.difficulty = 1;
            GameController.setScore(0);
            ((Board) Phone.field(PlayCanvas.class, game, "board")).checkAllLines();
            return GameController.getScore();
        }
    }

    @Test
    public void linesInAllFourDirectionsCountStarsAsAnyColour() throws Exception {
        PlayCanvas game = Phone.newGame();
        // Four lines of five: row 0 and column 9 are straight and score 10 each, and the 0s and
        // the 3s lie on diagonals and score 13 each; the stars at row 0 col 2, row 1 col 9 and row
        // 7 col 2 each stand in for the colour around them.
        String[] rows = { "11*11.....", ".........*", ".........2", "4444.4...2", "........02",
                "3......0.2", ".3....0...", "..*..0....", "...30.....", "....3....." };
        assertEquals(10 + 10 + 13 + 13, clear(game, rows));
        // Every piece is flagged except the 4s of row 3, which are four in a row and a single
        // piece beyond a gap; the 2 at col 9 of row 3 is flagged because it belongs to the column.
        for (int r = 0; r < 10; r++)
            for (int c = 0; c < 10; c++)
                if (Board.pieces[r][c] != null)
                    assertEquals("cell " + r + "," + c, r != 3 || c > 8, Board.pieces[r][c].flags != 0);
        // Nothing clears here: the star joins two 1s on one side and two 2s on the other, the 3s
        // are spaced apart and the 4s have a gap.
        assertEquals(0, clear(game, "11*22.....", "3.3.3.3.3.", "4444.4...."));
    }

    @Test
    public void crossingLinesBothClearAndALongLineCountsOnce() throws Exception {
        PlayCanvas game = Phone.newGame();
        String[] rows = { "1...1..3.3", ".1.1...33.", "..1....3..", ".1.1..33..", "1...13.3..",
                "..........", "..........", "..........", "..........", "222222...." };
        // The two diagonals of 1s cross at row 2 col 2 and score 13 each; the column of 3s (10)
        // and the diagonal of 3s (13) share row 2 col 7; the six 2s of row 9 score 15 once as one
        // line of six, not as two fives.
        assertEquals(13 + 13 + 10 + 13 + 15, clear(game, rows));
        for (int r = 0; r < 10; r++)
            for (int c = 0; c < 10; c++)
                if (Board.pieces[r][c] != null) assertTrue("cell " + r + "," + c, Board.pieces[r][c].flags != 0);
    }

    @Test
    public void scoreDependsOnLengthDirectionAndDifficulty() throws Exception {
        PlayCanvas game = Phone.newGame();
        int[][] cases = { // difficulty, length, cause, points; cause 0 is the bomb bonus for length pieces
            { 1, 5, 1, 10 }, { 1, 10, 1000, 50 }, { 1, 4, 1, 0 }, { 1, 5, 7, 0 }, { 2, 6, 100, 22 },
            { 2, 9, 10, 60 }, { 3, 6, 10, 30 }, { 3, 8, 1, 42 }, { 3, 9, 0, 30 }, { 2, 4, 0, 12 } };
        synchronized (game) {
            for (int i = 0; i < cases.length; i++) {
                // Starting at 1000 rather than 0 shows a case that gains nothing as exactly 1000:
                // a length of 4, or cause 7, adds 0 at difficulty 1.
                LevelGenerator.difficulty = cases[i][0];
                GameController.setScore(1000);
                // addBonus takes only the length and the difficulty: 9 pieces at difficulty 3 give
                // 30, and 4 at difficulty 2 give 12.
                if (cases[i][2] == 0) game.gameLogic.addBonus(cases[i][1]);
                else game.gameLogic.addScore(cases[i][1], cases[i][2]);
                assertEquals("case " + i, 1000 + cases[i][3], GameController.getScore());
            }
            // The difficulty is static and read by later tests, so it goes back to 1.
            LevelGenerator.difficulty = 1;
        }
    }

    @Test
    public void theSaveRecordIsRestoredAndWrittenAgainByteForByte() throws Exception {
        // The MIDlet is started if need be and stands on the main menu before startGame is called
        // directly.
        Phone.toMenu();
        byte[] record = { 0x10, 0x27, 3,
            0x00, (byte) 0xF4, 0x2F,          // star at col 0, row 0
            0x73, 0x26, 0x2F,                 // colour 2 at col 3, row 7
            (byte) 0x99, 0x15, (byte) 0xA3 }; // pending type 5, colour 1, extra 3, at col 9, row 9
        Phone.midlet.startGame(record);
        // flush lets the display switch to the play canvas before current() reads it.
        Phone.flush();
        PlayCanvas game = (PlayCanvas) Phone.current();
        assertEquals(10000, GameController.getScore());
        assertEquals(3, Phone.count());
        assertEquals(Piece.TYPE_STAR, Board.pieces[0][0].type);
        assertEquals(-1, Board.pieces[0][0].variant);
        assertEquals(2, Board.pieces[7][3].variant);
        Piece sprite = Board.pieces[9][9];
        assertEquals(Piece.TYPE_MULT, sprite.type);
        assertEquals(1, sprite.variant);
        assertEquals(3, sprite.extra);
        assertEquals(1, game.pieces.pending.size());
        assertTrue(game.pieces.pending.contains(sprite));
        // The record also carries the difficulty: loading sets both the stored setting and the
        // generator's difficulty to 2, with five variants to choose from.
        assertEquals(2, SettingsStore.getDifficulty());
        assertEquals(2, LevelGenerator.difficulty);
        assertEquals(5, LevelGenerator.choiceCount);
        // 97 empty cells are the hundred cells less the three pieces.
        assertEquals(97, Board.emptyCells.size());
        // Saving must write back the same bytes, so load and save have to agree on every field,
        // the pending piece included.
        SaveManager.saveGame(game);
        assertArrayEquals(record, SaveManager.loadGame());
        // Loading set the stored difficulty to 2; putting it back to 1 keeps later tests at the
        // default.
        SettingsStore.setDifficulty(1);
    }
}
