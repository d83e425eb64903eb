package engine.core.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image cut into frames. rects holds {x, y, w, h} per frame. Sheets are made by
 * AnimationData.load from the sheet table of /bin/animation.bin.
 */
public final class SpriteSheet {
    private Image image;
    private short[] rects;

    public SpriteSheet(Image image, short[] rects) {
        this.image = image;
        this.rects = rects;
    }

    /** Draws frame f with its top-left corner at (x, y), with a Sprite transform. */
    public final void draw(Graphics g, int f, int x, int y, int transform) {
        if (image == null || f < 0 || f * 4 >= rects.length) return;
        int i = f * 4;
        g.drawRegion(image, rects[i], rects[i + 1], rects[i + 2], rects[i + 3], transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void release() {
        image = null;
        rects = null;
    }
}
