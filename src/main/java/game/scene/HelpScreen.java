/*
 * Shows the controls help as a paged text box with a page counter in a second box. Every update
 * lets the main text turn pages and rewrites the counter only when a turn happened. Key 8192
 * returns to the previous screen. Widgets are built in enter and disposed in leave.
 */
package game.scene;

import engine.core.ui.Menu;
import engine.core.ui.TextBox;

import game.GameCanvas;
import game.GameUtil;
import game.input.KeyState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen implements Screen {
    private static Menu mainMenu;
    private static TextBox mainText;
    private static Menu controlMenu;
    private static TextBox controlText;
    private static Image background;

    public final void enter() {
        background = GameUtil.loadImage("mainMenu");
        mainMenu = new Menu(11, 1);
        mainText = new TextBox(11, 2);
        mainText.setMultiline(true);
        mainText.setText("菜单操作:|左软键（5键或中间键）：确定|右软键：返回|方向键：移动选项|游戏操作:|方向键上下左右（2、8、4、6键）控制主角移动;|双击方向键上下左右（2、8、4、6键）控制主角快速移动;|中间键(5键)攻击;|1、3、7、9键：主角技能|主角怒气值满时0键触发怒气技能|左软键调出系统菜单，右软键调出任务菜单。");
        mainText.scrollTo(0);
        controlMenu = new Menu(11, 3);
        controlText = new TextBox(11, 4);
        // page is zero-based, so the first of three pages reads "1/3".
        controlText.setText(new StringBuffer().append(mainText.page + 1).append("/").append(mainText.pageCount).toString());
        controlText.scrollTo(0);
    }

    public final void leave() {
        mainMenu.dispose();
        mainMenu = null;
        mainText.dispose();
        mainText = null;
        controlMenu.dispose();
        controlMenu = null;
        controlText.dispose();
        controlText = null;
        background = null;
    }

    public final void update() {
        if (KeyState.isPressed(8192)) {
            GameCanvas.setScreen(GameCanvas.lastScreenId);
            if (GameCanvas.screenId == 2) {
                MainMenuScene menu = (MainMenuScene) GameCanvas.currentScreen;
                // Index 4 is where the main menu cursor is placed on return.
                menu.setSelectedIndex(4);
            }
        }
        // 翻页后刷新页码显示
        if (mainText != null && mainText.turnPage()) {
            // The counter is scrolled back to its start before its text changes, so the new page
            // number is what is visible.
            controlText.scrollTo(0);
            controlText.setText(new StringBuffer().append(mainText.page + 1).append("/").append(mainText.pageCount).toString());
        }
    }

    public final void render(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        g.drawImage(background, 160, 120, 3);
        GameUtil.fillRect(g, 0, 0, 320, 240, -1442840576);
        mainMenu.paint(g);
        mainText.paint(g);
        controlMenu.paint(g);
        controlText.paint(g);
    }
}
