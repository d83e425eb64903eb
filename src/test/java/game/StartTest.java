/*
 * Starts the MIDlet in MicroEmulator, checks that the splash becomes the first screen, and checks
 * that the MIDlet's canvas is the GameCanvas instance.
 */
package game;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** MicroEmulator starts the MIDlet and the promo splash becomes the current screen. */
public class StartTest {

    @Test
    public void startShowsPromoSplash() throws Exception {
        Emu.start();
        Displayable current = null;
        // Polls up to 100 × 50 ms = 5 s. Before the MIDlet exists, instance is null and current
        // stays null.
        for (int i = 0; i < 100 && !(current instanceof SplashCanvas); i++) {
            Thread.sleep(50);
            current = CMIDlet.instance == null ? null : Display.getDisplay(CMIDlet.instance).getCurrent();
        }
        assertTrue("current screen: " + current, current instanceof SplashCanvas);
        assertTrue(CMIDlet.canvas != null && GameCanvas.instance == CMIDlet.canvas);
    }
}
