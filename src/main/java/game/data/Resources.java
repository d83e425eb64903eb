package game.data;

import engine.core.gfx.SpriteSheet;
import engine.core.gfx.anim.AnimationData;

import game.GameCanvas;
import game.role.Role;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The game's animations and sheets (filled per stage by AnimationData.load), and the loaded
 * stage: its actor records, tracks and banner texts.
 *
 * An actor record is recordLength shorts: 0 class node (classTypes[node] is its class type),
 * 1 name or entry direction, 2 flags, 3 state, 4 hp, 5 attack, 6 defence, 7 direction, 8 x, 9 y
 * (px), 10..13 bounds {left, top, right, bottom} (px), 14 animation id, 15..17 values of the
 * class (exp of a monster, tasks of an NPC, target stage, x, y of a warp, ...). Record 0 of a
 * stage is the hero.
 *
 * File /bin/stage.bin (big-endian, written by tools/stage.py):
 * <pre>
 * u8 stageCount
 *   per stage: u8 count, count x u8 animation id        (stageAnimations)
 * u16 classCount, classCount x s16 class type            (classTypes, by class node)
 * u16 recordLength
 * stageCount x s32 offset of the stage's block in the file
 * stage block:
 *   u16 actorCount, actorCount x recordLength x s16      (actorData)
 *   u8 trackCount, per track: s16 length (frames), u8 size,
 *     per track actor: s16 actor index, u8 keyCount, keyCount x {s16 frame, x, y, action}
 *   u8 bannerCount, bannerCount x UTF
 * </pre>
 */
public final class Resources {
    public static int animationCount = 40;
    public static AnimationData[] animations = new AnimationData[animationCount];
    public static SpriteSheet[] sheets = new SpriteSheet[8];
    public static short[][] stageAnimations;
    public static short objectCount;
    public static short[] classTypes;
    public static int recordLength;
    private static int[] stageOffsets;

    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static int trackCount;
    public static short[] trackLengths;
    public static short[] trackSizes;
    public static short[][] trackActors;
    /** [track][track actor] keyframes {frame, x, y, action}, read by Role.updateTrack. */
    public static short[][][] trackData;
    public static String[] bannerTexts;

    static {
        try {
            DataInputStream in = open();
            int stages = in.readUnsignedByte();
            stageAnimations = new short[stages][];
            for (int s = 0; s < stages; s++) {
                stageAnimations[s] = new short[in.readUnsignedByte()];
                for (int i = 0; i < stageAnimations[s].length; i++) stageAnimations[s][i] = (short) in.readUnsignedByte();
            }
            classTypes = new short[in.readUnsignedShort()];
            for (int i = 0; i < classTypes.length; i++) classTypes[i] = in.readShort();
            recordLength = in.readUnsignedShort();
            stageOffsets = new int[stages];
            for (int s = 0; s < stages; s++) stageOffsets[s] = in.readInt();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DataInputStream open() throws java.io.IOException {
        InputStream raw = Resources.class.getResourceAsStream("/bin/stage.bin");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        for (int n; (n = raw.read(buf)) > 0;) bytes.write(buf, 0, n);
        raw.close();
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** Reads the actors, tracks and banners of a stage and sizes GameCanvas's actor tables for it. */
    public static void loadStage(int stage) {
        try {
            DataInputStream in = open();
            in.skip(stageOffsets[stage]);
            actorCount = in.readUnsignedShort();
            objectCount = (short) actorCount;
            actorData = new short[actorCount * recordLength];
            actorOffsets = new int[actorCount];
            Role.properties = new int[actorCount][recordLength];
            for (int i = 0; i < actorCount; i++) {
                actorOffsets[i] = i * recordLength;
                for (int k = 0; k < recordLength; k++) {
                    actorData[i * recordLength + k] = in.readShort();
                    Role.properties[i][k] = actorData[i * recordLength + k];
                }
            }
            trackCount = in.readUnsignedByte();
            trackLengths = new short[trackCount];
            trackSizes = new short[trackCount];
            trackActors = new short[trackCount][];
            trackData = new short[trackCount][][];
            for (int t = 0; t < trackCount; t++) {
                trackLengths[t] = in.readShort();
                trackSizes[t] = (short) in.readUnsignedByte();
                trackActors[t] = new short[trackSizes[t]];
                trackData[t] = new short[trackSizes[t]][];
                for (int i = 0; i < trackSizes[t]; i++) {
                    trackActors[t][i] = in.readShort();
                    trackData[t][i] = new short[in.readUnsignedByte() * 4];
                    for (int k = 0; k < trackData[t][i].length; k++) trackData[t][i][k] = in.readShort();
                }
            }
            bannerTexts = new String[in.readUnsignedByte()];
            for (int i = 0; i < bannerTexts.length; i++) bannerTexts[i] = in.readUTF();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameCanvas.actorSlotByIndex = new short[actorCount];
        GameCanvas.actorMask = new long[actorCount];
    }
}
