/*
 * One inventory item or one skill. Items are built from a row of the ItemStats tables by create
 * and kept in the bag of their category (bagOf); skills are built by SkillTable.build from
 * GameData.skills. The static methods carry the item rules: equip state, selling, skill upgrades,
 * forging (strengthening and inlaying) and crafting from recipes.
 */
package engine.core.data;

import game.role.Role;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

public final class SkillItem {
    /**
     * Gold to strengthen (strengthenCosts) or inlay (inlayCosts) an item standing at level i of
     * that kind; the lengths are the highest levels.
     */
    public static int[] strengthenCosts = {100, 200, 400, 800, 1600};
    public static int[] inlayCosts = {200, 500, 1000};
    private static final Random random = new Random();

    /** [7] is 1 while the item is equipped. */
    public byte[] flags = new byte[8];
    /** [0] category, [1] row (ItemStats row for items, class 0..7 for skills), [2] strengthening level, [3] inlay level. */
    public short[] attrs = new short[4];
    /** [3] is a skill's highest level. */
    public short[] props = new short[4];
    int id;
    int type;
    int slot;
    /** Items: quantity owned. Skills: levels learned, 0 = not learned. */
    int count = 1;
    /** Skills: level, shown minus one; 1 = not learned. */
    int level = 1;
    String name;
    String description;
    short[] stats = new short[11];

    public static SkillItem create(byte category, int index) {
        SkillItem it = new SkillItem();
        it.type = category;
        it.attrs[0] = category;
        it.attrs[1] = (short) index;
        it.id = ItemStats.table[index][1];
        it.slot = ItemStats.table[index][3];
        it.name = ItemStats.texts[index][0];
        it.description = ItemStats.texts[index][1];
        System.arraycopy(ItemStats.values[index], 1, it.stats, 0, it.stats.length);
        return it;
    }

    /** The ItemStats row of item id, or -1. */
    public static int findIndex(int id) {
        for (int i = 0; i < ItemStats.table.length; i++) {
            if (ItemStats.table[i][1] == id) {
                return i;
            }
        }
        return -1;
    }

    /** The bag of a category: 0 and 5 (recipes) ItemTable, 1 ConsumableTable, 3 MaterialTable, 4 EquipTable. */
    public static Hashtable bagOf(int type) {
        switch (type) {
            case 1: return ConsumableTable.items;
            case 3: return MaterialTable.items;
            case 4: return EquipTable.items;
            default: return ItemTable.items;
        }
    }

    /** Adds qty of the item's kind to its bag, stacking on an entry of the same id. */
    public static void store(SkillItem item, int qty) {
        Hashtable bag = bagOf(item.type);
        SkillItem have = (SkillItem) bag.get(String.valueOf(item.id));
        if (have == null) {
            have = create((byte) item.type, item.attrs[1]);
            have.count = 0;
            bag.put(String.valueOf(item.id), have);
        }
        have.count += qty;
    }

    /** Takes qty from a bag entry and drops the entry when none is left. */
    static void remove(SkillItem item, int qty) {
        item.count -= qty;
        if (item.count <= 0) {
            bagOf(item.type).remove(String.valueOf(item.id));
        }
    }

    private static int countOf(int row) {
        SkillItem have = (SkillItem) bagOf(ItemStats.table[row][2]).get(String.valueOf(ItemStats.table[row][1]));
        return have == null ? 0 : have.count;
    }

    public static boolean isEquipped(Role hero, SkillItem it) {
        return it.flags[7] == 1;
    }

    /** Credits getPrice() for each unit sold (at most the quantity owned) to stats[14]. */
    public static void sell(Role hero, SkillItem it, int qty) {
        if (qty > it.count) {
            qty = it.count;
        }
        hero.stats[14] += it.getPrice() * qty;
        remove(it, qty);
        if (it.count <= 0 && it.flags[7] == 1) {
            it.flags[7] = 0;
            ItemTable.refreshStats(hero, it.slot);
        }
    }

    /** 0 not a skill, 1 no skill point (stats[34]), 2 highest level reached, 3 upgraded. */
    public static int upgrade(Role hero, SkillItem skill) {
        if (hero == null || skill == null || SkillTable.skills.get(String.valueOf(skill.id)) != skill) {
            return 0;
        }
        if (skill.level - 1 >= skill.props[3]) {
            return 2;
        }
        if (hero.stats[34] <= 0) {
            return 1;
        }
        hero.stats[34]--;
        skill.level++;
        skill.count = skill.level - 1;
        SkillTable.applyTo(hero, skill.attrs[1]);
        return 3;
    }

    /**
     * Strengthens (material kind 0) or inlays equip with one unit of material. Check mode: 0 no
     * material, 1 gem does not fit the item's slot, 2 too little gold, 6 highest level, 5 ready.
     * Perform mode spends the material and returns 3 on a failed roll against the material's rate,
     * or 4 on success: the gold is paid, the level rises and the material's stats add to the item.
     */
    public static int forge(Role hero, SkillItem equip, SkillItem material, boolean perform) {
        if (equip == null || material == null || material.count <= 0
                || EquipTable.items.get(String.valueOf(material.id)) != material) {
            return 0;
        }
        short[] gem = ItemStats.table[material.attrs[1]];
        boolean strengthen = gem[0] == 0;
        if (!strengthen && material.slot != equip.slot) {
            return 1;
        }
        int kind = strengthen ? 2 : 3;
        int[] costs = strengthen ? strengthenCosts : inlayCosts;
        if (equip.attrs[kind] >= costs.length) {
            return 6;
        }
        int cost = costs[equip.attrs[kind]];
        if (hero.stats[14] < cost) {
            return 2;
        }
        if (!perform) {
            return 5;
        }
        remove(material, 1);
        if (random.nextInt(100) >= gem[11]) {
            return 3;
        }
        hero.stats[14] -= cost;
        equip.attrs[kind]++;
        for (int i = 0; i < equip.stats.length; i++) {
            equip.stats[i] += material.stats[i];
        }
        if (equip.flags[7] == 1) {
            ItemTable.refreshStats(hero, equip.slot);
        }
        return 4;
    }

    /** The item a recipe makes, or null when it is no recipe or a material is short. */
    public static SkillItem craft(Role hero, SkillItem recipe) {
        if (recipe == null || recipe.type != 5 || !checkMaterials(recipe, false)) {
            return null;
        }
        int row = ItemStats.recipes[recipe.attrs[1]][9];
        return create((byte) ItemStats.table[row][2], row);
    }

    /** Whether the bags hold every material of the recipe; consume takes them out. */
    public static boolean checkMaterials(SkillItem recipe, boolean consume) {
        int[] m = getMaterials(recipe);
        for (int i = 0; i < m.length; i += 2) {
            if (countOf(m[i]) < m[i + 1]) {
                return false;
            }
        }
        for (int i = 0; consume && i < m.length; i += 2) {
            remove((SkillItem) bagOf(ItemStats.table[m[i]][2]).get(String.valueOf(ItemStats.table[m[i]][1])), m[i + 1]);
        }
        return true;
    }

    /** {material row, count, ...} of the recipe. */
    public static int[] getMaterials(SkillItem recipe) {
        short[] r = ItemStats.recipes[recipe.attrs[1]];
        int[] m = new int[r[8] * 2];
        for (int i = 0; i < m.length; i++) {
            m[i] = r[i];
        }
        return m;
    }

    /** The recipe's description, then one line per material: name, owned/needed. */
    public static String describe(SkillItem recipe) {
        StringBuffer sb = new StringBuffer(recipe.description);
        int[] m = getMaterials(recipe);
        for (int i = 0; i < m.length; i += 2) {
            sb.append('|').append(ItemStats.texts[m[i]][0]).append(' ').append(countOf(m[i])).append('/').append(m[i + 1]);
        }
        return sb.toString();
    }

    /** The four bags, then the skill levels. */
    public static void writeAll(DataOutputStream out) throws IOException {
        Hashtable[] bags = {ItemTable.items, ConsumableTable.items, MaterialTable.items, EquipTable.items};
        out.writeShort(bags[0].size() + bags[1].size() + bags[2].size() + bags[3].size());
        for (int b = 0; b < bags.length; b++) {
            for (Enumeration e = bags[b].elements(); e.hasMoreElements();) {
                SkillItem it = (SkillItem) e.nextElement();
                out.writeByte(it.type);
                out.writeShort(it.attrs[1]);
                out.writeShort(it.count);
                out.writeByte(it.flags[7]);
                out.writeShort(it.attrs[2]);
                out.writeShort(it.attrs[3]);
                for (int i = 0; i < it.stats.length; i++) {
                    out.writeShort(it.stats[i]);
                }
            }
        }
        out.writeShort(SkillTable.skills.size());
        for (Enumeration e = SkillTable.skills.elements(); e.hasMoreElements();) {
            SkillItem s = (SkillItem) e.nextElement();
            out.writeShort(s.id);
            out.writeShort(s.level);
        }
    }

    public static void readAll(DataInputStream in) throws IOException {
        ItemTable.items.clear();
        ConsumableTable.items.clear();
        MaterialTable.items.clear();
        EquipTable.items.clear();
        for (int n = in.readShort(); n > 0; n--) {
            SkillItem it = create(in.readByte(), in.readShort());
            it.count = in.readShort();
            it.flags[7] = in.readByte();
            it.attrs[2] = in.readShort();
            it.attrs[3] = in.readShort();
            for (int i = 0; i < it.stats.length; i++) {
                it.stats[i] = in.readShort();
            }
            bagOf(it.type).put(String.valueOf(it.id), it);
        }
        for (int n = in.readShort(); n > 0; n--) {
            SkillItem s = (SkillItem) SkillTable.skills.get(String.valueOf(in.readShort()));
            s.level = in.readShort();
            s.count = s.level - 1;
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /** Items: equip slot 0..4 (-1 none). Skills: the class. */
    public int getSlot() {
        return slot;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return name + "|" + description;
    }

    /** A recipe's name, its text and the item it makes; another item's description. */
    public String getRecipeTooltip() {
        if (type != 5) {
            return getDescription();
        }
        return getDescription() + "|\u6210\u54c1:" + ItemStats.texts[ItemStats.recipes[attrs[1]][9]][0];
    }

    public int getPrice() {
        return ItemStats.table[attrs[1]][5];
    }

    public int getUnitPrice() {
        return ItemStats.table[attrs[1]][4];
    }

    public int getCost() {
        return ItemStats.table[attrs[1]][6];
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public short[] getStats() {
        return stats;
    }

    public int getStrengthenLevel() {
        return attrs[2];
    }

    public int getInlayLevel() {
        return attrs[3];
    }
}
