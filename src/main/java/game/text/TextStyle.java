package game.text;

import javax.microedition.lcdui.Font;

/** The text font and the metrics the screens lay text out with. */
public final class TextStyle {
    /** The platform font every text is drawn in (the small system font). */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight = font.getHeight();
    /** Width of one CJK character; the loading label steps its characters by this. */
    public static int charWidth = font.charWidth('\u4e2d');
    /**
     * Heights in px of the "正在加载..." label's characters over the bottom edge. The loading
     * screens cycle an index from 7 to the end and character i reads index - i, so the bump
     * runs through the label from left to right.
     */
    public static int[] waveOffsets = { 4, 4, 4, 4, 4, 4, 4, 4, 6, 9, 11, 9, 6, 4, 4, 4, 4, 4, 4, 4 };
}
