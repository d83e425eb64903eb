package game;

import static org.junit.Assert.assertEquals;

import game.input.KeyState;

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
        for (int i = 0; i < 500 && (CMIDlet.instance == null || GameCanvas.instance == null
                || MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * A press held about 200 ms. A busy machine may stall the game loop for longer than that, so
     * the release waits (up to a second) until a frame has seen the press, and the next key until
     * a frame has seen the release.
     */
    public static void key(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int mask = KeyState.toMask(code);
        long start = System.currentTimeMillis();
        display.keyPressed(code);
        for (int i = 0; i < 100 && !KeyState.isHeld(mask); i++) Thread.sleep(10);
        Thread.sleep(Math.max(0, 200 - (System.currentTimeMillis() - start)));
        display.keyReleased(code);
        for (int i = 0; i < 100 && KeyState.isHeld(mask); i++) Thread.sleep(10);
        Thread.sleep(150);
    }

    /** A press held for one frame only, so a held-key repeat (a quantity picker's) adds no step. */
    public static void tap(int code) throws InterruptedException {
        press(code);
        Thread.sleep(300);
    }

    /**
     * Presses a device key until a frame has seen it and releases it until a frame has seen that,
     * so two in a row make a double tap however many frames a second the machine runs.
     */
    public static void press(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int mask = KeyState.toMask(code);
        display.keyPressed(code);
        for (int i = 0; i < 1000 && !KeyState.isHeld(mask); i++) Thread.sleep(2);
        display.keyReleased(code);
        for (int i = 0; i < 1000 && KeyState.isHeld(mask); i++) Thread.sleep(2);
    }

    /** Waits up to 3 s for a frame of the game to make c true. */
    public static boolean waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 150 && !c.getAsBoolean(); i++) Thread.sleep(20);
        return c.getAsBoolean();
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
        // The prompt shows after the promo canvas is current; a busy machine may lose an early key.
        for (int i = 0; i < 1000 && !(javax.microedition.lcdui.Display.getDisplay(CMIDlet.instance).getCurrent() instanceof SplashCanvas); i++) {
            Thread.sleep(20);
        }
        for (int tries = 0; tries < 10 && GameCanvas.screenId != 17; tries++) {
            Thread.sleep(500);
            key(sound ? SOFT_LEFT : SOFT_RIGHT);
        }
        waitScreen(17, 15000);
        for (int i = 0; i < 250 && javax.microedition.lcdui.Display.getDisplay(CMIDlet.instance).getCurrent() != GameCanvas.instance; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }

    /** Collects the URLs that platformRequest hands to the device, as MicroEmulator reports them. */
    public static java.util.List<String> watchUrls() {
        final java.util.List<String> texts = new java.util.Vector<String>();
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Waits until the MIDlet has ended and the emulator's launcher has taken its place. */
    public static void waitDestroyed() throws InterruptedException {
        for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() == CMIDlet.instance; i++) {
            Thread.sleep(20);
        }
        org.junit.Assert.assertNotSame("MIDlet ended", CMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }

    /** From the main menu into a new game: entry 0, the first slot (confirming an overwrite), the world. */
    public static void newGame() throws InterruptedException {
        waitScreen(2, 5000);
        for (int i = 0; i < 20 && GameCanvas.screenId != 16; i++) key(FIRE);
        waitScreen(16, 3000);
        Thread.sleep(300);
        // the slot, and the overwrite confirmation when the slot holds a save
        for (int i = 0; i < 4 && GameCanvas.screenId == 16; i++) key(FIRE);
        waitScreen(4, 20000);
        Thread.sleep(300);
    }

    /** Starts the game, skips the story and waits for the main menu. */
    public static void startToMenu() throws InterruptedException {
        startToStory(false);
        for (int tries = 0; tries < 5 && GameCanvas.screenId == 17; tries++) {
            key(FIRE);
        }
        waitScreen(2, 20000);
        menuShown();
    }

    /**
     * Waits until the main menu's header animation has ended and the entries show again: until
     * then the menu ignores keys, and a busy machine plays the animation slower.
     */
    public static void menuShown() throws InterruptedException {
        try {
            java.lang.reflect.Field entries = game.scene.MainMenuScene.class.getDeclaredField("itemMenu");
            entries.setAccessible(true);
            for (int i = 0; i < 250; i++) {
                Object menu = entries.get(null);
                if (menu != null && ((engine.core.ui.GridCell) menu).visible) break;
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Thread.sleep(200);
    }
}
