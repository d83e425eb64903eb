package engine.core.graphics.map;

import engine.core.gfx.map.MapCache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map data of the current stage (one shared instance). width and height are in px; the map
 * holds at most 64 cells of 256 px (GameCanvas keeps one bit per cell).
 *
 * File format of /bin/map.bin (big-endian, as DataInputStream reads it; written by
 * tools/gfxdata.py):
 * <pre>
 * u8 stageCount
 *   per stage (stage ids 0..stageCount-1, in order): u16 byteLength, then that many bytes:
 *     s16 width px, s16 height px, u8 tileSize px, u8 weather (0 clear, 1 rain)
 *     u8 colourCount, per colour s32 rgb                (tile kinds)
 *     (width/tileSize)*(height/tileSize) bytes: tile kind per cell, row by row
 * </pre>
 */
public final class MapLoader {
    private static MapLoader instance;

    public int width;
    public int height;
    public int tileSize;
    public int weather;
    public int[] colours;
    /** Tile kind per cell, row by row, (width / tileSize) a row. */
    public byte[] tiles;

    public static MapLoader getInstance() {
        if (instance == null) instance = new MapLoader();
        return instance;
    }

    /** Reads the record of the given stage and builds its tile images into MapCache.tiles. */
    public void load(int stageId, String path) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(MapLoader.class.getResourceAsStream(path));
            int count = in.readUnsignedByte();
            byte[] record = null;
            for (int s = 0; s < count && s <= stageId; s++) {
                record = new byte[in.readUnsignedShort()];
                in.readFully(record);
            }
            DataInputStream r = new DataInputStream(new ByteArrayInputStream(record));
            width = r.readShort();
            height = r.readShort();
            tileSize = r.readUnsignedByte();
            weather = r.readUnsignedByte();
            colours = new int[r.readUnsignedByte()];
            for (int i = 0; i < colours.length; i++) {
                colours[i] = r.readInt();
            }
            tiles = new byte[(width / tileSize) * (height / tileSize)];
            r.readFully(tiles);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        // One picture per tile kind: its colour with a darker edge.
        MapCache.tiles = new Image[colours.length];
        for (int i = 0; i < colours.length; i++) {
            Image tile = Image.createImage(tileSize, tileSize);
            Graphics g = tile.getGraphics();
            g.setColor((colours[i] >> 1) & 0x7f7f7f);
            g.fillRect(0, 0, tileSize, tileSize);
            g.setColor(colours[i]);
            g.fillRect(0, 0, tileSize - 1, tileSize - 1);
            MapCache.tiles[i] = tile;
        }
    }

    public void release() {
        tiles = null;
        colours = null;
        MapCache.tiles = null;
    }
}
