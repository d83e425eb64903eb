package engine.core.ui;

import engine.core.gfx.SpriteSheet;

import game.text.TextStyle;

import javax.microedition.lcdui.Font;

/**
 * The UI's defaults: its sprite-sheet set (the sheets of /bin/animation.bin that the UI
 * animations use, indexed like every other set) and the font widgets measure text with.
 */
public final class Defaults {
    /** The UI's sheet set; BaseScreen and UIResources make it the active set. */
    public static SpriteSheet[] sheets = new SpriteSheet[8];

    /** The font GameUtil.drawText draws with: the game's font once loaded, else the default. */
    static Font font() {
        return TextStyle.font != null ? TextStyle.font : Font.getDefaultFont();
    }

    static int lineHeight() {
        return font().getHeight() + 2;
    }
}
