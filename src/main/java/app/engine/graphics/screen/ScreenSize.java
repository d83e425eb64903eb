package app.engine.graphics.screen;

/**
 * The size of the screen the game draws on. Every screen lays itself out for 320x240, so these
 * are the values the full-screen clip is restored to.
 */
public final class ScreenSize {
    public static int width = 320;
    public static int height = 240;
}
