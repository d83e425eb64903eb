package game;

import static org.junit.Assert.assertEquals;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet the way MicroEmulator does (headless, one MIDlet per test JVM)
 * and sends device key codes through the emulator's display, as the keypad does.
 */
public final class Emu {

    /** Device codes as MicroEmulator sends them. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Emu() {
    }

    public static void start() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "game.CMIDlet"});
        for (int i = 0; i < 200 && (CMIDlet.instance == null || GameCanvas.instance == null); i++) {
            Thread.sleep(20);
        }
    }

    public static void key(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(200);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    /** Waits up to timeoutMs for GameCanvas.screenId to become id, and checks it did. */
    public static void waitScreen(int id, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameCanvas.screenId != id && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("screen id", id, GameCanvas.screenId);
    }

    /** Starts the game and answers the promo's sound prompt (yes on the left soft key). */
    public static void startToStory(boolean sound) throws InterruptedException {
        start();
        Thread.sleep(1800);
        key(sound ? SOFT_LEFT : SOFT_RIGHT);
        waitScreen(17, 15000);
    }

    /** Starts the game, skips the story and waits for the main menu. */
    public static void startToMenu() throws InterruptedException {
        startToStory(false);
        Thread.sleep(300);
        key(FIRE);
        waitScreen(2, 20000);
        Thread.sleep(500);
    }
}
