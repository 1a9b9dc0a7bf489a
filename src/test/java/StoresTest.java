/*
 * Reads the settings and high score record stores directly through RecordStore to check how each
 * value is laid out in its own record, and presses keys on the main menu to check that the
 * selection wraps around. The stores belong to the one MIDlet that Phone starts and are shared by
 * every test, so the settings test puts its values back at the end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** What the menu jobs rest on: the settings and high score records, and the menus' wrap-around. */
public class StoresTest {
    /**
     * Opens the store only if it exists (false means no create) and closes it even when getRecord
     * throws.
     */
    private static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void settingsDefaultOnAndLevelOneAndEachSetterWritesItsOwnRecord() throws Exception {
        // Before any setter has run, every switch reads as on and the difficulty as 1.
        Phone.start();
        assertEquals(true, SettingsStore.isVibraEnabled());
        assertEquals(true, SettingsStore.isSoundEnabled());
        assertEquals(true, SettingsStore.isHintsEnabled());
        assertEquals(1, SettingsStore.getDifficulty());
        SettingsStore.setSoundEnabled(false);
        SettingsStore.setDifficulty(3);
        assertEquals(true, SettingsStore.isVibraEnabled());
        assertEquals(false, SettingsStore.isSoundEnabled());
        assertEquals(true, SettingsStore.isHintsEnabled());
        assertEquals(3, SettingsStore.getDifficulty());
        // Each setting has its own record: vibration in record 1 and sound in record 2, each as
        // 'T' or 'F', and the difficulty in record 4 as a single byte.
        assertArrayEquals(new byte[] { 'T' }, record("Settings", 1));
        assertArrayEquals(new byte[] { 'F' }, record("Settings", 2));
        assertArrayEquals(new byte[] { 3 }, record("Settings", 4));
        // Puts the defaults back for later tests.
        SettingsStore.setSoundEnabled(true);
        SettingsStore.setDifficulty(1);
    }

    @Test
    public void highScoresKeepAScoreAndNamePairPerLevel() throws Exception {
        Phone.start();
        for (int level = 1; level <= 3; level++) {
            // Each level from 1 to 3 starts with a score of 100 and the name "Master".
            assertEquals(100, HighScores.getScore(level));
            assertEquals("Master", HighScores.getName(level));
        }
        HighScores.setScore(2, 70000);
        HighScores.setName(2, "Ann");
        assertEquals(100, HighScores.getScore(1));
        assertEquals(70000, HighScores.getScore(2));
        assertEquals("Ann", HighScores.getName(2));
        assertEquals("Master", HighScores.getName(3));
        // Level 2 keeps its score in record 3 and its name in record 4, which holds the writeUTF
        // bytes of the name.
        assertArrayEquals(new byte[] { 0, 1, 0x11, 0x70 }, record("hs.db", 3));
        ByteArrayOutputStream name = new ByteArrayOutputStream();
        new DataOutputStream(name).writeUTF("Ann");
        assertArrayEquals(name.toByteArray(), record("hs.db", 4));
        // Level 0 is out of range and must be refused with IllegalArgumentException.
        try {
            HighScores.getScore(0);
            fail("level 0 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void menusWrapAroundAtBothEnds() throws Exception {
        Phone.newGame();
        MainMenu menu = Phone.toMenu();
        int last = menu.items.size() - 1;
        // The main menu, reached from a running game, starts with its first item selected.
        assertEquals(0, menu.getSelected());
        Phone.press(Phone.UP);
        assertEquals(last, menu.getSelected());
        assertEquals("About", menu.getItem(menu.getSelected()));
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.getSelected());
        // Keys 8 and 2 act like DOWN and UP: 8 moves from 0 to 1, and the two presses of 2 go to 0
        // and then wrap around to the last item.
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM8);
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
        assertEquals(last, menu.getSelected());
    }
}
