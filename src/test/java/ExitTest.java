/*
 * Exits from the main menu during a game and checks the shutdown, then starts the MIDlet again to
 * check that a changed setting was stored. Before exiting, the test switches off the second
 * settings entry and sets the vibrator flag by hand. Exiting must end the game loop thread, clear
 * the midlet's game and the font, switch the vibrator off and change the emulator's current
 * MIDlet. After a restart through the emulator, vibra must still read off while sound and hints
 * stay on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import com.siemens.mp.game.Vibrator;

/** Job 14, and the settings kept in the record store when the MIDlet is started again. */
public class ExitTest {
    @Test
    public void exitStopsTheGameSilencesUnloadsAndSettingsHoldAfterARestart() throws Exception {
        PlayCanvas game = Phone.newGame();
        Thread thread = game.thread;
        Phone.choose("Settings");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        // Set by hand so that the assertion after exit shows that exiting switched the vibrator
        // off.
        Vibrator.running = true;
        MainMenu menu = Phone.toMenu();
        assertEquals("Exit", menu.leftCommand.getLabel());
        Phone.press(Phone.SOFT_LEFT);
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertNull(Phone.midlet.game);
        assertFalse(Vibrator.running);
        assertNull(ResourceLoader.getFont(0));
        assertTrue(MIDletBridge.getCurrentMIDlet() != Phone.midlet);

        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Phone.midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Phone.choose("Settings");
        SettingsMenu settings = (SettingsMenu) Phone.current();
        assertEquals("Sound  on", settings.getItem(0));
        assertEquals("Vibra  off", settings.getItem(1));
        assertEquals("Hints  on", settings.getItem(2));
    }
}
