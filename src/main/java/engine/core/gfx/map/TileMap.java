package engine.core.gfx.map;

import app.engine.graphics.screen.ScreenSize;

import engine.core.graphics.map.MapLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the stage map. The visible part is painted into a 320x240 buffer, rebuilt when the
 * camera moves or the map is marked dirty, and draw copies it to the screen.
 */
public final class TileMap {
    private static Image buffer;
    public MapLoader layer;
    private boolean built;
    private int builtX;
    private int builtY;

    /** Creates the shared screen buffer; needs no map data. */
    public static void init() {
        buffer = Image.createImage(ScreenSize.width, ScreenSize.height);
    }

    public TileMap(MapLoader layer) {
        this.layer = layer;
    }

    public void update(int camX, int camY, boolean dirty) {
        if (dirty || !built || camX != builtX || camY != builtY) build(camX, camY);
    }

    public void draw(Graphics g, int camX, int camY) {
        if (!built || camX != builtX || camY != builtY) build(camX, camY);
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void build(int camX, int camY) {
        Graphics g = buffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        built = true;
        builtX = camX;
        builtY = camY;
        Image[] pictures = MapCache.tiles;
        if (pictures == null || layer.tiles == null) return;
        int size = layer.tileSize;
        int cols = layer.width / size;
        int rows = layer.height / size;
        for (int r = Math.max(0, camY / size); r < rows && r * size < camY + ScreenSize.height; r++) {
            for (int c = Math.max(0, camX / size); c < cols && c * size < camX + ScreenSize.width; c++) {
                g.drawImage(pictures[layer.tiles[r * cols + c]], c * size - camX, r * size - camY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
