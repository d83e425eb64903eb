/*
 * The global game data and the boot loading steps of the item side. /bin/gamedata.bin holds, in
 * ItemStats's formats: names (readTexts: per row {name, description}; rows 0..7 the skill classes,
 * row 8 the boss), skills (readTable: per class [0] skill id, [1] type 0/1 active 2 passive,
 * [2] highest level, [3] mp cost, [4] power, [5] hero stat a passive level adds to, [6] that
 * amount, [7] names row, [8] cooldown in frames) and kits (readTable: start kits, {item row,
 * count} pairs; their equipment goes on equipped).
 */
package game.data;

import engine.core.data.ConsumableTable;
import engine.core.data.EquipTable;
import engine.core.data.ItemStats;
import engine.core.data.ItemTable;
import engine.core.data.MaterialTable;
import engine.core.data.SkillItem;
import engine.core.data.SkillTable;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class GameData {
    public static String[][] names;
    public static int[][] skills;
    public static short[][] kits;

    /** Makes the four bags and the skill table. */
    public static void init() {
        ItemTable.items = new Hashtable();
        ConsumableTable.items = new Hashtable();
        MaterialTable.items = new Hashtable();
        EquipTable.items = new Hashtable();
        SkillTable.skills = new Hashtable();
    }

    public static void load() {
        try {
            DataInputStream in = ItemStats.open("/bin/gamedata.bin");
            names = ItemStats.readTexts(in);
            short[][] rows = ItemStats.readTable(in);
            skills = new int[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                skills[i] = new int[rows[i].length];
                for (int j = 0; j < rows[i].length; j++) {
                    skills[i][j] = rows[i][j];
                }
            }
            kits = ItemStats.readTable(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void prepare() {
        SkillTable.build();
    }

    /** The new-game item state: empty bags, unlearned skills, then start kit `kit`. */
    public static void reset(int kit) {
        ItemTable.items.clear();
        ConsumableTable.items.clear();
        MaterialTable.items.clear();
        EquipTable.items.clear();
        SkillTable.build();
        for (int i = 0; i < kits[kit].length; i += 2) {
            int row = kits[kit][i];
            SkillItem.store(SkillItem.create((byte) ItemStats.table[row][2], row), kits[kit][i + 1]);
            if (ItemStats.table[row][2] == 0 && ItemStats.table[row][3] >= 0) {
                ((SkillItem) ItemTable.items.get(String.valueOf(ItemStats.table[row][1]))).flags[7] = 1;
            }
        }
    }
}
