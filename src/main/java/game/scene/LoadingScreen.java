/*
 * Loads a stage on a LoadingThread while the UI thread animates a wave caption and shows one
 * random tip. Each runLoadStep call increments progress and does the work bound to certain counts.
 * After the last step, progress jumps to 90. update calls GameCanvas.runTransition once progress
 * reaches 100. progress is volatile because both threads read it.
 */
package game.scene;

import engine.core.task.TaskTable;
import engine.core.gfx.anim.AnimationData;
import engine.core.graphics.map.MapHud;
import engine.core.graphics.map.MapLoader;
import engine.core.gfx.map.TileMap;
import engine.core.ui.Backdrop;

import game.GameCanvas;
import game.GameUtil;
import game.data.Resources;
import game.text.GameText;
import game.text.TextStyle;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Screen {
    private volatile int progress;
    private int textIndex;
    private String[] tips;

    public final void enter() {
        progress = 0;
        // Starting at the caption length keeps textIndex - i in render non-negative: with 7
        // characters and i from 0 to 6, the index runs from 7 down to 1.
        textIndex = "正在加载...".length();
        // leave clears tips, so each entry into this screen picks and wraps a new random tip.
        if (tips == null) {
            int total = GameText.loadingTips.length;
            tips = GameUtil.wrapText(GameText.loadingTips[GameUtil.randomInt(0, total - 1)], TextStyle.font, 290);
        }
        new LoadingThread(this).start();
    }

    public final void leave() {
        tips = null;
    }

    public final void update() {
        textIndex++;

        // Wrapping back to the caption length once the index passes the end of waveOffsets keeps
        // every textIndex - i inside the table.
        if (textIndex > TextStyle.waveOffsets.length - 1) {
            textIndex = "正在加载...".length();
        }
        if (progress >= 100) {
            GameCanvas.runTransition();
        }
    }

    public final void render(Graphics g) {
        GameCanvas.clearScreen(g, 0);
        Backdrop.draw(g);
        if (tips != null) {
            GameUtil.drawText(g, "游戏提示:", 160, 25, 33, 16777215, 5582096);
            GameUtil.drawLines(tips, 160, 20 + TextStyle.lineHeight + 10, 16777215, 5582096, 33);
        }
        for (int i = 0; i < "正在加载...".length(); i++) {
            // Each character reads waveOffsets one entry behind its left neighbour, so the letters
            // rise and fall in sequence.
            GameUtil.drawText(g, "正在加载...".substring(i, i + 1), 2 + i * TextStyle.charWidth, 240 - TextStyle.waveOffsets[textIndex - i], 36, 16119760, 6432559);
        }
    }

    static int getProgress(LoadingScreen screen) {
        return screen.progress;
    }

    // 由加载线程调用，每次推进一步加载
    static int runLoadStep(LoadingScreen screen) {
        // Counts 2 to 21 do no work; each only spends one thread tick.
        screen.progress++;
        if (screen.progress == 1) {
            // Step 1 releases the previous stage's resources before the new map is loaded.
            GameCanvas.releaseResources(false);
            System.gc();
        } else if (screen.progress == 22) {
            MapLoader loader = MapLoader.getInstance();
            loader.load(GameCanvas.currentStageId, "/bin/map.bin");
            GameCanvas.mapRenderer = new TileMap(loader);
            System.gc();
        } else if (screen.progress == 23) {
            // 收集本关卡用到的动画编号
            int stage = GameCanvas.currentStageId;
            // One bit per animation id; for example, 130 animations need 130 / 64 + 1 = 3 longs.
            // Setting bits drops duplicate ids.
            long[] bits = new long[Resources.animationCount / 64 + 1];
            for (int i = 0; i < bits.length; i++) {
                bits[i] = 0L;
            }

            short animationId;
            for (int i = Resources.stageAnimations[stage].length - 1; i >= 0; i--) {
                animationId = Resources.stageAnimations[stage][i];
                // For example, id 70 sets bit 70 % 64 = 6 of bits[70 / 64] = bits[1].
                bits[animationId / 64] |= 1L << animationId % 64;
            }
            int selectedCount = 0;
            int filled = 0;

            // The first pass counts the set bits so the id array can be sized exactly; the second
            // pass fills it in ascending id order.
            for (int i = 0; i < Resources.animationCount; i++) {
                if ((bits[i / 64] & 1L << i % 64) != 0L) {
                    selectedCount++;
                }
            }

            int[] selectedIds = new int[selectedCount];
            for (int i = 0; i < Resources.animationCount; i++) {
                if ((bits[i / 64] & 1L << i % 64) != 0L) {
                    selectedIds[filled] = i;
                    filled++;
                }
            }
            GameCanvas.stageAnimationIds = selectedIds;
        } else if (screen.progress == 24) {
            // Only the ids collected at step 23 are loaded, so that step must run first.
            AnimationData.load("/bin/animation.bin", GameCanvas.stageAnimationIds, Resources.animations, Resources.sheets);
            AnimationData.sheets = Resources.sheets;
        } else if (screen.progress == 25) {
            TaskTable.loadStage(GameCanvas.currentStageId);
            Resources.loadStage(GameCanvas.currentStageId);
        } else if (screen.progress == 26) {
            GameCanvas.hud = new MapHud(MapLoader.getInstance());
            GameCanvas.hud.init();
            GameCanvas.hud.setPosition(283, 5);
            // Jumping to 90 leaves ten more increments before the loading thread's loop stops at
            // 100.
            screen.progress = 90;
        }
        return screen.progress;
    }
}
