/*
 * The flyer (projectile) table, read at boot loading step 8 from /bin/flyer.bin. The file holds
 * five blocks of shorts, each a short count followed by that many shorts: entries (four shorts a
 * flyer: animation id, action, speed in px a frame, damage), offsets (start of each flyer in
 * entries), frames, parts and links (the frame, part and follow-up flyer lists, read past:
 * nothing uses them).
 */
package engine.core.data;

import java.io.DataInputStream;
import java.io.IOException;

public final class FlyerData {
    public static short[] entries;
    public static short[] offsets;

    private static short[] read(DataInputStream in) throws IOException {
        short[] a = new short[in.readShort()];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readShort();
        }
        return a;
    }

    public static short[] readEntries(DataInputStream in) throws IOException {
        return read(in);
    }

    public static short[] readOffsets(DataInputStream in) throws IOException {
        return read(in);
    }

    public static void readFrames(DataInputStream in) throws IOException {
        read(in);
    }

    public static void readParts(DataInputStream in) throws IOException {
        read(in);
    }

    public static void readLinks(DataInputStream in) throws IOException {
        read(in);
    }
}
