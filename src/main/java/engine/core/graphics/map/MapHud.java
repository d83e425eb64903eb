package engine.core.graphics.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The stage's minimap: one pixel per map cell of the loader's tiles, placed at a screen point. */
public final class MapHud {
    private final MapLoader map;
    public Image image;

    public MapHud(MapLoader map) {
        this.map = map;
    }

    /** Paints the minimap picture from the loaded tiles. */
    public void init() {
        int cols = map.width / map.tileSize;
        int rows = map.height / map.tileSize;
        image = Image.createImage(cols, rows);
        Graphics g = image.getGraphics();
        for (int i = 0; i < map.tiles.length; i++) {
            g.setColor(map.colours[map.tiles[i]]);
            g.fillRect(i % cols, i / cols, 1, 1);
        }
    }

    /** Nothing draws the minimap, so its place is not kept. */
    public void setPosition(int x, int y) {
    }
}
