/*
 * Shows a menu over the dimmed main menu image. Key 20480 sets GameCanvas.useFallbackSplash and
 * stays on this screen. Otherwise key 8192 returns to the previous screen, and if that is the main
 * menu its cursor is put on index 6.
 */
package game.scene;

import engine.core.ui.Menu;

import game.GameCanvas;
import game.GameUtil;
import game.input.KeyState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScreen implements Screen {
    private static Image background;
    private static Menu menu;

    public final void enter() {
        background = GameUtil.loadImage("mainMenu");
        menu = new Menu(15, 1);
        KeyState.reset();
    }

    public final void leave() {
        menu.dispose();
        menu = null;
        background = null;
    }

    public final void update() {
        // This check comes first, so when both key tests pass only the flag is set and the screen
        // stays.
        if (KeyState.isPressed(20480)) {
            GameCanvas.useFallbackSplash = true;
        } else {
            if (KeyState.isPressed(8192)) {
                GameCanvas.setScreen(GameCanvas.lastScreenId);
                if (GameCanvas.screenId == 2) {
                    MainMenuScene menu = (MainMenuScene) GameCanvas.currentScreen;
                    menu.setSelectedIndex(6);
                }
            }
        }
    }

    public final void render(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        g.drawImage(background, 160, 120, 3);
        // The translucent fill dims the background so the menu drawn next stands out.
        GameUtil.fillRect(g, 0, 0, 320, 240, -1442840576);
        menu.paint(g);
    }
}
