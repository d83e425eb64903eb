/*
 * The bag of consumables (category 1).
 */
package engine.core.data;

import game.role.Role;

import java.util.Hashtable;

public final class ConsumableTable {
    public static Hashtable items;

    /** Heals hp by the item's stat 0 and mp by stat 1, up to their maxima, and spends one unit. */
    public static void use(Role role, SkillItem it) {
        role.stats[1] = Math.min(role.stats[1] + it.stats[0], role.stats[2]);
        role.stats[3] = Math.min(role.stats[3] + it.stats[1], role.stats[4]);
        SkillItem.remove(it, 1);
    }
}
