package game.scene;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for a game screen: setup in enter, per-tick update and render, teardown in leave.
 */
public interface Screen {
    void enter();

    void update();

    void render(Graphics g);

    void leave();
}
