package engine.core.gfx.anim;

import engine.core.gfx.SpriteSheet;

import game.GameUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * One animation: frames made of sheet parts, and actions that step through the frames.
 *
 * File format of /bin/animation.bin (big-endian, as DataInputStream reads it; written by
 * tools/gfxdata.py):
 * <pre>
 * u8 sheetCount
 *   per sheet: UTF image name (GameUtil.loadImage), u8 frameCount, per frame s16 x, y, w, h
 * u8 animationCount                      (animation ids 0..animationCount-1, in order)
 *   per animation: u16 byteLength, then that many bytes:
 *     u8 frameCount,  per frame:  u8 partCount, per part u8 sheet, u8 sheetFrame, s16 dx, s16 dy, u8 transform
 *     u8 actionCount, per action: u8 stepCount, per step u8 frame, u8 ticks
 * </pre>
 * A part's sheet is an index into the active sheet set (sheets) when drawn; dx/dy are relative to
 * the player's position.
 */
public final class AnimationData {
    /** The active sheet set that AnimationPlayer draws with; screens swap it. */
    public static SpriteSheet[] sheets;

    /** Per frame: 5 shorts per part {sheet, sheetFrame, dx, dy, transform}. */
    short[][] frames;
    /** Per action: 2 shorts per step {frame, ticks}. */
    short[][] actions;

    /**
     * Reads the animations with the given ids into outAnims[id], and the sheets they use into
     * outSheets[sheet]. Entries that are already set are kept.
     */
    public static void load(String path, int[] ids, AnimationData[] outAnims, SpriteSheet[] outSheets) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(AnimationData.class.getResourceAsStream(path));
            int sheetCount = in.readUnsignedByte();
            String[] names = new String[sheetCount];
            short[][] rects = new short[sheetCount][];
            for (int s = 0; s < sheetCount; s++) {
                names[s] = in.readUTF();
                rects[s] = new short[in.readUnsignedByte() * 4];
                for (int i = 0; i < rects[s].length; i++) {
                    rects[s][i] = in.readShort();
                }
            }
            int count = in.readUnsignedByte();
            for (int id = 0; id < count; id++) {
                byte[] record = new byte[in.readUnsignedShort()];
                in.readFully(record);
                if (!contains(ids, id) || outAnims[id] != null) continue;
                AnimationData anim = new AnimationData();
                anim.read(new DataInputStream(new ByteArrayInputStream(record)));
                outAnims[id] = anim;
                for (int f = 0; f < anim.frames.length; f++) {
                    for (int p = 0; p < anim.frames[f].length; p += 5) {
                        int s = anim.frames[f][p];
                        if (outSheets[s] == null) {
                            outSheets[s] = new SpriteSheet(GameUtil.loadImage(names[s]), rects[s]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) return true;
        }
        return false;
    }

    private void read(DataInputStream in) throws java.io.IOException {
        frames = new short[in.readUnsignedByte()][];
        for (int f = 0; f < frames.length; f++) {
            short[] parts = new short[in.readUnsignedByte() * 5];
            for (int p = 0; p < parts.length; p += 5) {
                parts[p] = (short) in.readUnsignedByte();
                parts[p + 1] = (short) in.readUnsignedByte();
                parts[p + 2] = in.readShort();
                parts[p + 3] = in.readShort();
                parts[p + 4] = (short) in.readUnsignedByte();
            }
            frames[f] = parts;
        }
        actions = new short[in.readUnsignedByte()][];
        for (int a = 0; a < actions.length; a++) {
            short[] steps = new short[in.readUnsignedByte() * 2];
            for (int i = 0; i < steps.length; i++) {
                steps[i] = (short) in.readUnsignedByte();
            }
            actions[a] = steps;
        }
    }

    public int actionCount() {
        return actions == null ? 0 : actions.length;
    }

    public void release() {
        frames = null;
        actions = null;
    }
}
