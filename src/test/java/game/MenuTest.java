/*
 * All tests share one emulator session, which @BeforeClass opens once. Each test must end on entry
 * 0, because the next test's menu offsets count from there. The helpers wait for the header
 * animation after each move or back-out, since the menu ignores keys while it plays. Private
 * static widgets are read through reflection.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.core.audio.SoundPlayer;
import engine.core.ui.GridCell;
import engine.core.ui.TextBox;
import game.scene.AboutScreen;
import game.scene.HelpScreen;
import game.scene.OptionsScene;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, options, help and about; each test starts and ends on entry 0. */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.startToMenu();
    }

    /** Moves the selection by steps (right when positive) and waits out the header animation. */
    private static void move(int steps) throws Exception {
        // The sign of steps picks the direction and its size the count. Each step waits for the
        // header animation to end, or the next key would be lost.
        for (int i = 0; i < Math.abs(steps); i++) {
            Emu.key(steps > 0 ? Emu.RIGHT : Emu.LEFT);
            Emu.menuShown();
        }
    }

    /** Confirms the selected entry and checks the screen it opens. */
    private static void open(int screen) throws Exception {
        Emu.key(Emu.FIRE);
        // The extra 200 ms gives the opened screen time before the first key reaches it.
        Emu.waitScreen(screen, 3000);
        Thread.sleep(200);
    }

    /**
     * The right soft key leaves any of these screens for screen 2.
     */
    private static void back() throws Exception {
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(2, 3000);
        Emu.menuShown();
    }

    /** Backs out to the main menu and checks that confirming again opens the same screen. */
    private static void backReturnsToEntry(int screen) throws Exception {
        back();
        open(screen);
        back();
    }

    private static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target works here only because every field read is static.
        return f.get(null);
    }

    private static boolean shown(String item) throws Exception {
        return ((GridCell) field(OptionsScene.class, item)).visible;
    }

    @Test
    public void menuWrapsAtBothEndsAndOpensEntries() throws Exception {
        // One step left wraps to entry 6, which opens screen 8; one step right returns to entry 0,
        // which opens screen 16.
        move(-1);
        open(8);
        back();
        move(1);
        open(16);
        back();
    }

    @Test
    public void optionsGridTogglesHoldWhenReopened() throws Exception {
        move(3);
        open(21);
        // On the 2x2 grid this path visits cells 1, 3, 2, 0 and 1 again, and fire toggles each
        // one. Vibrate therefore ends off and sound ends on.
        int[] keys = {Emu.RIGHT, Emu.DOWN, Emu.LEFT, Emu.UP, Emu.RIGHT};
        for (int i = 0; i < keys.length; i++) {
            Emu.key(keys[i]);
            Emu.key(Emu.FIRE);
            switch (i) {
                case 0: assertFalse("cell 1: vibrate off", GameCanvas.vibrateEnabled); break;
                case 1: assertFalse("cell 3: sound off", SoundPlayer.soundEnabled || SoundPlayer.musicEnabled); break;
                case 2: assertTrue("cell 2: sound on", SoundPlayer.soundEnabled && SoundPlayer.musicEnabled); break;
                case 3: assertTrue("cell 0: vibrate on", GameCanvas.vibrateEnabled); break;
                default: assertFalse(GameCanvas.vibrateEnabled);
            }
        }
        back();
        // Reopening must show the kept choices, not the defaults.
        open(21);
        assertTrue(shown("vibrateOffItem") && !shown("vibrateOnItem") && shown("soundOnItem") && !shown("soundOffItem"));
        back();
        move(-3);
    }

    @Test
    public void helpPagesWithItsCounter() throws Exception {
        // With seven entries, three steps left from entry 0 land on entry 4.
        move(-3);
        open(9);
        TextBox text = (TextBox) field(HelpScreen.class, "mainText");
        TextBox counter = (TextBox) field(HelpScreen.class, "controlText");
        assertTrue(text.pageCount > 1);
        // The counter is 1-based while TextBox.page is 0-based, so down moves to page 1, which
        // shows as "2/n".
        assertEquals("1/" + text.pageCount, counter.getText());
        Emu.key(Emu.DOWN);
        assertEquals(1, text.page);
        assertEquals("2/" + text.pageCount, counter.getText());
        backReturnsToEntry(9);
        move(3);
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        // Two steps left from entry 0 land on entry 5, which opens screen 10.
        move(-2);
        open(10);
        TextBox text = (TextBox) field(AboutScreen.class, "menuBottom");
        assertTrue(text.getText().startsWith("游戏名称"));
        backReturnsToEntry(10);
        move(2);
    }
}
