/*
 * Shows an animated loading caption while a LoadingThread, started in enter, runs setup in the
 * background. advanceLoading raises the shared progress count by one per call and runs the setup
 * step tied to the new value. update switches to screen 22 once the count reaches 100. progress is
 * static and volatile because a separate thread runs while update reads the count on every frame.
 */
package game.scene;

import game.GameCanvas;
import game.GameUtil;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**加载场景 */
public final class LoadingScene implements Screen{

    /** 加载进度 */
    private static volatile int progress;
    
    // 控制绘制"正在加载..."的文字
    private int textOffset;
    
    public final void update()
    {
        this.textOffset++;
        // Cycles textOffset from the caption length up to the last wave index. Starting at the
        // caption length (7) keeps textOffset - i at 1 or more for the last character in render,
        // and the upper bound keeps every index inside waveOffsets.
        if (this.textOffset > game.text.TextStyle.waveOffsets.length - 1)
            this.textOffset = "正在加载...".length();
        if (progress >= 100)
        {
            // Boot loading is done once: later loads of screen 3 load a stage.
            GameCanvas.firstLaunch = false;
            GameCanvas.setScreen(22);
        }
    }
    
    public final void leave() {}

    public final void enter()
    {
        // Reset before the thread starts, so a second visit begins from zero and update does not
        // switch away at once.
        progress = 0;
        this.textOffset = "正在加载...".length();
        new LoadingThread().start();
    }
    
    public final void render(Graphics g)
    {
        GameCanvas.clearScreen(g, 0);
        for (int i = 0; i < "正在加载...".length(); i++)
        {
            g.setColor(0xFFE45F);
            // Each character is drawn alone so it can take its own height: character i reads the
            // wave entry i places behind textOffset. For example, with textOffset 9, character 0
            // uses waveOffsets[9] and character 6 uses waveOffsets[3], at x = 2 + i * charWidth.
            GameUtil.drawText(g, "正在加载...".substring(i, i + 1), 2 + i * game.text.TextStyle.charWidth, 240 - game.text.TextStyle.waveOffsets[this.textOffset - i],
                    Graphics.BOTTOM | Graphics.LEFT, 0xF5F7D0, 0x62272F);
        }
    }

    static int getProgress()
    {
        return progress;
    }

    static void advanceLoading()
    {
        // Pre-increment means the first call runs step 1. Counts with no branch, such as 5 or
        // anything above 13, only advance the count.
        if (++progress == 1)
        {
            GameCanvas.textRenderer = new engine.core.text.TextRenderer();
			return;
        }
        else if (progress == 2) {
            game.data.GameData.init();
			return;
        }
        else if (progress == 3) {
            engine.core.audio.SoundPlayer.init();
			return;
        }
        else if (progress == 4) {
            GameCanvas.loadBorderImages();
            return;
        }
        else if (progress == 6) {
            GameCanvas.loadComboImage();
            return;
        }else if (progress == 7) {
            engine.core.assets.AssetTable.load();
            return;
        }
        else if (progress == 8) {
            try
            {
                InputStream inputStream = "".getClass().getResourceAsStream("/bin/flyer.bin");
                DataInputStream stream = new DataInputStream(inputStream);
                // The five reads share one stream and run in this fixed order, so each must
                // consume exactly its own section of the resource before the next begins.
                engine.core.data.FlyerData.entries = engine.core.data.FlyerData.readEntries(stream);
                engine.core.data.FlyerData.offsets = engine.core.data.FlyerData.readOffsets(stream);
                engine.core.data.FlyerData.readFrames(stream);
                engine.core.data.FlyerData.readParts(stream);
                engine.core.data.FlyerData.readLinks(stream);
                stream.close();
            }
            catch (Exception e)
            {
                // A failed read is only printed; the method still returns, and loading goes on
                // with whatever FlyerData holds.
                e.printStackTrace();
            }
            return;
        }else if (progress == 9) {
            engine.core.content.ContentTable.load();
            return;
        }
        else if (progress == 10) {
            game.data.GameData.load();
            return;
        }
        else if (progress == 11) {
            game.data.GameData.prepare();
            return;
        }
        else if (progress == 12) {
            game.data.GameData.reset(0);
            return;
        }
        else if (progress == 13) {
            engine.core.ui.UIResources.load();
            engine.core.ui.UIResources.build();
            return;
        }
    }
}
