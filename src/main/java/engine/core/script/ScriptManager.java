package engine.core.script;

import app.engine.graphics.screen.ScreenSize;

import game.GameCanvas;
import game.GameUtil;
import game.data.Resources;
import game.input.KeyState;
import game.text.TextStyle;

import javax.microedition.lcdui.Graphics;

/**
 * World events and the dialogue box. send(2, 0), "stage entered", shows the stage's banner
 * (Resources.bannerTexts[0]) when it has one. say opens a dialogue that is drawn over the world,
 * three lines a page; the action key (16384) turns the page and closes it after the last.
 */
public final class ScriptManager {
    public static final short EVENT_STAGE_ENTERED = 2;
    private static final int LINES = 3;
    private static String speaker;
    private static String[] lines;
    private static int page;
    /** The key press that opened the box is not the one that turns its page. */
    private static boolean fresh;

    public static void send(short event, byte arg) {
        if (event == EVENT_STAGE_ENTERED && Resources.bannerTexts != null && Resources.bannerTexts.length > 0) {
            GameCanvas.showBanner(0);
        }
    }

    public static void say(String name, String text) {
        speaker = name;
        lines = GameUtil.wrapText(text, TextStyle.font, 280);
        page = 0;
        fresh = true;
    }

    public static boolean isOpen() {
        return lines != null;
    }

    public static void close() {
        lines = null;
        speaker = null;
    }

    public static void draw(Graphics g) {
        if (lines == null) return;
        if (!fresh && KeyState.isPressed(16384)) {
            page += LINES;
            if (page >= lines.length) {
                close();
                return;
            }
        }
        fresh = false;
        int h = TextStyle.lineHeight;
        int top = 196 - (LINES + 1) * h;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        GameUtil.fillRect(g, 8, top - 4, 304, (LINES + 1) * h + 8, 0xc0000000);
        g.setColor(0xf5f5d0);
        g.drawRect(8, top - 4, 303, (LINES + 1) * h + 7);
        if (speaker != null) GameUtil.drawText(g, speaker, 16, top, Graphics.TOP | Graphics.LEFT, 0xffd060, 0x202020);
        for (int i = 0; i < LINES && page + i < lines.length; i++) {
            GameUtil.drawText(g, lines[page + i], 16, top + (i + 1) * h, Graphics.TOP | Graphics.LEFT, 0xffffff, 0x202020);
        }
        if (page + LINES < lines.length) GameUtil.drawText(g, "▼", 304, top + LINES * h, Graphics.TOP | Graphics.RIGHT, 0xffffff, 0x202020);
    }
}
