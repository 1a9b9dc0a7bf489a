/*
 * Starts and stops the single current sound player and the vibrator, following the sound and
 * vibration settings. Player changes go through synchronized static methods that share current, so
 * starting another player stops the one playing, and stopAll halts both sound and vibration.
 */
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.media.Player;

public final class SoundManager {
    private static boolean disabled = false;
    private static Player current = null;

    private SoundManager() {
    }

    public final static synchronized void stopAll() {
        // The player is stopped only while it is started. The vibrator is stopped in every case.
        if ((current != null) && (current.getState() == Player.STARTED)) {
            try {
                current.stop();
            } catch (Exception ex) {
            }
        }
        Vibrator.stopVibrator();
    }

    public final static synchronized void silence() {
        stopAll();
    }

    /**
     * Passing the player that is already started does nothing, so playIntro can be called
     * repeatedly without restarting the sound. Errors from stop or start are ignored.
     */
    private final static synchronized void play(Player player) {
        if (!SettingsStore.isSoundEnabled() || disabled) {
            return;
        }
        try {
            if ((current != null) && (current.getState() == Player.STARTED)) {
                if (current.equals(player)) {
                    return;
                }
                current.stop();
            }
            current = player;
            current.start();
        } catch (Exception ex) {
        }
    }

    public final static void playIntro() {
        SoundManager.play(ResourceLoader.getPlayer(0));
    }

    public final static void vibrate() {
        if (!SettingsStore.isVibraEnabled() || disabled) {
            return;
        }
        Vibrator.triggerVibrator(300);
    }
}
