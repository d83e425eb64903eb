package engine.core.ui;

import game.GameUtil;

import javax.microedition.lcdui.Graphics;

/**
 * One value string centred in the element's bounds; null shows nothing. color is an index into
 * the label colours: 1 title, 2 value, 3 a gain, 4 a loss.
 */
public class TextLabel extends GridCell {
    private static final int[] COLORS = { 0xFFFFFF, 0xFFE45F, 0xF5F7D0, 0x00FF00, 0xFF0000 };
    public String text;
    public int color;

    public TextLabel(int group, int id, int color) {
        this(group, id, null, color);
    }

    public TextLabel(int group, int id, String text, int color) {
        super(group, id);
        this.text = text;
        this.color = color;
    }

    public int getType() {
        return 2;
    }

    public void paint(Graphics g) {
        if (!visible) return;
        drawImage(g);
        if (text != null) {
            GameUtil.drawText(g, text, bounds.getX() + (bounds.getWidth() >> 1), bounds.getY() + ((bounds.getHeight() - Defaults.lineHeight()) >> 1) + 1,
                    Graphics.TOP | Graphics.HCENTER, COLORS[color < 0 || color >= COLORS.length ? 0 : color], 0);
        }
    }
}
