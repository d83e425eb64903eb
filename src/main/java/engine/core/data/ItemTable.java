/*
 * The hero's equipment bag (category 0, with the recipes, category 5) and the equip rules. The
 * stat bonus of the equipped items and the learned passive skills is kept in the hero's statBonus,
 * so refreshStats can take the old bonus out of stats before adding the new one.
 */
package engine.core.data;

import game.data.GameData;
import game.role.Hero;
import game.role.Role;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ItemTable {
    public static Hashtable items;
    /** The hero stat each of an item's eleven stats adds to (-1 none): 2 max hp, 3 max mp, 4, 5, 6, 7, 10 the combat stats. */
    private static final int[] STAT_MAP = {-1, -1, 2, 4, 5, 6, 9, 10, -1, -1, 8};

    /** Equips it in its slot, taking off the item there, if it is equipment the hero's level (stats[19]) allows. */
    public static boolean equip(Role role, SkillItem it) {
        if (it.type != 0 || it.slot < 0 || it.slot > 4 || role.stats[19] < ItemStats.table[it.attrs[1]][7]) {
            return false;
        }
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            SkillItem other = (SkillItem) e.nextElement();
            if (other.flags[7] == 1 && other.slot == it.slot) {
                other.flags[7] = 0;
            }
        }
        it.flags[7] = 1;
        refreshStats(role, it.slot);
        return true;
    }

    public static boolean unequip(Role role, SkillItem it) {
        if (it.flags[7] != 1) {
            return false;
        }
        it.flags[7] = 0;
        refreshStats(role, it.slot);
        return true;
    }

    /**
     * Rebuilds the bonus of every equipped item and learned passive skill into role.stats. The
     * bonus is one sum, so it is rebuilt whole whichever slot (-1 all) changed.
     */
    public static void refreshStats(Role role, int slot) {
        int[] bonus = new int[role.stats.length];
        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            SkillItem it = (SkillItem) e.nextElement();
            for (int k = 0; it.flags[7] == 1 && k < STAT_MAP.length; k++) {
                if (STAT_MAP[k] >= 0) {
                    bonus[STAT_MAP[k]] += it.stats[k];
                }
            }
        }
        for (Enumeration e = SkillTable.skills.elements(); e.hasMoreElements();) {
            SkillItem s = (SkillItem) e.nextElement();
            if (s.type == 2 && s.count > 0) {
                bonus[GameData.skills[s.slot][5]] += GameData.skills[s.slot][6] * s.count;
            }
        }
        int[] old = ((Hero) role).statBonus;
        for (int i = 0; i < bonus.length; i++) {
            role.stats[i] += bonus[i] - old[i];
            old[i] = bonus[i];
        }
        role.stats[1] = Math.min(role.stats[1], role.stats[2]);
        role.stats[3] = Math.min(role.stats[3], role.stats[4]);
    }

    /** The item state of a new game: GameData's start kit 0. */
    public static void reset() {
        GameData.reset(0);
    }
}
