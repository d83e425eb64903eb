package engine.core.fx;

import game.view.Camera;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived coloured dots (sparks, dust) in world px. update moves them and counts their life
 * down; draw paints the living ones relative to the camera.
 */
public final class Particles {
    private static final int CAPACITY = 32;
    private static int[] xs = new int[CAPACITY];
    private static int[] ys = new int[CAPACITY];
    private static int[] vxs = new int[CAPACITY];
    private static int[] vys = new int[CAPACITY];
    private static int[] lives = new int[CAPACITY];
    private static int[] colors = new int[CAPACITY];

    /** Adds a particle at (x, y) moving (vx, vy) px per tick for life ticks; dropped when full. */
    public static void add(int x, int y, int vx, int vy, int life, int color) {
        for (int i = 0; i < CAPACITY; i++) {
            if (lives[i] <= 0) {
                xs[i] = x;
                ys[i] = y;
                vxs[i] = vx;
                vys[i] = vy;
                lives[i] = life;
                colors[i] = color;
                return;
            }
        }
    }

    public static void update() {
        for (int i = 0; i < CAPACITY; i++) {
            if (lives[i] > 0) {
                xs[i] += vxs[i];
                ys[i] += vys[i];
                lives[i]--;
            }
        }
    }

    public static void draw(Graphics g) {
        for (int i = 0; i < CAPACITY; i++) {
            if (lives[i] > 0) {
                g.setColor(colors[i]);
                g.fillRect(xs[i] - Camera.x - 1, ys[i] - Camera.y - 1, 2, 2);
            }
        }
    }
}
