/*
 * Animates 24 rain drops in screen px while the shared map's weather is 1. On the first rainy
 * call, update places the drops at random; each later call moves them down and left. draw traces
 * each drop as a short slanted line. draw shows nothing until update has made drops, and drops
 * vanish once the weather changes.
 */
package engine.core.gfx.map;

import app.engine.graphics.screen.ScreenSize;

import engine.core.graphics.map.MapLoader;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/** Weather over the world view, in screen px: rain when the stage's map says so (weather 1). */
public final class WeatherLayer {
    private static final int DROPS = 24;
    private final Random random = new Random();
    private int[] dropX;
    private int[] dropY;

    public void update() {
        if (MapLoader.getInstance().weather != 1) {
            dropX = null;
            return;
        }
        if (dropX == null) {
            dropX = new int[DROPS];
            dropY = new int[DROPS];
            for (int i = 0; i < DROPS; i++) {
                // The unsigned shift clears the sign bit, so % gives 0..329 rather than a negative
                // x.
                dropX[i] = (random.nextInt() >>> 1) % 330;
                dropY[i] = (random.nextInt() >>> 1) % 240;
            }
        }
        for (int i = 0; i < DROPS; i++) {
            dropX[i] -= 2;
            dropY[i] += 9;
            if (dropY[i] > 240) {
                // A drop that fell past the bottom restarts just above the top, for example 245
                // becomes -1.
                dropY[i] -= 246;
                dropX[i] = (random.nextInt() >>> 1) % 330;
            }
        }
    }

    public void draw(Graphics g) {
        if (dropX == null) return;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xa0b0d0);
        for (int i = 0; i < DROPS; i++) {
            g.drawLine(dropX[i], dropY[i], dropX[i] - 2, dropY[i] + 6);
        }
    }

    public void release() {
        dropX = null;
        dropY = null;
    }
}
