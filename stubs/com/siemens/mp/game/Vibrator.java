/*
 * Plain stand-in for the Siemens phone's vibration motor, a device: it only counts how often the
 * motor was started and keeps whether it runs.
 */
package com.siemens.mp.game;

public class Vibrator {
    public static int triggerCount = 0;
    public static boolean running = false;

    public static void triggerVibrator(int duration) {
        triggerCount++;
        running = true;
    }

    public static void stopVibrator() {
        running = false;
    }
}
