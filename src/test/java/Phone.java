import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet as the host does (MicroEmulator headless, record stores in memory, the Siemens
 * keypad) and gives keys and commands to its screens through the emulator's display.
 */
final class Phone {
    static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26;

    static GameMIDlet start() throws Exception {
        Headless.main(new String[] { "--device", "org/microemu/device/default/siemens.xml",
                "--appclassloader", "system", "GameMIDlet" });
        GameMIDlet midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor(new Check() { boolean ok() { return current() instanceof IntroCanvas; } });
        return midlet;
    }

    /** Starts the MIDlet and presses a key through each intro slide to the main menu. */
    static GameMIDlet toMenu() throws Exception {
        GameMIDlet midlet = start();
        while (!(current() instanceof MainMenu)) press(FIRE);
        return midlet;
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
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) { done.notify(); }
                }
            });
            done.wait(5000);
        }
    }

    abstract static class Check {
        abstract boolean ok();
    }

    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
