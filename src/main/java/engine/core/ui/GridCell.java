package engine.core.ui;

import engine.core.gfx.anim.AnimationPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * The base widget: element id of UI group group. The element fixes its bounds and its animation
 * (image), which is drawn at the bounds' corner in screen coordinates. A hidden cell draws nothing.
 */
public class GridCell {
    /** Widgets draw in screen coordinates. */
    static final int[] SCREEN = { 0, 0 };

    public boolean visible = true;
    public Bounds bounds;
    /** The cell's animation; null draws none. */
    public AnimationPlayer image;
    /** The layer and grid position a CellGroup put this cell at. */
    public int layerIndex;
    public int row;
    public int column;
    final int group;
    final int id;

    public GridCell(int group, int id) {
        this.group = group;
        this.id = id;
        short[] e = UIResources.element(group, id);
        bounds = new Bounds(e[0], e[1], e[2], e[3]);
        image = UIResources.player(e[4], e[5]);
    }

    /** 0 plain cell, 1 Menu, 2 TextLabel, 3 NumberField, 4 ItemCell, 5 ActionButton, 6 TextBox. */
    public int getType() {
        return 0;
    }

    public void setPosition(int x, int y) {
        bounds.setPosition(x, y);
    }

    public void paint(Graphics g) {
        if (!visible) return;
        drawImage(g);
    }

    final void drawImage(Graphics g) {
        if (image != null) {
            image.setPosition(bounds.getX(), bounds.getY());
            image.update();
            image.draw(g, SCREEN);
        }
    }

    public void dispose() {
        if (image != null) {
            image.release();
            image = null;
        }
    }
}
