/*
 * Checks the rules the world code rests on: the damage formula, level-ups, the shell list against
 * the record-to-shell map, and each record's map-cell mask. All tests share one MIDlet in the
 * world, and the hero is moved and its stats set through its fields.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.data.Resources;
import game.role.Hero;
import game.role.Role;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the world jobs rest on: damage, levels, the actor shell lists and the visible masks. */
public class WorldRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Emu.startToMenu();
        WorldTest.toWorld();
    }

    @Test
    public void damageIsAttackLessDefenceUpToThreeMoreAndAtLeastOne() throws Exception {
        Hero h = GameCanvas.hero;
        Role m = WorldTest.near(WorldTest.MONSTER);
        int attack = h.stats[5];
        // With attack 5 above the monster's defence, a hit takes 5 plus 0 to 3, so 5 to 8.
        h.stats[5] = m.stats[6] + 5;
        int lost = WorldTest.hit(m);
        assertTrue("5..8: " + lost, lost >= 5 && lost <= 8);
        h.stats[5] = 0;
        // Attack 0 is below defence, but the loss is held at 1.
        assertEquals(1, WorldTest.hit(m));
        // Attack is put back for the other tests.
        h.stats[5] = attack;
    }

    @Test
    public void expCarriesOverLevelsAndEachLevelRaisesTheNumbers() throws Exception {
        Hero h = GameCanvas.hero;
        WorldTest.place(150, 440, 0);
        h.stats[7] = 0;
        h.stats[19] = 1;
        h.stats[15] = 100;
        int maxHp = h.stats[2], attack = h.stats[5], points = h.stats[34];
        // 350 exp from level 1: 100 reaches level 2, 200 reaches level 3, 50 are left, and level 3
        // needs 300.
        h.addExp(350);
        assertEquals("100 then 200 taken", 3, h.stats[19]);
        assertEquals(50, h.stats[7]);
        assertEquals(300, h.stats[15]);
        assertEquals(maxHp + 40, h.stats[2]);
        assertEquals("healed", h.stats[2], h.stats[1]);
        assertEquals(attack + 6, h.stats[5]);
        assertEquals(points + 2, h.stats[34]);
    }

    /** Every busy shell is mapped from its record and back, once. */
    private static void assertLists() {
        boolean[] seen = new boolean[GameCanvas.ACTOR_CAPACITY];
        int busy = 0;
        // Follows nextActor from firstActor until a negative link, so a cycle trips "listed once".
        for (int s = GameCanvas.firstActor; s >= 0; s = GameCanvas.nextActor[s]) {
            assertFalse("listed once", seen[s]);
            seen[s] = true;
            int index = GameCanvas.actors[s].actorIndex;
            // A negative actorIndex marks a free shell, which has no map entry.
            if (index >= 0) {
                assertEquals(s, GameCanvas.actorSlotByIndex[index]);
                busy++;
            }
        }
        int mapped = 0;
        for (int i = 0; i < Resources.actorCount; i++) if (GameCanvas.actorSlotByIndex[i] >= 0) mapped++;
        // Equal counts plus the back mapping mean no record points at a shell outside the list.
        assertEquals(mapped, busy);
    }

    @Test
    public void anActorOutOfViewFreesItsShellAndComesBackAsItWas() throws Exception {
        WorldTest.place(180, 290, 0);
        Role npc = WorldTest.actor(1);
        assertTrue("in view", npc != null);
        npc.direction = 2;
        assertLists();
        // (900, 440) takes the NPC out of view, which frees its shell and unmaps record 1.
        WorldTest.place(900, 440, 0);
        assertEquals("out of view", -1, GameCanvas.actorSlotByIndex[1]);
        assertLists();
        WorldTest.place(180, 290, 0);
        npc = WorldTest.actor(1);
        assertEquals(1, npc.actorIndex);
        // The direction set before leaving comes back from the record into whatever shell record 1
        // now holds.
        assertEquals("its record kept the change", 2, npc.direction);
        assertLists();
    }

    @Test
    public void eachRecordsMaskHoldsTheMapCellsItsBoundsCover() {
        // Cells are 256 px, and a partial cell counts, so a width of 1000 gives (1000 + 255) >> 8
        // = 4 columns.
        int columns = (GameCanvas.mapRenderer.layer.width + 255) >> 8;
        int rows = (GameCanvas.mapRenderer.layer.height + 255) >> 8;
        for (int i = 0; i < Resources.actorCount; i++) {
            // From offset 10 a record holds its bounds in the order left, top, right, bottom.
            int off = Resources.actorOffsets[i] + 10;
            short[] b = Resources.actorData;
            long mask = 0;
            for (int q = 0; q < rows; q++) {
                for (int r = 0; r < columns; r++) {
                    // Cell r spans x r*256 to r*256+255 and counts when it overlaps the bounds:
                    // left 300 and right 520 set columns 1 and 2.
                    if (r * 256 <= b[off + 2] && r * 256 + 255 >= b[off] && q * 256 <= b[off + 3] && q * 256 + 255 >= b[off + 1]) {
                        // Bit q * columns + r numbers the cells row by row.
                        mask |= 1L << (q * columns + r);
                    }
                }
            }
            assertEquals("record " + i, mask, GameCanvas.actorMask[i]);
        }
    }
}
