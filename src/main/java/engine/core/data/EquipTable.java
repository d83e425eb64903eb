/*
 * The bag of gems and strengthening stones (category 4), the materials of SkillItem.forge.
 */
package engine.core.data;

import java.util.Hashtable;

public final class EquipTable {
    public static Hashtable items;
}
