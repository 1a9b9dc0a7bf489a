/*
 * Walks the main menu's high scores, difficulty, settings, instructions and about screens by keys
 * and commands. It checks what each screen shows and what SettingsStore, HighScores and
 * LevelGenerator hold afterwards. Two tests also play a game: one ends with a score that enters
 * the table, and one shows how the settings change play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 10 to 13: high scores, difficulty, settings, instructions and about, from the main menu. */
public class MenuTest {
    /**
     * Joins the text of StringItem entries only, so images and input fields add nothing to the
     * compared text.
     */
    private static String text(javax.microedition.lcdui.Form form) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem) sb.append(((StringItem) form.get(i)).getText());
        return sb.toString();
    }

    @Test
    public void highScoresShowTheTableAndScoreEntrySavesANameForTheLevel() throws Exception {
        Phone.choose("High scores");
        TextForm table = (TextForm) Phone.current();
        assertEquals("High scores", table.getTitle());
        // Each of the three levels starts with one entry of 100.
        assertEquals("Level 1:\n   100 Master\n\nLevel 2:\n   100 Master\n\nLevel 3:\n   100 Master\n\n", text(table));
        Phone.command("Back");
        assertTrue(Phone.current() instanceof MainMenu);

        PlayCanvas game = Phone.newGame();
        // Set before Finish so the game ends at 240, above the 100 stored for level 1, and the
        // name entry form appears.
        GameController.setScore(240);
        Phone.choose("Finish");
        Phone.waitFor(() -> PlayCanvas.gameOver);
        Phone.press(Canvas.KEY_NUM5);
        ScoreForm entry = (ScoreForm) Phone.current();
        TextField name = (TextField) entry.get(1);
        // The name field accepts at most eight characters.
        assertEquals(8, name.getMaxSize());
        name.setString("Winner");
        Phone.command("Save");
        assertEquals(240, HighScores.getScore(1));
        assertEquals("Winner", HighScores.getName(1));
        assertTrue(text((TextForm) Phone.current()).startsWith("Level 1:\n   240 Winner\n\nLevel 2:\n   100 Master"));
    }

    @Test
    public void difficultyIsChosenStoredAndUsedByTheNextGameButNotChangedDuringOne() throws Exception {
        Phone.toMenu();
        Phone.endGame();
        Phone.choose("Difficulty");
        LevelSelectList levels = (LevelSelectList) Phone.current();
        // With no game running, all three levels are offered, and the list starts on level 1.
        assertEquals(3, levels.items.size());
        assertEquals(0, levels.getSelected());
        // Two downs reach level 3, and fire stores it in SettingsStore and LevelGenerator.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(3, SettingsStore.getDifficulty());
        assertEquals(3, LevelGenerator.difficulty);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.current() instanceof MainMenu);
        Phone.newGame();
        // Level 3 gives six choices. Level 1 further down gives four.
        assertEquals(6, LevelGenerator.choiceCount);

        Phone.choose("Difficulty");
        levels = (LevelSelectList) Phone.current();
        // During a game, the list offers only the level being played, so the difficulty cannot
        // change mid-game.
        assertEquals(1, levels.items.size());
        assertEquals("Level 3", levels.getItem(0));
        Phone.press(Phone.FIRE);
        assertEquals(3, SettingsStore.getDifficulty());
        Phone.press(Phone.SOFT_LEFT);
        Phone.endGame();
        Phone.choose("Difficulty");
        // Two ups go back to level 1, which is stored here with the right soft key instead of
        // fire.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, SettingsStore.getDifficulty());
        Phone.press(Phone.SOFT_LEFT);
        Phone.newGame();
        assertEquals(4, LevelGenerator.choiceCount);
    }

    @Test
    public void settingsToggleSoundVibraAndHints() throws Exception {
        Phone.choose("Settings");
        SettingsMenu settings = (SettingsMenu) Phone.current();
        assertEquals("Sound  on", settings.getItem(0));
        assertEquals("Vibra  on", settings.getItem(1));
        assertEquals("Hints  on", settings.getItem(2));
        // Fire and the right soft key both toggle the highlighted entry, so the three presses turn
        // off sound, vibra and hints in turn.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("Sound  off", settings.getItem(0));
        assertEquals("Vibra  off", settings.getItem(1));
        assertEquals("Hints  off", settings.getItem(2));
        assertTrue(!SettingsStore.isSoundEnabled() && !SettingsStore.isVibraEnabled() && !SettingsStore.isHintsEnabled());
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.current() instanceof MainMenu);

        PlayCanvas game = Phone.newGame();
        assertTrue(!ScorePanel.ready);
        // With vibra off this returns 0, where GameTest with the default settings gets 1, and the
        // line still clears the board.
        assertEquals(0, Phone.playLineOfFive(game));
        assertEquals(0, Phone.count());

        Phone.choose("Settings");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("Sound  on", ((SettingsMenu) Phone.current()).getItem(0));
        // Sound comes back on while vibra stays off, so each entry toggles on its own.
        assertTrue(SettingsStore.isSoundEnabled() && !SettingsStore.isVibraEnabled());
    }

    @Test
    public void instructionsAndAboutOpenFromTheMenuAndBackReturns() throws Exception {
        Phone.choose("Instructions");
        TextForm help = (TextForm) Phone.current();
        assertEquals("Instructions", help.getTitle());
        int pictures = 0;
        for (int i = 0; i < help.size(); i++) if (help.get(i) instanceof ImageItem) pictures++;
        // The instructions contain six pictures and a section headed Controls.
        assertEquals(6, pictures);
        assertTrue(text(help).indexOf("Controls") > 0);
        Phone.command("Back");
        assertTrue(Phone.current() instanceof MainMenu);
        Phone.choose("About");
        TextForm about = (TextForm) Phone.current();
        assertEquals("About", about.getTitle());
        assertTrue(text(about).startsWith("A board game"));
        Phone.command("Back");
        assertTrue(Phone.current() instanceof MainMenu);
    }
}
