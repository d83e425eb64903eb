/*
 * Shows the sound and vibration settings as a 2 by 2 grid: cells 0 and 1 are vibration on and off,
 * and cells 2 and 3 are sound on and off. enter builds the selector and four indicator menus and
 * makes one item of each on/off pair visible from the current global settings. update moves the
 * cursor, applies the chosen cell to both the globals and this scene's copies, and returns to the
 * previous screen on key 8192. leave disposes the menus, so the static menu fields are valid only
 * between enter and leave.
 */
package game.scene;

import game.GameCanvas;
import game.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**游戏设置场景 */
public final class OptionsScene implements Screen
{
    
    /**背景图 */
    private Image backgroundImage;
    /**
     * Copies of the global settings, taken in enter and kept in step on each change; the scene
     * reads them only in enter.
     */
    private boolean soundEnabled;
    private boolean vibrateEnabled;
    
    /** 当前选择项 */
    private int cursorIndex;
    
    private static engine.core.ui.Menu selectorMenu;
    private static engine.core.ui.Menu soundOnItem;
    private static engine.core.ui.Menu soundOffItem;
    private static engine.core.ui.Menu vibrateOnItem;
    private static engine.core.ui.Menu vibrateOffItem;

    
    @Override
    public final void update()
    {
        // 光标在 2x2 的选项格中移动
        if (game.input.KeyState.isPressed(4) || game.input.KeyState.isPressed(8))
        {
            // Keys 4 and 8 both flip the column, swapping 0 with 1 and 2 with 3 in a grid laid out
            // as 0 1 over 2 3.
            if (this.cursorIndex == 0)
                this.cursorIndex = 1;
            else if (this.cursorIndex == 1)
                this.cursorIndex = 0;
            else if (this.cursorIndex == 2)
                this.cursorIndex = 3;
            else if (this.cursorIndex == 3)
                this.cursorIndex = 2;
            selectorMenu.setSelected(this.cursorIndex);
        }
        else if (game.input.KeyState.isPressed(1) || game.input.KeyState.isPressed(2))
        {
            // Keys 1 and 2 both flip the row, swapping 0 with 2 and 1 with 3; any other cursor
            // value is left unchanged.
            if (this.cursorIndex == 0)
                this.cursorIndex = 2;
            else if (this.cursorIndex == 2)
                this.cursorIndex = 0;
            else if (this.cursorIndex == 1)
                this.cursorIndex = 3;
            else if (this.cursorIndex == 3)
                this.cursorIndex = 1;
            selectorMenu.setSelected(this.cursorIndex);
        }
        // This check is separate from the movement above, so a confirm pressed in the same frame
        // as a move applies to the new cell.
        if (game.input.KeyState.isPressed(20480))
        {
            if (this.cursorIndex == 2)
            {
                // Each on/off pair keeps exactly one item visible: the chosen one is shown and
                // reset to its first entry, and its partner is hidden.
                soundOnItem.setSelected(0);
                soundOnItem.visible = true;
                soundOffItem.visible = false;
                // Turning sound on sets both flags but starts no track; music is replayed only on
                // the path that returns to screen 2.
                engine.core.audio.SoundPlayer.musicEnabled = true;
                engine.core.audio.SoundPlayer.soundEnabled = true;
                this.soundEnabled = true;
            }
            else if (this.cursorIndex == 3)
            {
                soundOffItem.setSelected(0);
                soundOffItem.visible = true;
                soundOnItem.visible = false;
                engine.core.audio.SoundPlayer.musicEnabled = false;
                engine.core.audio.SoundPlayer.soundEnabled = false;
                this.soundEnabled = false;
                // Stops the track reported as current, so silence takes effect at once.
                engine.core.audio.SoundPlayer.stop(engine.core.audio.SoundPlayer.current());
            }
            else if (this.cursorIndex == 0)
            {
                vibrateOnItem.setSelected(0);
                vibrateOnItem.visible = true;
                vibrateOffItem.visible = false;
                // The vibrate choice is kept in GameCanvas.vibrateEnabled, and enter reads it back
                // from there.
                GameCanvas.vibrateEnabled = true;
                this.vibrateEnabled = true;
            }
            else if (this.cursorIndex == 1)
            {
                vibrateOffItem.setSelected(0);
                vibrateOffItem.visible = true;
                vibrateOnItem.visible = false;
                GameCanvas.vibrateEnabled = false;
                this.vibrateEnabled = false;
            }
        }
        else if (game.input.KeyState.isPressed(8192))
        {
            // Returns to whichever screen was shown before. The check below reads screenId after
            // the switch, so it relies on setScreen having updated screenId and currentScreen
            // before it returns.
            GameCanvas.setScreen(GameCanvas.lastScreenId);
            // When the previous screen was 2, the current screen is cast to MainMenuScene and its
            // cursor is put on entry 3. The current track is then replayed with -1, as
            // MainMenuScene.enter passes.
            if (GameCanvas.screenId == 2)
            {
                ((MainMenuScene)GameCanvas.currentScreen).setSelectedIndex(3);
                engine.core.audio.SoundPlayer.play(engine.core.audio.SoundPlayer.current(),-1);
            }
        }
    }
    
    public final void leave()
    {
        // Every menu built in enter is disposed and nulled, and the background is dropped, so the
        // scene must be entered again before it is used.
        selectorMenu.dispose();
        selectorMenu = null;
        soundOnItem.dispose();
        soundOnItem = null;
        soundOffItem.dispose();
        soundOffItem = null;
        vibrateOnItem.dispose();
        vibrateOnItem = null;
        vibrateOffItem.dispose();
        vibrateOffItem = null;
        this.backgroundImage = null;
    }

    public final void enter()
    {
        // Loaded fresh on every enter and dropped in leave; unlike MainMenuScene, no copy is kept
        // between visits.
        this.backgroundImage = GameUtil.loadImage("mainMenu");
        this.cursorIndex = 0;
        selectorMenu = new engine.core.ui.Menu(14, 1);
        selectorMenu.setStyle(1);
        selectorMenu.setSelected(this.cursorIndex);
        soundOnItem = new engine.core.ui.Menu(14,4);
        soundOffItem = new engine.core.ui.Menu(14,5);
        vibrateOnItem = new engine.core.ui.Menu(14,2);
        vibrateOffItem = new engine.core.ui.Menu(14,3);
        soundOnItem.visible = false;
        soundOnItem.setStyle(8);
        soundOffItem.visible = false;
        soundOffItem.setStyle(8);
        vibrateOnItem.visible = false;
        vibrateOnItem.setStyle(8);
        vibrateOffItem.visible = false;
        vibrateOffItem.setStyle(8);
        // The scene starts from the global flags, so changes made elsewhere show up on the next
        // visit.
        this.soundEnabled = engine.core.audio.SoundPlayer.soundEnabled;
        this.vibrateEnabled = GameCanvas.vibrateEnabled;
        if (this.soundEnabled)
        	soundOnItem.visible = true;
        else
        	soundOffItem.visible = true;
        if(this.vibrateEnabled)
        	vibrateOnItem.visible = true;
        else
        	vibrateOffItem.visible = true;
    }

    public final void render(Graphics g)
    {
        GameCanvas.clearScreen(g,0);
        g.drawImage(this.backgroundImage, 160, 120, Graphics.VCENTER | Graphics.HCENTER);
        // Covers the whole 320 by 240 area after the background image, so the menus are drawn
        // above both.
        GameUtil.fillRect(g, 0, 0, 320, 240, 0xAA000000);
        selectorMenu.paint(g);
        soundOnItem.paint(g);
        soundOffItem.paint(g);
        vibrateOnItem.paint(g);
        vibrateOffItem.paint(g);
    }
}
