/*
 * Draws the stage-loading backdrop, element 1 of UI group 16, painted while the UI sheet set is
 * active.
 */
package engine.core.ui;

import engine.core.gfx.SpriteSheet;
import engine.core.gfx.anim.AnimationData;

import javax.microedition.lcdui.Graphics;

/**
 * The stage-loading backdrop: element 1 of UI group 16, drawn with the UI sheet set.
 */
public final class Backdrop {
    private static GridCell backdrop;

    public static void draw(Graphics g) {
        // A cell whose animation is null or has no actions is made anew on each call.
        if (backdrop == null || backdrop.image != null && (backdrop.image.getAnimation() == null || backdrop.image.getAnimation().actionCount() == 0)) {
            backdrop = new GridCell(16, 1);
        }
        // paint draws from AnimationData.sheets, so the caller's set is swapped out and then put
        // back.
        SpriteSheet[] saved = AnimationData.sheets;
        AnimationData.sheets = Defaults.sheets;
        backdrop.paint(g);
        AnimationData.sheets = saved;
    }
}
