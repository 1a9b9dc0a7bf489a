/*
 * Loads and holds shared media in static tables indexed by position: four animated sprites, two
 * text renderers that each combine two bitmap fonts, and one sound player. loadAll fills the
 * tables and has to run before getSprite, getFont or getPlayer return anything. unloadAll clears
 * the tables and closes the player. The static helpers build resource paths under /spr/, /font/,
 * /lang/ and /sound/.
 */
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;
import com.siemens.mp.media.control.VolumeControl;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    private static AnimatedSprite[] sprites = new AnimatedSprite[4];
    private static TextRenderer[] fonts = new TextRenderer[2];
    private static Player[] players = new Player[1];

    /**
     * The first exception stops loading at that point and is only printed, so if sprite loading
     * throws, the sounds are never loaded.
     */
    public final void loadAll() {
        try {
            this.loadSprites();
            this.loadSounds();
        } catch (Exception ex) {
            System.out.println("loadAllResources failure..." + ex.getMessage());
        }
    }

    /**
     * "en.res" becomes "/lang/en.res"; the key has to carry its own extension.
     */
    public static final String langResourcePath(String key) {
        StringBuffer sb = new StringBuffer("/lang/");
        sb.append(key);
        return sb.toString();
    }

    /**
     * "marker" loads "/spr/marker.png". A missing image throws IOException to the caller.
     */
    public static final Image loadSprite(String key) throws IOException {
        StringBuffer sb = new StringBuffer("/spr/");
        sb.append(key);
        sb.append(".png");
        return Image.createImage(sb.toString());
    }

    public static final Image loadFont(String key) throws IOException {
        StringBuffer sb = new StringBuffer("/font/");
        sb.append(key);
        sb.append(".png");
        return Image.createImage(sb.toString());
    }

    public static final AnimatedSprite newSprite(String name, int columns, int rows) {
        return new AnimatedSprite(name, columns, rows);
    }

    /**
     * The result is also stored in IntroCanvas.splashImage. On failure the trace is printed and
     * the previous splashImage is returned.
     */
    public static final Image loadImage(String key) {
        try {
            IntroCanvas.splashImage = ResourceLoader.loadSprite(key);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return IntroCanvas.splashImage;
    }

    private final void loadSprites() {
        sprites[0] = newSprite("cells", 6, 1);
        sprites[1] = newSprite("balls", 6, 6);
        sprites[2] = newSprite("animate", 3, 6);
        sprites[3] = newSprite("blast", 5, 1);
        fonts[0] = buildFont("big");
        fonts[1] = buildFont("small");
    }

    private final void loadSounds() {
        players[0] = this.createPlayer("intro.mid", "audio/x-mid", -1);
    }

    /**
     * The player is realized and prefetched before its loop count and volume are set. Null is
     * returned only if creating the player fails; if a later step fails, the player is returned as
     * far as setup got.
     */
    public final Player createPlayer(String key, String type, int loopCount) {
        Player result = null;
        try {
            StringBuffer sb = new StringBuffer("/sound/");
            sb.append(key);
            result = Manager.createPlayer(sb.toString());
            result.realize();
            result.prefetch();
            result.setLoopCount(loopCount);
            VolumeControl vc = (VolumeControl) result.getControl("VolumeControl");
            vc.setLevel(100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Each renderer gets two BitmapFonts, added in order: codes 33 to 90 from the en sheet, then
     * 1040 to 1071 from the ru sheet. Each width table has one entry per code in its range (58 and
     * 32). The rows × columns of each sheet (6×10, 4×8, 2×29, 2×16) give at least that many cells.
     * A type other than "big" or "small", or a failed image load, leaves the renderer with fewer
     * fonts or none.
     */
    private static final TextRenderer buildFont(String type) {
        TextRenderer tf = new TextRenderer();
        BitmapFont basefont = null;
        if (type == "big") {
            int[] env = new int[] { 4, 5, 1, 1, 1, 1, 1, 1, 1, 1, 8, 5, 8, 4, 6, 8, 5, 8, 7, 8, 7, 8, 7, 8, 8, 4, 4, 1, 7, 1, 7, 1,
                    9, 8, 8, 8, 7, 7, 8, 8, 4, 7, 8, 7, 9, 9, 9, 7, 9, 8, 7, 8, 8, 9, 9, 9, 8, 8 };
            int[] rus = new int[] { 9, 8, 8, 7, 9, 7, 9, 7, 8, 8, 8, 8, 9, 8, 9, 8, 7, 8, 8, 8, 9, 9, 9, 8, 8, 8, 8, 9, 7, 7, 9, 8 };
            try {
                basefont = new BitmapFont(ResourceLoader.loadFont("en/font_big"), env, 33, 90, 6, 10);
                tf.addFont(basefont);
                basefont = new BitmapFont(ResourceLoader.loadFont("ru/font_big"), rus, 1040, 1071, 4, 8);
                tf.addFont(basefont);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == "small") {
            int[] enf = new int[] { 2, 4, 4, 4, 4, 4, 2, 3, 3, 4, 4, 2, 3, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 3, 4, 4, 4, 4, 4,
                    4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
            int[] ruf = new int[] { 4, 4, 4, 4, 6, 4, 6, 4, 5, 5, 4, 5, 6, 4, 4, 4, 4, 4, 4, 4, 6, 4, 5, 4, 6, 6, 5, 5, 4, 4, 6, 4 };
            try {
                basefont = new BitmapFont(ResourceLoader.loadFont("en/font_small"), enf, 33, 90, 2, 29);
                tf.addFont(basefont);
                basefont = new BitmapFont(ResourceLoader.loadFont("ru/font_small"), ruf, 1040, 1071, 2, 16);
                tf.addFont(basefont);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tf;
    }

    /**
     * Returns the result of copy() on the cached sprite rather than the cached sprite itself. An
     * index outside 0 to 3 throws.
     */
    public static final AnimatedSprite getSprite(int index) {
        return sprites[index].copy();
    }

    public static final TextRenderer getFont(int index) {
        return fonts[index];
    }

    public static final Player getPlayer(int index) {
        return players[index];
    }

    /**
     * Errors from close are ignored so the player reference is cleared anyway. A later loadAll
     * refills all three tables.
     */
    public static final void unloadAll() {
        for (int i = 0; i < 4; i++) {
            sprites[i] = null;
        }
        fonts[0] = null;
        fonts[1] = null;
        for (int i = 0; i < 1; i++) {
            try {
                players[i].close();
            } catch (Exception ex) {
            }
            players[i] = null;
        }
    }
}
