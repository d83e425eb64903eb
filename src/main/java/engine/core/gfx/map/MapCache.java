package engine.core.gfx.map;

/** The tile pictures of the loaded stage, one per tile kind (built by MapLoader.load). */
public final class MapCache {
    public static javax.microedition.lcdui.Image[] tiles;
}
