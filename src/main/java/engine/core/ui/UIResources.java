package engine.core.ui;

import engine.core.gfx.anim.AnimationData;
import engine.core.gfx.anim.AnimationPlayer;

import java.io.DataInputStream;

/**
 * The UI definition table and the UI's own animations.
 *
 * Every widget is element id of group g: new X(g, id, ...). Groups are screens: 0 EquipScreen,
 * 1 ShopPanel, 2 SkillPanel, 3 geometry HelpScreen, 4 EquipPanel, 5 Forge, 6 OptionScreen,
 * 8 Shop, 10 SaveSlotScreen, 11 scene HelpScreen, 12 AboutScreen, 13 MainMenuScene,
 * 14 OptionsScene, 15 StartScreen, 16 overlays (OverlayLayer ids, Backdrop).
 *
 * File format of /bin/ui.bin (big-endian, written by tools/ui.py):
 * <pre>
 * u8 groupCount                           (group ids 0..groupCount-1, in order)
 *   per group: u8 elementCount            (element ids 0..elementCount-1, in order)
 *     per element: s16 x, s16 y, s16 w, s16 h (screen px), s8 animation id (-1 none), u8 action
 * </pre>
 * The animations are those of /bin/animation.bin, read into UIResources.animations with their
 * sheets into Defaults.sheets.
 */
public final class UIResources {
    public static final String ANIMATION_FILE = "/bin/animation.bin";
    /** The UI's animations by animation id. */
    public static AnimationData[] animations = new AnimationData[40];
    /** [group][id] = {x, y, w, h, animation, action}. */
    private static short[][][] table;
    private static final short[] NONE = { 0, 0, 0, 0, -1, 0 };

    /** Reads the definition table. */
    public static void load() {
        try {
            DataInputStream in = new DataInputStream(UIResources.class.getResourceAsStream("/bin/ui.bin"));
            table = new short[in.readUnsignedByte()][][];
            for (int g = 0; g < table.length; g++) {
                table[g] = new short[in.readUnsignedByte()][];
                for (int i = 0; i < table[g].length; i++) {
                    table[g][i] = new short[] { in.readShort(), in.readShort(), in.readShort(), in.readShort(), in.readByte(), (short) in.readUnsignedByte() };
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Loads the animations of every group and makes the UI sheet set the active one. */
    public static void build() {
        int[] groups = new int[table == null ? 0 : table.length];
        for (int g = 0; g < groups.length; g++) {
            groups[g] = g;
        }
        loadGroups(groups);
    }

    /** Loads the animations the elements of these groups use, and makes the UI sheet set active. */
    public static void loadGroups(int[] groups) {
        AnimationData.load(ANIMATION_FILE, animationIds(groups), animations, Defaults.sheets);
        AnimationData.sheets = Defaults.sheets;
    }

    /** Frees the animations the elements of these groups use; a later widget loads them again. */
    public static void unloadGroups(int[] groups) {
        int[] ids = animationIds(groups);
        for (int i = 0; i < ids.length; i++) {
            if (animations[ids[i]] != null) {
                animations[ids[i]].release();
                animations[ids[i]] = null;
            }
        }
    }

    private static int[] animationIds(int[] groups) {
        boolean[] used = new boolean[animations.length];
        int n = 0;
        for (int k = 0; k < groups.length; k++) {
            if (table == null || groups[k] < 0 || groups[k] >= table.length) continue;
            short[][] elements = table[groups[k]];
            for (int i = 0; i < elements.length; i++) {
                int a = elements[i][4];
                if (a >= 0 && a < used.length && !used[a]) {
                    used[a] = true;
                    n++;
                }
            }
        }
        int[] ids = new int[n];
        for (int a = 0; a < used.length; a++) {
            if (used[a]) ids[--n] = a;
        }
        return ids;
    }

    /** The element {x, y, w, h, animation, action}; an id the table lacks is an empty element. */
    static short[] element(int group, int id) {
        if (table == null || group < 0 || group >= table.length || id < 0 || id >= table[group].length) {
            return NONE;
        }
        return table[group][id];
    }

    /** The UI animation with this id, loaded on first use; null for a negative id. */
    static AnimationData animation(int id) {
        if (id < 0 || id >= animations.length) return null;
        if (animations[id] == null) {
            AnimationData.load(ANIMATION_FILE, new int[] { id }, animations, Defaults.sheets);
        }
        return animations[id];
    }

    /** A player looping the action of animation anim, or null when anim is negative. */
    static AnimationPlayer player(int anim, int action) {
        if (anim < 0) return null;
        AnimationPlayer p = new AnimationPlayer(animation(anim));
        p.setAction(action);
        return p;
    }
}
