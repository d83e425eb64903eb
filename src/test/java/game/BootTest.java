/*
 * Starts a fresh emulated game, answers no on the sound prompt, then presses fire on the story. It
 * checks that screen 2 (the main menu) comes up within 20 s, that the boot loading has run, and
 * that the menu table holds seven entries.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.core.audio.SoundPlayer;
import game.consts.MenuTable;

import org.junit.Test;

/** The promo's sound prompt, the intro story, the boot loading and the main menu. */
public class BootTest {

    @Test
    public void promoStoryAndLoadingReachTheMenu() throws Exception {
        Emu.startToStory(false);
        assertFalse("no on the prompt turns sound off", SoundPlayer.soundEnabled);
        assertFalse(GameCanvas.showSplash);
        assertEquals(0, game.GameUtil.pageIndex);
        // Fire leaves the story; the wait is long because a busy machine runs the boot loading
        // slower.
        Emu.key(Emu.FIRE);
        Emu.waitScreen(2, 20000);
        assertFalse("boot loading ran once", GameCanvas.firstLaunch);
        assertTrue(GameCanvas.textRenderer != null);
        assertEquals(7, MenuTable.items.length);
    }
}
