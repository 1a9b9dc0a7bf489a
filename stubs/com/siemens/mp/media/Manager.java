/*
 * Stand-in for the Siemens phone API's media manager, which no registry serves. It opens the
 * named resource and hands it on to the host's MMAPI (javax.microedition.media.Manager).
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        InputStream in = Manager.class.getResourceAsStream(locator);
        if (in == null) {
            throw new IOException("Resource not found: " + locator);
        }
        String type = locator.endsWith(".mid") ? "audio/midi" : "audio/x-wav";
        return new Player(javax.microedition.media.Manager.createPlayer(in, type));
    }
}
