/*
 * Stand-in for the Siemens phone API's player, which no registry serves. Each call is handed on
 * to the host's MMAPI player that it wraps.
 */
package com.siemens.mp.media;

import javax.microedition.media.MediaException;

import com.siemens.mp.media.control.VolumeControl;

public class Player {
    public static final int STARTED = javax.microedition.media.Player.STARTED;

    private final javax.microedition.media.Player player;

    Player(javax.microedition.media.Player player) {
        this.player = player;
    }

    public void realize() throws MediaException {
        player.realize();
    }

    public void prefetch() throws MediaException {
        player.prefetch();
    }

    public void setLoopCount(int count) {
        player.setLoopCount(count);
    }

    /** Only "VolumeControl" is asked for; it wraps the host's volume control. */
    public Object getControl(String type) {
        return new VolumeControl((javax.microedition.media.control.VolumeControl) player.getControl(type));
    }

    public void start() throws MediaException {
        player.start();
    }

    public void stop() throws MediaException {
        player.stop();
    }

    public void close() {
        player.close();
    }

    public int getState() {
        return player.getState();
    }
}
