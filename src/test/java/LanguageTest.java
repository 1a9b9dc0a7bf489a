import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: strings come from /lang/ by the locale's first two letters, else from en.res. */
public class LanguageTest {
    @Test
    public void aLocaleWithoutItsFileFallsBackToEnglish() throws Exception {
        System.setProperty("microedition.locale", "xx-YY");
        MainMenu menu = Phone.toMenu();
        assertEquals("New game", menu.getItem(0));
        assertEquals("Select", menu.rightCommand.getLabel());
        assertEquals("Sound", new Localizer("en-GB").get("sound"));
        assertEquals("Sound", new Localizer(null).get("sound"));
        assertEquals("NOTFOUND", new Localizer("en").get("no_such_key"));
    }
}
