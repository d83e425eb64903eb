/*
 * Plays a three-page intro. enter loads UI group 16, opens overlay 15 and starts page 0. update
 * advances the shared story state in GameUtil and starts the next page when the current one is
 * done; after page index 3, or on key 16384, it moves to screen 3. Page progress lives in static
 * GameUtil fields, so this scene resets pageDone and pageIndex before switching, leaving a clean
 * state for the next story.
 */
package game.scene;

import game.GameCanvas;
import game.GameUtil;

import javax.microedition.lcdui.Graphics;

/**故事场景 */
public final class StoryScene implements Screen
{

    /**
     * One layout row per page, passed together with the entry of storyLines at the same index.
     */
    private static int[][] textPositions = new int[][] { { 0, 20, 20, 160, 0xb4 },
            { 0, 220, 130, 160, 0xb4 }, { 0, 50, 100, 160, 0xb4 } };
    private static String[] storyLines = new String[] {
            "一段未了的情缘 | 一段尘封的记忆",
            "我|为何来到此地|为何而来|为谁而来",
            "是宿命的召唤|还是前世的情缘未了|一切的答案|或许就要在这里揭开...." };

    @Override
    public final void update()
    {
        GameUtil.updateStory();
        // pageIndex is advanced by GameUtil, not here. This method only reacts to pageDone and
        // clears it after starting a page, so each page starts once.
        if (GameUtil.pageDone && GameUtil.pageIndex == 1)
        {
            GameUtil.startStory(storyLines[1], textPositions[1]);
            GameUtil.pageDone = false;
        }
        else if (GameUtil.pageDone && GameUtil.pageIndex == 2)
        {
            GameUtil.startStory(storyLines[2], textPositions[2]);
            GameUtil.pageDone = false;
        }
        else if (GameUtil.pageDone && GameUtil.pageIndex == 3)
        {
            GameUtil.pageDone = false;
            GameUtil.pageIndex = 0;
            GameCanvas.setScreen(3);
            engine.core.text.TextRenderer.setStyled(false);
            if (GameCanvas.textRenderer != null) GameCanvas.textRenderer.setColor(0xF5F7D0);
        }
        // Skipping does the same reset and switch as finishing page 3, but the styling and colour
        // are changed only when a text renderer exists.
        if (game.input.KeyState.isPressed(16384))
        {
            GameUtil.pageDone = false;
            GameUtil.pageIndex = 0;
            GameCanvas.setScreen(3);
            if (GameCanvas.textRenderer != null)
            {
                engine.core.text.TextRenderer.setStyled(false);
                GameCanvas.textRenderer.setColor(0xF5F7D0);
            }
            return;
        }
    }

    @Override
    public final void leave()
    {
        engine.core.ui.UIResources.unloadGroups(new int[] { 16 });
        engine.core.ui.OverlayLayer.close(15);
    }

    @Override
    public final void enter()
    {
        engine.core.ui.UIResources.loadGroups(new int[] { 16 });
        engine.core.ui.OverlayLayer.open(1, 15);
        GameUtil.startStory(storyLines[0], textPositions[0]);
    }

    @Override
    public final void render(Graphics g)
    {
        GameCanvas.clearScreen(g, 0);
        GameUtil.drawStory(g, GameUtil.currentText, 10, 0, GameUtil.currentLayout);
        engine.core.ui.OverlayLayer.draw(g);
        // 绘制提示文字时暂时关闭文字样式，之后恢复
        boolean savedStyled = engine.core.text.TextRenderer.isStyled();
        engine.core.text.TextRenderer.setStyled(false);
        // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the hint is centred on x 160 with
        // its bottom at y 225; 16770143 is 0xFFE45F, the colour LoadingScene also sets.
        GameUtil.drawText(g, "按中间键或5键继续", 160, 225, 33, 16770143, 4473924);
        // Restoring the saved value means render leaves the styled flag as it found it.
        engine.core.text.TextRenderer.setStyled(savedStyled);
    }
}
