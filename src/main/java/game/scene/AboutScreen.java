/*
 * Shows the about page: a menu frame and a multiline credits text box drawn over the dimmed main
 * menu background. enter builds the widgets and leave disposes them. update returns to the
 * previous screen when key 8192 is pressed.
 */
package game.scene;

import engine.core.ui.Menu;
import engine.core.ui.TextBox;

import game.GameCanvas;
import game.GameUtil;
import game.input.KeyState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen implements Screen {
    private static Image background;
    private static Menu menuTop;
    private static TextBox menuBottom;

    public final void enter() {
        background = GameUtil.loadImage("mainMenu");
        menuTop = new Menu(12, 1);
        menuBottom = new TextBox(12, 2);
        menuBottom.setMultiline(true);
        menuBottom.setText("游戏名称：三国情缘之红尘旧梦|内容提供：青石互动工作室|远帆数码工作室|客服电话：4000000000|客服邮箱：support@mail.example");
        menuBottom.scrollTo(0);
    }

    public final void leave() {
        menuTop.dispose();
        menuTop = null;
        menuBottom.dispose();
        menuBottom = null;
        background = null;
    }

    public final void update() {
        if (KeyState.isPressed(8192)) {
            GameCanvas.setScreen(GameCanvas.lastScreenId);
            // Returning to the main menu puts its cursor on index 5; Help and Start use indices 4
            // and 6 the same way.
            if (GameCanvas.screenId == 2) {
                MainMenuScene menu = (MainMenuScene) GameCanvas.currentScreen;
                menu.setSelectedIndex(5);
            }
        }
    }

    public final void render(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        // Anchor 3 is HCENTER | VCENTER, so the image is centred on the 320×240 screen before the
        // dimming fill covers it.
        g.drawImage(background, 160, 120, 3);
        GameUtil.fillRect(g, 0, 0, 320, 240, -1442840576);
        menuTop.paint(g);
        menuBottom.paint(g);
    }
}
