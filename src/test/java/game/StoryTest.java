/*
 * Runs one MIDlet through the sound prompt and the intro story, then pauses and resumes it on the
 * main menu. b needs the menu that a leaves behind, so the tests run in name order.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.core.audio.SoundPlayer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.junit.runners.MethodSorters;

/**
 * The intro story after a yes on the sound prompt, then pause and resume on the main menu that
 * follows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    @Test
    public void a_yesTurnsSoundOnAndTheStoryPagesUntilFiveSkips() throws Exception {
        Emu.startToStory(true);
        assertTrue("yes turns both flags on", SoundPlayer.soundEnabled && SoundPlayer.musicEnabled);
        String first = GameUtil.currentText;
        // Waits up to 400 × 50 ms = 20 s for the first page to turn without any key.
        for (int i = 0; i < 400 && GameUtil.pageIndex == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("the first page ended by itself", 1, GameUtil.pageIndex);
        assertTrue(GameUtil.currentText.startsWith("我") && !first.equals(GameUtil.currentText));
        assertEquals(17, GameCanvas.screenId);
        // Key 5 skips the rest of the story. The menu (screen 2) may take up to 20 s to appear,
        // and the page index is back at 0 by then.
        Emu.key('5');
        Emu.waitScreen(2, 20000);
        assertEquals(0, GameUtil.pageIndex);
    }

    @Test
    public void b_hidingPausesAndOnlyFiveResumesTheMusic() throws Exception {
        Thread.sleep(1000);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameCanvas.paused);
        // startApp alone does not resume: RIGHT and SOFT_LEFT are ignored while paused, and only
        // key 5 clears paused and restarts track 0.
        MIDletBridge.getMIDletAccess().startApp();
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.SOFT_LEFT);
        assertTrue("only 5 resumes", GameCanvas.paused);
        assertEquals("menu keys wait", 2, GameCanvas.screenId);
        Emu.key('5');
        assertFalse(GameCanvas.paused);
        assertEquals("the menu track plays again", 0, SoundPlayer.current());
    }
}
