/*
 * Draws a bar showing value out of max inside the element's bounds, over the element's animation,
 * with an optional icon at the left that shortens the bar.
 */
package engine.core.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bar of value out of max in the element's bounds, with its icon at the left.
 */
public class NumberField extends GridCell {
    private int value;
    private int max;
    private Image icon;

    public NumberField(int group, int id, int value, int max, Image icon) {
        super(group, id);
        this.value = value;
        this.max = max;
        this.icon = icon;
    }

    public int getType() {
        return 3;
    }

    public void paint(Graphics g) {
        if (!visible) return;
        drawImage(g);
        int x = bounds.getX();
        int y = bounds.getY();
        int w = bounds.getWidth();
        int h = bounds.getHeight();
        if (icon != null) {
            g.drawImage(icon, x, y + (h >> 1), Graphics.LEFT | Graphics.VCENTER);
            // The icon plus a 2 px gap is taken off the bar's left end.
            x += icon.getWidth() + 2;
            w -= icon.getWidth() + 2;
        }
        g.setColor(0x303030);
        g.fillRect(x, y + 2, w, h - 4);
        // A max of 0 or less skips the fill, so the division below never divides by zero.
        if (max > 0 && value > 0) {
            g.setColor(0xC03020);
            // A fill of w * value / max, e.g. w 60, value 30, max 120 gives 15 px; a value at or
            // above max fills the whole width.
            g.fillRect(x, y + 2, (value >= max ? w : w * value / max), h - 4);
        }
    }
}
