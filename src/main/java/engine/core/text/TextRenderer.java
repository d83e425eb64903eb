package engine.core.text;

import game.GameUtil;
import game.text.TextStyle;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts in TextStyle.font: '|' starts a new line and every line is outlined.
 * While styled is on, texts are drawn in the renderer's own colour (setColor) instead of the
 * caller's. Loading step 1 creates the one instance, GameCanvas.textRenderer; before that,
 * GameUtil.drawText draws with the plain font itself.
 */
public class TextRenderer {
    private static boolean styled;
    private int color = 0xF5F7D0;

    public static void setStyled(boolean on) {
        styled = on;
    }

    public static boolean isStyled() {
        return styled;
    }

    public static int charWidth() {
        return TextStyle.charWidth;
    }

    public static int lineHeight() {
        return TextStyle.lineHeight;
    }

    public void setColor(int rgb) {
        color = rgb;
    }

    /**
     * Draws text line by line from (x, y), each line lineGap px below the last one's bottom.
     * borderColor -1 draws no outline.
     */
    public void drawText(Graphics g, int anchor, String text, int x, int y, int textColor, int borderColor, int lineGap) {
        GameUtil.drawOutlined(g, text, x, y, anchor, styled ? color : textColor, borderColor, lineGap);
    }
}
