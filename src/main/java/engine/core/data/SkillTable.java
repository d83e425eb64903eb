/*
 * Every skill of the hero, one a class, keyed by the skill id as a decimal string.
 */
package engine.core.data;

import game.data.GameData;
import game.role.Role;

import java.util.Hashtable;

public final class SkillTable {
    public static Hashtable skills;

    /** Builds the skills, unlearned, from GameData.skills and the names rows they point at. */
    public static void build() {
        skills.clear();
        for (int c = 0; c < GameData.skills.length; c++) {
            int[] row = GameData.skills[c];
            SkillItem s = new SkillItem();
            s.id = row[0];
            s.type = row[1];
            s.slot = c;
            s.attrs[1] = (short) c;
            s.props[3] = (short) row[2];
            s.count = 0;
            s.name = GameData.names[row[7]][0];
            s.description = GameData.names[row[7]][1];
            skills.put(String.valueOf(s.id), s);
        }
    }

    /**
     * Brings the passive skills into role's stats. Their bonus is summed with the equipment's, so
     * it is rebuilt whole whichever class (-1 all) changed.
     */
    public static void applyTo(Role role, int cls) {
        ItemTable.refreshStats(role, -1);
    }
}
