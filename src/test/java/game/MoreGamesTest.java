package game;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** Main menu entry 2 asks the device to open the portal URL, and the MIDlet ends. */
public class MoreGamesTest {

    @Test
    public void entryTwoRequestsThePortalAndEnds() throws Exception {
        List<String> urls = Emu.watchUrls();
        Emu.startToMenu();
        Emu.key(Emu.RIGHT);
        Emu.menuShown();
        Emu.key(Emu.RIGHT);
        Emu.menuShown();
        Emu.key(Emu.FIRE);
        Emu.waitDestroyed();
        Thread.sleep(300);
        assertTrue(urls.toString(), urls.toString().contains(GameCanvas.gplusUrl));
    }
}
