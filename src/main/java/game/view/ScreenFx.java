package game.view;

import app.engine.graphics.screen.ScreenSize;

import game.GameUtil;

import javax.microedition.lcdui.Graphics;

/**
 * Full-screen effects of the world view: a fade (fadeLevel 0 clear .. 255 black, moved by fadeStep
 * each update), blackout (the map is not drawn), a tint over the map, and slow motion for tracks.
 * Modes for setMode: 0 normal, 1 blackout, 2 tint, 3 end of a track (effects off, fade in from
 * black), 4 fade out to black.
 */
public final class ScreenFx {
    public static int fadeLevel;
    public static int fadeStep;
    public static boolean slowMotion;
    /** Time of the current paint, in ms. */
    public static long frameTime;
    /** ARGB of the tint. */
    public static int tintColor = 0x60000080;
    private static int mode;

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void reset() {
        mode = 0;
        fadeLevel = 0;
        fadeStep = 0;
        slowMotion = false;
    }

    public static void setMode(int m) {
        mode = m;
        if (m == 3) {
            mode = 0;
            slowMotion = false;
            fadeLevel = 255;
            fadeStep = -32;
        } else if (m == 4) {
            mode = 0;
            fadeStep = 32;
        }
    }

    public static void update() {
        fadeLevel += fadeStep;
        if (fadeLevel <= 0 || fadeLevel >= 255) {
            fadeLevel = fadeLevel <= 0 ? 0 : 255;
            fadeStep = 0;
        }
    }

    public static boolean isBlackout() {
        return mode == 1;
    }

    public static boolean hasTint() {
        return mode == 2;
    }

    public static void drawTint(Graphics g, int x, int y, int w, int h) {
        GameUtil.fillRect(g, x, y, w, h, tintColor);
    }

    /** Covers the screen with black at fadeLevel opacity. */
    public static void draw(Graphics g) {
        if (fadeLevel > 0) {
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            GameUtil.fillRect(g, 0, 0, ScreenSize.width, ScreenSize.height, fadeLevel << 24);
        }
    }
}
