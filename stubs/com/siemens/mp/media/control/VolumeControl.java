/*
 * Stand-in for the Siemens phone API's volume control, which no registry serves. It hands on to
 * the host's MMAPI volume control, where the player has one.
 */
package com.siemens.mp.media.control;

public class VolumeControl {
    private final javax.microedition.media.control.VolumeControl control;

    public VolumeControl(javax.microedition.media.control.VolumeControl control) {
        this.control = control;
    }

    public int setLevel(int level) {
        return control != null ? control.setLevel(level) : level;
    }
}
