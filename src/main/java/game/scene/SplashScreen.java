/*
 * Shows the logo centred, and on the 21st update switches to screen 22.
 */
package game.scene;

import game.GameCanvas;
import game.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {
    private static Image logo;
    private static int frameCount;

    public final void enter() {
        frameCount = 0;
        logo = GameUtil.loadImage("gplus/gameLogo");
    }

    public final void leave() {
        logo = null;
    }

    public final void update() {
        // Because of the pre-increment, the switch happens on the 21st call; enter resets the
        // count for the next visit.
        if (++frameCount > 20) {
            GameCanvas.setScreen(22);
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.drawImage(logo, 160, 120, 3);
    }
}
