package engine.core.ui;

import app.engine.graphics.screen.ScreenSize;

import engine.core.data.SkillItem;

import game.GameUtil;
import game.input.KeyState;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A popup box: type 0 tooltip, 1 choice list, 2 toast. Its text breaks lines at '|'; a line
 * starting with '@' is a choice (count of them, selectedIndex the highlighted one; callers treat
 * the last as cancel); a leading "#Equip_Red#"-style tag colours the text. While shown (active),
 * OverlayLayer also shows the overlay content (an id of UI group 16) behind it; whoever closes the
 * box sets active false and closes content.
 */
public final class Overlay {
    public boolean active;
    /** The OverlayLayer id this box opens. */
    public int content;
    public int count;
    public int selectedIndex;
    private byte type;
    private String[] lines = new String[0];
    private boolean[] choices = new boolean[0];
    private int color;
    private int x;
    private int y;
    private int width;
    private int height;
    private int padding;
    private int shownTicks;

    public Overlay(byte type, int content) {
        this.type = type;
        this.content = content;
    }

    /** Shows the box in the middle of the screen. */
    public void show(String text) {
        show(text, 160, 120, 5, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void show(String text, int x, int y) {
        show(text, x, y, 5, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Shows the box with padding px around the text, its anchor point at (x, y). */
    public void show(String text, int x, int y, int padding, int anchor) {
        setText(text);
        this.padding = padding;
        Font font = Defaults.font();
        width = 0;
        for (int i = 0; i < lines.length; i++) {
            int w = font.stringWidth(lines[i]) + (choices[i] ? 8 : 0);
            if (w > width) width = w;
        }
        width += padding * 2;
        height = lines.length * Defaults.lineHeight() + padding * 2;
        int left = (anchor & Graphics.HCENTER) != 0 ? x - (width >> 1) : (anchor & Graphics.RIGHT) != 0 ? x - width : x;
        int top = (anchor & Graphics.VCENTER) != 0 ? y - (height >> 1) : (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
        this.x = Math.max(0, Math.min(left, ScreenSize.width - width));
        this.y = Math.max(0, Math.min(top, ScreenSize.height - height));
        selectedIndex = 0;
        shownTicks = 0;
        active = true;
        OverlayLayer.open(type, content);
    }

    /** An item's tooltip: the text the item gives, which starts with its name. */
    public void show(String text, int x, int y, SkillItem item) {
        show(text, x, y, 5, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void setText(String text) {
        color = 0xFFFFFF;
        if (text == null) text = "";
        if (text.startsWith("#")) {
            int end = text.indexOf('#', 1);
            if (end > 0) {
                if (text.substring(1, end).endsWith("Red")) color = 0xFF4040;
                text = text.substring(end + 1);
            }
        }
        int n = 1;
        for (int i = text.indexOf('|'); i >= 0; i = text.indexOf('|', i + 1)) n++;
        lines = new String[n];
        choices = new boolean[n];
        count = 0;
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = text.indexOf('|', start);
            String line = end < 0 ? text.substring(start) : text.substring(start, end);
            start = end + 1;
            if (line.startsWith("@")) {
                choices[i] = true;
                line = line.substring(1);
                count++;
            }
            lines[i] = line;
        }
    }

    public void moveUp() {
        if (count > 0) selectedIndex = selectedIndex == 0 ? count - 1 : selectedIndex - 1;
    }

    public void moveDown() {
        if (count > 0) selectedIndex = selectedIndex == count - 1 ? 0 : selectedIndex + 1;
    }

    /**
     * True while the box takes this tick's keys itself, when callers hold input back: its opening
     * frames, up/down moving the choice, left/right, and back or confirm on the last (cancel)
     * choice, which close it.
     */
    public boolean isBusy() {
        if (!active) return false;
        if (KeyState.isPressed(1)) {
            moveUp();
        } else if (KeyState.isPressed(2)) {
            moveDown();
        } else if (KeyState.isPressed(8192) || KeyState.isPressed(20480) && selectedIndex == count - 1) {
            active = false;
            OverlayLayer.close(content);
        } else if (!KeyState.isPressed(4) && !KeyState.isPressed(8)) {
            return shownTicks < 3;
        }
        return true;
    }

    public void render(Graphics g) {
        if (!active) return;
        shownTicks++;
        g.setColor(0x202838);
        g.fillRect(x, y, width, height);
        g.setColor(0xC0A060);
        g.drawRect(x, y, width - 1, height - 1);
        int lh = Defaults.lineHeight();
        int choice = 0;
        for (int i = 0; i < lines.length; i++) {
            int ly = y + padding + i * lh;
            int lx = x + padding;
            if (choices[i]) {
                if (choice++ == selectedIndex) {
                    g.setColor(0x605030);
                    g.fillRect(x + 2, ly, width - 4, lh);
                    GameUtil.drawText(g, ">", lx, ly, Graphics.TOP | Graphics.LEFT, 0xFFE45F, -1);
                }
                lx += 8;
            }
            GameUtil.drawText(g, lines[i], lx, ly, Graphics.TOP | Graphics.LEFT, color, 0);
        }
    }
}
