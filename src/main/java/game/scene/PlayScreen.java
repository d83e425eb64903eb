/*
 * Hosts a ScreenManager view drawn over either the title image, when arriving from screen 2, or a
 * 320×240 snapshot of the game frame. The snapshot is rendered with Resources.sheets swapped in,
 * in enter and again in render whenever needsRedraw is set. gameView and titleImage are static and
 * are dropped in leave, so the next constructor creates a new manager.
 */
package game.scene;

import engine.core.gfx.SpriteSheet;
import engine.core.gfx.anim.AnimationData;

import game.GameCanvas;
import game.GameUtil;
import game.input.KeyState;
import game.data.Resources;
import game.geometry.ScreenManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen implements Screen {
    private static Image titleImage;
    public static ScreenManager gameView;
    private int viewScreenId = 0;
    private static Image frameImage;
    /**
     * render clears this flag after a single redraw, so each request produces one new snapshot.
     */
    public static boolean needsRedraw;

    public PlayScreen(int viewScreenId) {
        if (gameView == null) {
            gameView = new ScreenManager();
        }

        this.viewScreenId = viewScreenId;
        // The title image is needed only when the previous screen was 2, which is the same test
        // render uses.
        if (GameCanvas.lastScreenId == 2 && titleImage == null) {
            titleImage = GameUtil.loadImage("mainMenu");
        }
    }

    public final void enter() {
        gameView.switchScreen(viewScreenId);
        if (GameCanvas.lastScreenId != 2) {
            if (frameImage == null) {
                frameImage = Image.createImage(320, 240);
            }

            Graphics g = frameImage.getGraphics();
            // AnimationData.sheets is swapped to the stage sheets only for this render and then
            // restored, so the sheets in use before stay active afterwards.
            SpriteSheet[] prevSheets = AnimationData.sheets;
            AnimationData.sheets = Resources.sheets;
            GameCanvas.renderFrame(g);
            AnimationData.sheets = prevSheets;
        }
    }

    public final void leave() {
        gameView.closeScreen();
        titleImage = null;
        gameView = null;
    }

    public final void update() {
        gameView.updateScreen();
    }

    public final void render(Graphics g) {
        if (GameCanvas.lastScreenId == 2) {
            g.drawImage(titleImage, 160, 120, 3);
        } else {
            if (needsRedraw) {
                needsRedraw = false;
                GameCanvas.updateEffects();
                if (frameImage == null) {
                    frameImage = Image.createImage(320, 240);
                }

                Graphics bg = frameImage.getGraphics();
                SpriteSheet[] prevSheets = AnimationData.sheets;
                AnimationData.sheets = Resources.sheets;
                GameCanvas.renderFrame(bg);
                AnimationData.sheets = prevSheets;
            }

            // Anchor 20 is TOP | LEFT, placing the full-screen snapshot at the origin.
            g.drawImage(frameImage, 0, 0, 20);
        }

        gameView.renderScreen(g);
        // The caption is shown only while viewScreenId is below 102.
        if (viewScreenId < 102) {
            GameUtil.drawAlpha(g, KeyState.indicator, 160, 45, 1056964608);
        }
    }
}
