/*
 * Runs the main menu. enter loads UI groups 14 and 16, opens overlay 15, starts music track 0 when
 * sound is on and builds three menus; leave undoes each of these. update moves a wrapping
 * selection or acts on it. Moving the selection replays the header's animation 4, hides the left
 * and item menus and sets submenuOpen, and later updates only wait for that animation to end
 * before showing them again. The menus and background are static and exist only between enter and
 * leave.
 */
package game.scene;

import game.CMIDlet;
import game.GameCanvas;
import game.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**主菜单场景 */
public final class MainMenuScene implements Screen
{
    
    // 选择项
    private int selectedIndex;
    
    /** 背景图 */
    private static Image backgroundImage;
    
    // 菜单
    private static engine.core.ui.Menu headerMenu;
    private static engine.core.ui.Menu leftMenu;
    private static engine.core.ui.Menu itemMenu;
    /**
     * Set in enter and after each move; while it is true, update does nothing but poll the header
     * animation.
     */
    private boolean submenuOpen;
    
    
    @Override
    public final void update()
    {
        // While the header's animation 4 plays, all input is ignored. The left and item menus stay
        // hidden until hasEnded(4) reports that the animation has finished.
        if (this.submenuOpen)
        {
            // 等待顶菜单动画播放完毕后再显示其余菜单
            if (headerMenu.image.hasEnded(4))
            {
                this.submenuOpen = false;
                MainMenuScene.leftMenu.visible = true;
                MainMenuScene.itemMenu.visible = true;
            }
            return;
        }

        if (game.input.KeyState.isPressed(4))
        {
            // Key 4 steps back with wraparound: from 0 it lands on the last entry of
            // MenuTable.items.
            this.selectedIndex = this.selectedIndex - 1;
            if (this.selectedIndex < 0)
                this.selectedIndex = game.consts.MenuTable.items.length - 1;
            headerMenu.image.play(4);
            headerMenu.setSelected(0);
            this.submenuOpen = true;
            MainMenuScene.leftMenu.visible = false;
            MainMenuScene.itemMenu.visible = false;
            // The item menu is given the new selection while it is hidden, so it shows the right
            // entry when it reappears.
            MainMenuScene.itemMenu.setSelected(this.selectedIndex);
            return;
        }

        if (game.input.KeyState.isPressed(8))
        {
            // Key 8 steps forward and wraps to 0 past the last entry; with 7 entries, for example,
            // 6 becomes 7, which is then reset to 0.
            this.selectedIndex++;
            if (this.selectedIndex >= game.consts.MenuTable.items.length)
                this.selectedIndex = 0;
            headerMenu.image.play(4);
            headerMenu.setSelected(0);
            this.submenuOpen = true;
            MainMenuScene.leftMenu.visible = false;
            MainMenuScene.itemMenu.visible = false;
            MainMenuScene.itemMenu.setSelected(this.selectedIndex);
            return;
        }

        // Only selections 0 to 6 have an action. Any other value of selectedIndex passes through the
        // switch with no effect.
        if (game.input.KeyState.isPressed(20480))
        {
            // 选项
            switch (this.selectedIndex)
            {
                case 0:
                    GameCanvas.setScreen(16);
                    break;
                case 1:
                    GameCanvas.setScreen(15);
                    break;
                case 2:
                    // 打开网址
                    GameCanvas.openUrl(CMIDlet.instance, GameCanvas.gplusUrl);
                    break;
                case 3:
                    GameCanvas.setScreen(21);
                    break;
                case 4:
                    GameCanvas.setScreen(9);
                    break;
                case 5:
                    GameCanvas.setScreen(10);
                    break;
                case 6:
                    GameCanvas.setScreen(8);
                    break;
            }
        }
    }

    /**
     * Releases everything enter created or opened. The menus are nulled, so update and render must
     * not run again before the next enter.
     */
    public final void leave()
    {
        headerMenu.dispose();
        headerMenu = null;
        leftMenu.dispose();
        leftMenu = null;
        itemMenu.dispose();
        itemMenu = null;
        engine.core.audio.SoundPlayer.stop(0);
        engine.core.ui.OverlayLayer.close(15);
        backgroundImage = null;
        engine.core.ui.UIResources.unloadGroups(new int[] { 14, 16 });
    }

    public final void enter()
    {
        engine.core.ui.UIResources.loadGroups(new int[] { 14, 16 });
        engine.core.ui.OverlayLayer.open(1, 15);
        
        // Kept across visits only while it is non-null; leave clears it, so each enter reloads the
        // image.
        if (backgroundImage == null)
            backgroundImage = GameUtil.loadImage("mainMenu");
        this.selectedIndex = 0;
        // 顶菜单
        headerMenu = new engine.core.ui.Menu(13, 1);
        headerMenu.setStyle(8);
        // Starts in the waiting state, so the left and item menus appear only once the header
        // reports that animation 4 has ended.
        this.submenuOpen = true;
        // 左侧菜单
        leftMenu = new engine.core.ui.Menu(13, 2);
        leftMenu.visible = false;
        // 子菜单
        itemMenu = new engine.core.ui.Menu(13, 3);
        itemMenu.visible = false;
        itemMenu.setStyle(1);
        itemMenu.setSelected(this.selectedIndex);
        // 背景音乐
        if(engine.core.audio.SoundPlayer.soundEnabled)
        	engine.core.audio.SoundPlayer.play(0,-1);
        // 按键记录
        game.input.KeyState.reset();
        // Overlay 5 is closed here, while overlay 15, opened above, stays open until leave.
        engine.core.ui.OverlayLayer.close(5);

    }
    
    public final void render(Graphics g)
    {
        GameCanvas.clearScreen(g, 0);
        // The image is centred at (160, 120), the middle of the 320 by 240 area that OptionsScene
        // fills.
        g.drawImage(backgroundImage, 160, 120, Graphics.VCENTER | Graphics.HCENTER);
        headerMenu.paint(g);
        leftMenu.paint(g);
        itemMenu.paint(g);
        // Drawn last so the overlay sits above the menus.
        engine.core.ui.OverlayLayer.draw(g);
    }

    /**
     * Lets another screen choose the entry after switching back here; OptionsScene passes 3 when
     * it returns to screen 2. It does not replay the header animation.
     */
    public final void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
        itemMenu.setSelected(this.selectedIndex);
    }
}
