/*
 * Listens for platformRequest messages before starting, then walks from entry 0 to exit, confirms
 * it, and checks that only the 5 key opens the portal URL and ends the MIDlet.
 */
package game;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Exit (entry 6) opens StartScreen; its confirm shows the more-games page, whose 5 opens the URL and quits. */
public class ExitPageTest {

    @Test
    public void exitPageOpensThePortalAndEnds() throws Exception {
        List<String> urls = Emu.watchUrls();
        Emu.startToMenu();
        // Left from entry 0 wraps to the last entry, 6.
        Emu.key(Emu.LEFT);
        Emu.menuShown();
        Emu.key(Emu.FIRE);
        Emu.waitScreen(8, 3000);
        Emu.key(Emu.FIRE);
        assertTrue("more-games page", GameCanvas.useFallbackSplash);
        Emu.key(Emu.DOWN);
        assertTrue("other keys stay on the page", CMIDlet.canvas != null && urls.isEmpty());
        // MIDP's key code for the 5 key is the character code of '5'.
        Emu.key('5');
        Emu.waitDestroyed();
        Thread.sleep(300);
        assertTrue(urls.toString(), urls.toString().contains(GameCanvas.gplusUrl));
    }
}
