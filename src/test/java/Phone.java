import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.siemens.mp.game.Vibrator;

/**
 * Starts GameMIDlet as the host does (MicroEmulator headless, record stores in memory, the Siemens
 * keypad) and gives keys and commands to its screens through the emulator's display.
 */
final class Phone {
    static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26;

    static GameMIDlet midlet;

    /** Starts the MIDlet once in this JVM; its first screen is the intro. */
    static GameMIDlet start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] { "--device", "org/microemu/device/default/siemens.xml",
                    "--appclassloader", "system", "GameMIDlet" });
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            waitFor(() -> current() instanceof IntroCanvas);
        }
        return midlet;
    }

    /** Starts the MIDlet if need be and goes to the main menu: keys on the canvases, a command on forms. */
    static MainMenu toMenu() throws Exception {
        start();
        for (int i = 0; i < 5 && !(current() instanceof MainMenu); i++) {
            if (current() instanceof Form) command("Back");
            else if (current() instanceof ListMenu) press(SOFT_LEFT);
            else if (!(current() instanceof PlayCanvas)) press(FIRE);
            else if (PlayCanvas.gameOver) press(FIRE);
            else {
                settle((PlayCanvas) current());
                press(SOFT_LEFT);
            }
        }
        return (MainMenu) current();
    }

    /** Moves the main menu's selection with the down key to the item and presses FIRE on it. */
    static void choose(String item) throws Exception {
        MainMenu menu = toMenu();
        for (int i = 0; !menu.getItem(menu.getSelected()).equals(item); i++) {
            if (i > menu.items.size()) throw new AssertionError("no menu item " + item);
            press(DOWN);
        }
        press(FIRE);
    }

    /** Finishes a running game through game over, back to the main menu. */
    static void endGame() throws Exception {
        if (!MainMenu.gameItemsAdded) return;
        choose("Finish");
        waitFor(() -> PlayCanvas.gameOver);
        press(FIRE);
        toMenu();
    }

    /** New game from the main menu; returns once the game waits for the player. */
    static PlayCanvas newGame() throws Exception {
        choose("New game");
        PlayCanvas game = (PlayCanvas) current();
        settle(game);
        return game;
    }

    static void settle(final PlayCanvas game) throws Exception {
        waitFor(() -> PlayCanvas.state != PlayCanvas.STATE_PLAYING && game.gameLogic.phase == 0);
    }

    /**
     * Lays out the board of a waiting game: '.' is empty, a digit an ordinary piece of that colour,
     * '*' a star, a letter A to F a special piece of type 0 to 5 (pending, as if just generated).
     */
    static void board(PlayCanvas game, String... rows) {
        synchronized (game) {
            Board.emptyCells.removeAllElements();
            game.pieces.clearPending();
            for (int row = 0; row < 10; row++) {
                for (int col = 0; col < 10; col++) {
                    char c = row < rows.length ? rows[row].charAt(col) : '.';
                    Piece piece = null;
                    if (c >= '0' && c <= '5') {
                        piece = new Piece(game, Piece.TYPE_HUNTER, c - '0', new Point(col, row), -1);
                    } else if (c == '*') {
                        piece = new Piece(game, Piece.TYPE_STAR, -1, new Point(col, row), -1);
                    } else if (c >= 'A' && c <= 'F') {
                        int type = c - 'A';
                        piece = new Piece(game, type, type == Piece.TYPE_MULT ? 1 : -1, new Point(col, row),
                                type == Piece.TYPE_MULT ? 0 : -1);
                        game.pieces.addPending(piece);
                    } else {
                        Board.emptyCells.addElement(new Point(col, row));
                    }
                    if (piece != null) piece.setPhase(Piece.PHASE_IDLE);
                    Board.pieces[row][col] = piece;
                }
            }
            PlayCanvas.state = PlayCanvas.STATE_SELECTED;
            game.gameLogic.phase = 0;
            game.needsPaint = true;
        }
    }

    /** Moves a piece into a row of four of its colour; returns how often the vibrator started. */
    static int playLineOfFive(PlayCanvas game) throws Exception {
        board(game, "1111......", ".....1....");
        int vibrations = Vibrator.triggerCount;
        fireAt(game, 5, 1);
        fireAt(game, 4, 0);
        settle(game);
        return Vibrator.triggerCount - vibrations;
    }

    static int count() {
        int n = 0;
        for (int row = 0; row < 10; row++)
            for (int col = 0; col < 10; col++)
                if (Board.pieces[row][col] != null) n++;
        return n;
    }

    static Cursor cursor(PlayCanvas game) throws Exception {
        return (Cursor) field(PlayCanvas.class, game, "cursor");
    }

    /** A private field of the type; owner is null for a static one. */
    static Object field(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Ends the turn as if the last generate had placed a piece of type 1 (true) or type 2 (false). */
    static void finishTurn(PlayCanvas game, boolean typeOne) {
        synchronized (game) {
            if (typeOne) game.pieces.hasSkip = true;
            else game.pieces.hasColor = true;
            game.gameLogic.finishTurn();
        }
    }

    /** Presses a key in the game and waits until the cursor has stopped at its next cell. */
    static void step(PlayCanvas game, int key) throws Exception {
        final Cursor cursor = cursor(game);
        final int x = cursor.x, y = cursor.y;
        press(key);
        waitFor(() -> !cursor.moving && (cursor.x != x || cursor.y != y));
    }

    /** Moves the cursor with 4 and 2 (both wrap) to the cell and presses FIRE on it. */
    static void fireAt(PlayCanvas game, int col, int row) throws Exception {
        Cursor cursor = cursor(game);
        while (cursor.x != col) step(game, Canvas.KEY_NUM4);
        while (cursor.y != row) step(game, Canvas.KEY_NUM2);
        press(FIRE);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void press(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        flush();
    }

    /** Presses the key, holds it down for half a second, then lets it go. */
    static void hold(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(500);
        display().keyReleased(key);
        flush();
    }

    static void command(String label) throws Exception {
        display().commandAction(new Command(label, Command.SCREEN, 1), current());
        flush();
    }

    /** Waits until the display's event queue has run everything put before, and what that put. */
    static void flush() throws Exception {
        serially();
        serially();
    }

    private static void serially() throws Exception {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
                synchronized (done) { done.notify(); }
            });
            done.wait(5000);
        }
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
