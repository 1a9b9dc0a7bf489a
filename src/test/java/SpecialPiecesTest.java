/*
 * Lays out boards with letters A to F as pending special pieces, plays one turn and checks what
 * the game makes of them. Each turn presses FIRE on the 1 in the top-left corner and then on the
 * empty cell beside it, and settle waits until the game is idle again. The last test ends turns
 * directly through Phone.finishTurn to reach the prompts that a new piece of type 1 or type 2
 * raises.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: the special pieces that LevelGenerator places, handled on the turn after they came. */
public class SpecialPiecesTest {
    @Test
    public void aBombClearsItsBlockWithABonusAndASplitterSpawnsBesideItself() throws Exception {
        PlayCanvas game = Phone.newGame();
        // The bomb A fills the centre of a three by three block, with ordinary pieces in the other
        // eight cells; F is a splitter of colour 1 at row 8 col 1.
        Phone.board(game, "1.........", "..........", "..........", "..........", "....010...",
                "....2A2...", "....010...", "..........", ".F........");
        GameController.setScore(0);
        Phone.fireAt(game, 0, 0);
        Phone.fireAt(game, 1, 0);
        Phone.settle(game);
        // The bomb's nine cells add two points each.
        assertEquals(9 * 2, GameController.getScore());
        for (int col = 0; col < 3; col++) {
            assertEquals(Piece.TYPE_HUNTER, Board.pieces[8][col].type);
            assertEquals(1, Board.pieces[8][col].variant);
        }
        // Seven pieces: the moved 1, the three in row 8, and three placed as the turn ends; the
        // bomb's block is gone.
        assertEquals(1 + 3 + 3, Phone.count());
    }

    @Test
    public void piecesOfTypesOneTwoAndThreeTakeColours() throws Exception {
        PlayCanvas game = Phone.newGame();
        Phone.board(game, "1.........", "..........", "..B.C.D...", "..........", "....5.....");
        Piece[] pieces = { Board.pieces[2][2], Board.pieces[2][4], Board.pieces[2][6], Board.pieces[4][4] };
        // An ordinary piece made pending must stay ordinary and keep a variant in range.
        game.pieces.addPending(pieces[3]);
        Phone.fireAt(game, 0, 0);
        Phone.fireAt(game, 1, 0);
        Phone.settle(game);
        for (int i = 0; i < pieces.length; i++) {
            assertEquals(Piece.TYPE_HUNTER, pieces[i].type);
            assertTrue(pieces[i].variant >= 0 && pieces[i].variant < LevelGenerator.choiceCount);
        }
    }

    @Test
    public void aNewTypeOneWaitsForAKeyAndANewTypeTwoAsksForAColour() throws Exception {
        PlayCanvas game = Phone.newGame();
        Phone.board(game, "1B........");
        Piece skip = Board.pieces[0][1];
        Phone.finishTurn(game, true);
        assertEquals(PlayCanvas.STATE_MESSAGE, PlayCanvas.state);
        Phone.press(Canvas.KEY_NUM0);
        Phone.settle(game);
        assertEquals(Piece.TYPE_HUNTER, skip.type);
        // The 1 and the former B, plus three pieces placed after the key.
        assertEquals(2 + 3, Phone.count());

        Phone.board(game, "3*C.......");
        Piece hunter = Board.pieces[0][2];
        Phone.finishTurn(game, false);
        assertEquals(PlayCanvas.STATE_COLOR, PlayCanvas.state);
        Phone.fireAt(game, 4, 4);
        Phone.fireAt(game, 1, 0);
        // Neither an empty cell nor the star gives a colour, so the game keeps asking.
        assertEquals(PlayCanvas.STATE_COLOR, PlayCanvas.state);
        Phone.fireAt(game, 0, 0);
        Phone.settle(game);
        assertEquals(Piece.TYPE_HUNTER, hunter.type);
        assertEquals(3, hunter.variant);
        // Taking the colour from the 3 recolours C to 3 and leaves no piece selected.
        assertNull(Board.selectedPiece);
    }
}
