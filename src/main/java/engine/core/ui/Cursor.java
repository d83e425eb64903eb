package engine.core.ui;

import game.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The arrow that marks the focused cell: the image res bobbing at the cell's left, and a frame
 * round the cell. Hidden while inactive (a modal is open) or while the cell is.
 */
public final class Cursor {
    private Image image;
    private GridCell cell;
    private boolean active = true;
    private int ticks;

    public Cursor(String res) {
        image = GameUtil.loadImage(res);
    }

    public void setAnchor(GridCell cell) {
        this.cell = cell;
    }

    /** Follows the focused cell; called after each update. */
    public void track(GridCell cell) {
        this.cell = cell;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void render(Graphics g) {
        if (!active || cell == null || !cell.visible || cell.bounds == null) return;
        ticks++;
        Bounds b = cell.bounds;
        g.setColor(0xFFE45F);
        g.drawRect(b.getX() - 1, b.getY() - 1, b.getWidth() + 1, b.getHeight() + 1);
        g.drawImage(image, b.getX() - 2 - ((ticks >> 2) & 1) * 2, b.getY() + (b.getHeight() >> 1), Graphics.RIGHT | Graphics.VCENTER);
    }
}
