/*
 * Shared helpers: image loading, outlined and translucent drawing, the digit strip, text
 * wrapping, random numbers, rectangle tests, the length-prefixed array streams of the save data
 * and the paged intro story. Colours are RGB, except the fills, which take ARGB.
 */
package game;

import game.text.TextStyle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    /** The digit strip: ten equal cells, '0' to '9', set by initImages. */
    public static Image digitImage;
    public static int digitWidth;
    public static int digitHeight;

    /** The story page being shown, set by startStory. */
    public static String currentText;
    /**
     * Layout of the story page: {anchor, x, y, ticks until every character shows, ticks the page
     * lasts}.
     */
    public static int[] currentLayout;
    /** Set once when a page has lasted its ticks; pageIndex then counts the pages done. */
    public static boolean pageDone;
    public static int pageIndex;
    private static int storyTicks;

    private static Random random = new Random();
    /** A 64x64 tile of the last fill colour, kept while the colour stays the same. */
    private static Image fillTile;
    private static int fillColor;

    /** Loads "/bin/" + name + ".png"; a missing image is printed and replaced by a 1x1 one. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/bin/" + name + ".png");
        } catch (IOException e) {
            System.out.println("no image " + name);
            return Image.createImage(1, 1);
        }
    }

    /**
     * Draws s outlined in borderColor (-1: no outline). Once GameCanvas.textRenderer exists the
     * text goes through it; before that, the plain font draws it.
     */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int borderColor) {
        if (GameCanvas.textRenderer != null)
            GameCanvas.textRenderer.drawText(g, anchor, s, x, y, color, borderColor, 0);
        else
            drawOutlined(g, s, x, y, anchor, color, borderColor, 0);
    }

    /**
     * Draws s in TextStyle.font, each '|' starting a line lineGap px below the last one's
     * bottom: every line's four 1-px shifted copies in borderColor, then the line in color.
     */
    public static void drawOutlined(Graphics g, String s, int x, int y, int anchor, int color, int borderColor, int lineGap) {
        // Text has no VCENTER anchor, so a centred line is drawn from its top half a line higher.
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= TextStyle.lineHeight / 2;
        }
        g.setFont(TextStyle.font);
        for (int start = 0, end; start <= s.length(); start = end + 1, y += TextStyle.lineHeight + lineGap) {
            end = s.indexOf('|', start);
            if (end < 0) end = s.length();
            String line = s.substring(start, end);
            if (borderColor != -1) {
                g.setColor(borderColor);
                g.drawString(line, x - 1, y, anchor);
                g.drawString(line, x + 1, y, anchor);
                g.drawString(line, x, y - 1, anchor);
                g.drawString(line, x, y + 1, anchor);
            }
            g.setColor(color);
            g.drawString(line, x, y, anchor);
        }
    }

    /**
     * Fills a rectangle in an ARGB colour, blended over what is drawn: a translucent tile is drawn
     * over the rectangle, clipped to it inside the current clip.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        if (fillTile == null || fillColor != argb) {
            int[] rgb = new int[64 * 64];
            for (int i = 0; i < rgb.length; i++) rgb[i] = argb;
            fillTile = Image.createRGBImage(rgb, 64, 64, true);
            fillColor = argb;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += 64)
            for (int tx = x; tx < x + w; tx += 64)
                g.drawImage(fillTile, tx, ty, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    /** Shows text centred at cx on a translucent strip in argb; null text shows nothing. */
    public static void drawAlpha(Graphics g, String text, int cx, int y, int argb) {
        if (text == null) return;
        int w = TextStyle.font.stringWidth(text) + 8;
        fillRect(g, cx - w / 2, y, w, TextStyle.lineHeight + 2, argb);
        drawText(g, text, cx, y + 1, Graphics.HCENTER | Graphics.TOP, 0xF5F7D0, 0x62272F);
    }

    /** Loads the digit strip; calling it again keeps the loaded one. */
    public static void initImages() {
        if (digitImage != null) return;
        digitImage = loadImage("number");
        digitWidth = digitImage.getWidth() / 10;
        digitHeight = digitImage.getHeight();
    }

    /** Draws the strip's cell for digit c at (x, y) by the anchor. */
    public static void drawDigit(Graphics g, Image strip, char c, int x, int y, int anchor) {
        int w = strip.getWidth() / 10;
        g.drawRegion(strip, (c - '0') * w, 0, w, strip.getHeight(), 0, x, y, anchor);
    }

    /**
     * Splits text into lines no wider than maxWidth in font. A line may break between any two
     * characters, and '|' always breaks it.
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '|') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i + 1 - start) > maxWidth) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Draws lines one under the other on the graphics of the current paint. */
    public static void drawLines(String[] lines, int x, int y, int color, int borderColor, int anchor) {
        Graphics g = GameCanvas.currentGraphics;
        if (lines == null || g == null) return;
        for (int i = 0; i < lines.length; i++)
            drawText(g, lines[i], x, y + i * TextStyle.lineHeight, anchor, color, borderColor);
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** Whether two {left, top, right, bottom} rectangles overlap; touching edges count. */
    public static boolean intersects(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    // The arrays are written as their length (-1 for null) followed by the elements.

    public static void writeInts(int[] a, DataOutputStream out) throws IOException {
        out.writeInt(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; i++) out.writeInt(a[i]);
    }

    public static int[] readInts(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) return null;
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = in.readInt();
        return a;
    }

    public static void writeArray(short[] a, DataOutputStream out) throws IOException {
        out.writeInt(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; i++) out.writeShort(a[i]);
    }

    public static short[] readShorts(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) return null;
        short[] a = new short[n];
        for (int i = 0; i < n; i++) a[i] = in.readShort();
        return a;
    }

    /** A table is its row count, then each row as writeInts writes it. */
    public static void writeArray(int[][] a, DataOutputStream out) throws IOException {
        out.writeInt(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; i++) writeInts(a[i], out);
    }

    public static int[][] readIntTable(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) return null;
        int[][] a = new int[n][];
        for (int i = 0; i < n; i++) a[i] = readInts(in);
        return a;
    }

    /** Starts a story page; '|' in text breaks its lines. */
    public static void startStory(String text, int[] layout) {
        currentText = text;
        currentLayout = layout;
        storyTicks = 0;
    }

    /** One tick of the page: when it has lasted layout[4] ticks it is done, once. */
    public static void updateStory() {
        if (currentLayout != null && ++storyTicks == currentLayout[4]) {
            pageDone = true;
            pageIndex++;
        }
    }

    /**
     * Draws the page typed out: the characters shown grow with the ticks until all show at
     * layout[3]. Lines are lineGap px apart and outlined in borderColor.
     */
    public static void drawStory(Graphics g, String text, int lineGap, int borderColor, int[] layout) {
        if (text == null || layout == null) return;
        int shown = Math.min(text.length(), storyTicks * text.length() / layout[3]);
        drawOutlined(g, text.substring(0, shown), layout[1], layout[2], layout[0], 0xF5F7D0, borderColor, lineGap);
    }
}
