/*
 * Loads a table of key and value strings for one language and looks strings up by key. The
 * resource name comes from the first two letters of the language code, or "en" when no code is
 * given, and en.res is loaded instead when that resource is missing. A missing key returns
 * "NOTFOUND" and is reported on standard error.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Localizer {
    private Hashtable strings = new Hashtable();

    public Localizer(String lang) {
        String code;
        if (lang != null) {
            code = lang.substring(0, 2);
        } else {
            code = "en";
        }
        if (!loadTable(ResourceLoader.langResourcePath(code + ".res"))) {
            loadTable(ResourceLoader.langResourcePath("en.res"));
        }
    }

    /**
     * The resource holds UTF strings as alternating keys and values. readUTF never returns null,
     * so the loop ends when EOFException is thrown at the end of the data, and the method reports
     * success. Only a missing resource returns false. If the data ends after a key, that key is
     * not stored.
     */
    private final boolean loadTable(String path) {
        String key;
        String value;
        DataInputStream dis;
        InputStream is = getClass().getResourceAsStream(path);
        if (is == null) {
            return false;
        } else {
            try {
                dis = new DataInputStream(is);
                while (((key = dis.readUTF()) != null) && ((value = dis.readUTF()) != null)) {
                    strings.put(key, value);
                }
            } catch (EOFException ex) {
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
                return true;
            } finally {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        return true;
    }

    public final String get(String key) {
        String str = (String) strings.get(key);
        if (str == null) {
            System.err.println("Key not found: " + key);
            return "NOTFOUND";
        } else {
            return str;
        }
    }
}
