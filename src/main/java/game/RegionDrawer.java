/*
 * Draws a rectangular part of an image at a destination point, optionally mirrored or rotated,
 * after clamping the source rectangle to the image bounds. A transform index from 0 to 7 is mapped
 * through a static table to the transform value given to drawRegion. Index 0 maps to 0, and that
 * case skips drawRegion: it clips to the destination rectangle and draws the whole image shifted,
 * so only the region shows.
 */
package game;

import app.engine.graphics.screen.ScreenSize;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionDrawer {
    // Maps a transform index to the Sprite transform constant passed to drawRegion
    private static int[] transforms;

    public RegionDrawer() {
    }

    /**
     * The index must be 0 to 7, the size of the table; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void drawTransformedRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int index) {
        DirectUtils.getDirectGraphics(graphics);
        // A centred anchor takes its own branch, which clamps the same way but calls drawRegion
        // directly without touching the clip.
        if (anchor == (Graphics.HCENTER | Graphics.VCENTER)) {
            int transform = transforms[index];
            if (srcX < 0) {
                srcX = 0;
            }
            if (srcY < 0) {
                srcY = 0;
            }
            if (srcX + width > image.getWidth()) {
                width -= (srcX + width) - image.getWidth();
            }
            if (srcY + height > image.getHeight()) {
                height -= (srcY + height) - image.getHeight();
            }
            if (transform != 6 && transform != 7) {
                graphics.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
            }
            return;
        }
        int transform = transforms[index];
        if (srcX < 0) {
            srcX = 0;
        }
        if (srcY < 0) {
            srcY = 0;
        }
        // Shrinks width so the region ends at the image's right edge; e.g. srcX 40 and width 30 on
        // a 60-wide image gives width 20. A negative srcX was already set to 0 without changing
        // width.
        if (srcX + width > image.getWidth()) {
            width -= (srcX + width) - image.getWidth();
        }
        if (srcY + height > image.getHeight()) {
            height -= (srcY + height) - image.getHeight();
        }
        if (transform == 0) {
            // Untransformed: clip to the region and draw the whole image shifted
            graphics.setClip(destX, destY, width, height);
            // Offsetting by the source position puts pixel (srcX, srcY) at (destX, destY) for a
            // top-left anchor, and the clip hides everything outside the region.
            graphics.drawImage(image, destX - srcX, destY - srcY, anchor);
            // Restores the full-screen clip so later drawing is not cut to this region.
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        } else {
            // Resets the clip first so a clip left by earlier drawing cannot cut off the
            // transformed region.
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            graphics.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
        }
    }

    static {
        transforms = new int[] {
                0, 6, 3, 5, 2, 1, 7, 4
        };
    }
}
