package engine.core.ui;

import javax.microedition.lcdui.Graphics;

/**
 * A widget's rectangle in screen px, taken from its UI-table element and moved by
 * GridCell.setPosition.
 */
public final class Bounds {
    private int x;
    private int y;
    private int width;
    private int height;

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The point of the rectangle that a Graphics anchor names: HCENTER/LEFT/RIGHT picks x,
     * VCENTER/TOP/BOTTOM picks y (3 = the centre). Returns {x, y}.
     */
    public short[] getCoords(int anchor) {
        int px = x;
        int py = y;
        if ((anchor & Graphics.HCENTER) != 0) {
            px = x + (width >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            px = x + width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            py = y + (height >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            py = y + height;
        }
        return new short[] { (short) px, (short) py };
    }
}
