package engine.core.audio;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's music. Track n is the MIDI file /bin/sound/n.mid; one track plays at a time, and 0
 * is the menu music. soundEnabled and musicEnabled are the one pair of on/off flags that the
 * splash prompt, the options scene, the system menu and the pause all set and read; a track is
 * played only while music is on. A device without audio leaves the game silent: every media
 * error is printed and dropped.
 */
public final class SoundPlayer {
    public static boolean soundEnabled = true;
    public static boolean musicEnabled = true;
    private static Player player;
    private static int loadedId = -1;
    private static int currentId;

    /** Prepares the menu track so that the main menu starts it without delay. */
    public static void init() {
        load(0);
    }

    /**
     * Plays track id loop times, -1 for ever. The track loaded already goes on from where stop
     * left it; another one replaces it.
     */
    public static void play(int id, int loop) {
        currentId = id;
        if (!musicEnabled) return;
        try {
            if (loadedId != id) load(id);
            if (player == null) return;
            player.stop();
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
            System.out.println("sound " + id + ": " + e);
        }
    }

    /** Stops track id if it is the one loaded. */
    public static void stop(int id) {
        if (player == null || loadedId != id) return;
        try {
            player.stop();
        } catch (Exception e) {
            System.out.println("sound " + id + ": " + e);
        }
    }

    /** The track played last, which resuming plays again. */
    public static int current() {
        return currentId;
    }

    private static void load(int id) {
        if (player != null) player.close();
        player = null;
        loadedId = id;
        try {
            player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/bin/sound/" + id + ".mid"), "audio/midi");
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            System.out.println("sound " + id + ": " + e);
            player = null;
        }
    }
}
