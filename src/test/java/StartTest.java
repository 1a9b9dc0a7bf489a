/*
 * Starts the MIDlet and goes through the two intro slides to the main menu, then checks its six
 * items in order and the labels of its two soft-key commands. It passes only when it is the first
 * test to start the MIDlet, because Phone.start does not go back to the intro.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void introSlidesLeadToTheMainMenu() throws Exception {
        Phone.start();
        assertTrue(Phone.current() instanceof IntroCanvas);
        // The first FIRE only moves to the second slide.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.current() instanceof IntroCanvas);
        Phone.press(Phone.FIRE);
        MainMenu menu = (MainMenu) Phone.current();
        String[] items = { "New game", "High scores", "Difficulty", "Settings", "Instructions", "About" };
        assertEquals(items.length, menu.items.size());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], menu.getItem(i));
        assertEquals("Exit", menu.leftCommand.getLabel());
        assertEquals("Select", menu.rightCommand.getLabel());
    }
}
