package engine.core.ui;

import game.GameUtil;
import game.input.KeyState;

import javax.microedition.lcdui.Graphics;

/**
 * Text in the element's bounds, '|' breaking lines, multi-line boxes also wrapping at the width.
 * Lines beyond the height make pages: page (0-based) of pageCount. While a box has more than one
 * page, the up and down keys turn them (turnPage).
 */
public class TextBox extends GridCell {
    public String text;
    public int page;
    public int pageCount = 1;
    private String[] lines = new String[0];
    private int color = 0xFFFFFF;
    /** 0 left, 1 centred, 2 right. */
    private int alignment = 1;
    private boolean multiline;

    public TextBox(int group, int id) {
        this(group, id, null);
    }

    public TextBox(int group, int id, String text) {
        super(group, id);
        setText(text);
    }

    public int getType() {
        return 6;
    }

    public void setText(String text) {
        this.text = text;
        layoutLines();
    }

    public String getText() {
        return text;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setColor(int rgb) {
        color = rgb;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
        layoutLines();
    }

    /** Every cell of a grid takes the cursor already; nothing to keep. */
    public void setFocusable(boolean focusable) {
    }

    public void scrollTo(int page) {
        this.page = page < 0 ? 0 : page >= pageCount ? pageCount - 1 : page;
    }

    /**
     * Turns the page on the up (1) or down (2) key when the box has pages; true on such a tick,
     * so the caller refreshes its page display and takes the key.
     */
    public boolean turnPage() {
        if (!visible || pageCount < 2) return false;
        if (KeyState.isPressed(1)) {
            scrollTo(page - 1);
            return true;
        }
        if (KeyState.isPressed(2)) {
            scrollTo(page + 1);
            return true;
        }
        return false;
    }

    private int linesPerPage() {
        int n = (bounds.getHeight() - 4) / Defaults.lineHeight();
        return n < 1 ? 1 : n;
    }

    private void layoutLines() {
        lines = text == null || text.length() == 0 ? new String[0]
                : GameUtil.wrapText(text, Defaults.font(), multiline ? bounds.getWidth() - 4 : 10000);
        int per = linesPerPage();
        pageCount = lines.length == 0 ? 1 : (lines.length + per - 1) / per;
        scrollTo(page);
    }

    public void paint(Graphics g) {
        if (!visible) return;
        drawImage(g);
        int per = linesPerPage();
        int lh = Defaults.lineHeight();
        int x = bounds.getX() + 2;
        int anchor = Graphics.TOP | Graphics.LEFT;
        if (alignment == 1) {
            x = bounds.getX() + (bounds.getWidth() >> 1);
            anchor = Graphics.TOP | Graphics.HCENTER;
        } else if (alignment == 2) {
            x = bounds.getX() + bounds.getWidth() - 2;
            anchor = Graphics.TOP | Graphics.RIGHT;
        }
        for (int i = 0; i < per && page * per + i < lines.length; i++) {
            GameUtil.drawText(g, lines[page * per + i], x, bounds.getY() + 2 + i * lh, anchor, color, 0);
        }
    }
}
