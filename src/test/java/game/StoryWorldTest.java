/*
 * Plays one new game on stage 0 through the emulator and checks tasks, the track, the warp, the
 * save and shop screens, and the actor-state table that GameCanvas.saveState writes. place moves
 * the hero by writing its fixed-point fields, kill repeats attacks until a record is marked dead,
 * and savedStates decodes the table from a saveState stream. The tests run a, b, c, d, e, then
 * stateTable, each on the world the one before left. a kills monsters 4 to 6, which c relies on,
 * and c ends back on stage 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.core.script.ScriptManager;
import engine.core.task.TaskTable;
import game.role.Hero;
import game.role.Role;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NPC talk, tasks, the track, the warp and the world's side of saving and the shop on stage 0
 * of a new game (tools/stage.py): actor 1 gives tasks, 2 is the shop, 3 the save point, 4..6
 * monsters, 8 the track trigger, 9 the warp.
 * One game runs through the tests in name order: the task's kills come before the warp.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryWorldTest {

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.startToMenu();
        Emu.newGame();
    }

    /** Puts the hero at (px, py) facing dir and waits a few frames. */
    private static void place(int px, int py, int dir) throws InterruptedException {
        Hero h = GameCanvas.hero;
        // Positions are pixels shifted left by 8, so 180 becomes 46080, and the 250 ms let the
        // world react to the new spot.
        h.x = px << 8;
        h.y = py << 8;
        h.direction = dir;
        Thread.sleep(250);
    }

    /** Attacks monster record index from its left side until it dies. */
    private static void kill(int index) throws InterruptedException {
        // Bit 0x100 in column 2 of the record marks it dead, and at most 40 attacks are tried. A
        // record that is already dead leaves the loop at once.
        for (int i = 0; i < 40 && (Role.properties[index][2] & 0x100) == 0; i++) {
            Role m = WorldTest.actor(index);
            // Hp is refilled each round so the hero cannot die while it fights.
            GameCanvas.hero.stats[1] = GameCanvas.hero.stats[2];
            // Stands 24 px left of the monster, facing 3, the same side WorldTest.hit attacks
            // from.
            place((m.x >> 8) - 24, m.y >> 8, 3);
            Emu.key(Emu.FIRE);
        }
        assertTrue("monster " + index + " died", (Role.properties[index][2] & 0x100) != 0);
    }

    private static byte[] saveState() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameCanvas.saveState(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    /** The actor-state table as saveState writes it. */
    private static Hashtable savedStates() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saveState()));
        Hashtable table = new Hashtable();
        // The stream starts with a short count n, then n pairs of a UTF key and an int array. Only
        // this prefix is read, and the rest of the state is ignored.
        for (int n = in.readShort(); n > 0; n--) table.put(in.readUTF(), GameUtil.readInts(in));
        return table;
    }

    @Test
    public void a_talkingToTheNpcStartsThenFinishesItsTask() throws Exception {
        place(180, 240, 1);
        Emu.key(Emu.FIRE);
        assertTrue("the dialogue opens", ScriptManager.isOpen());
        // Talking takes task 0 at once (status 1), before the dialogue is paged.
        assertEquals("task 0 taken", 1, TaskTable.status[0]);
        assertTrue(TaskTable.hasUrgentTask());
        for (int i = 0; i < 5 && ScriptManager.isOpen(); i++) Emu.key(Emu.FIRE);
        assertFalse("the action key pages and closes it", ScriptManager.isOpen());

        // Killing monsters 4, 5 and 6 moves task 0 to 99, finished but not yet handed in.
        for (int m = 4; m <= 6; m++) kill(m);
        assertEquals("three kills reach the goal", 99, TaskTable.status[0]);
        assertTrue(TaskTable.hasFinishedTask());

        int gold = GameCanvas.hero.stats[14];
        place(180, 240, 1);
        Emu.key(Emu.FIRE);
        // A second talk hands the task in: status 100 and 200 gold added.
        assertEquals("handed in", 100, TaskTable.status[0]);
        assertEquals("reward", gold + 200, GameCanvas.hero.stats[14]);
        while (ScriptManager.isOpen()) Emu.key(Emu.FIRE);
    }

    @Test
    public void b_theTriggerPlaysTheTrackAndReturns() throws Exception {
        place(390, 256, 3);
        // Standing at (390, 256) runs trigger 8, which switches to the track screen (19) within 2
        // s.
        Emu.waitScreen(19, 2000);
        assertTrue(Role.trackActive);
        assertEquals(0, GameCanvas.trackIndex);
        int farthest = 0;
        // Up to 750 × 20 ms = 15 s. farthest keeps the greatest x seen, and the NPC is skipped
        // while it is null.
        for (int i = 0; i < 750 && GameCanvas.screenId == 19; i++) {
            Role npc = WorldTest.actor(1);
            if (npc != null && npc.x >> 8 > farthest) farthest = npc.x >> 8;
            Thread.sleep(20);
        }
        assertEquals("the NPC ran its keyframes to the trigger", 350, farthest);
        Emu.waitScreen(4, 1000);
        assertFalse(Role.trackActive);
        assertEquals(-1, GameCanvas.trackIndex);
        // The trigger record is marked dead afterwards, so walking over it again does nothing.
        assertTrue("the trigger plays once", (Role.properties[8][2] & 0x100) != 0);
    }

    @Test
    public void e_theShopNpcOpensTheShop() throws Exception {
        // The shop NPC stands near (260, 210), and facing 1 lets FIRE reach it.
        place(260, 210, 1);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(13, 3000);
        assertEquals("shop 0", 0, Role.shopIndex);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(4, 3000);
    }

    @Test
    public void d_theSavePointOpensTheSaveScreen() throws Exception {
        // Facing 0 at (330, 295) puts the save point within reach.
        place(330, 295, 0);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(14, 3000);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(4, 3000);
    }

    @Test
    public void c_theWarpLoadsStageOneAndTheWayBackKeepsAKill() throws Exception {
        // Monster 4 died in a, so kill returns at once and its kill is the one the warp must keep.
        kill(4);
        // x 1000 is the warp, and the loop waits up to 300 × 20 ms = 6 s for stage 1.
        place(1000, 256, 3);
        for (int i = 0; i < 300 && GameCanvas.currentStageId != 1; i++) Thread.sleep(20);
        Emu.waitScreen(4, 15000);
        Thread.sleep(200);
        assertEquals(1, GameCanvas.currentStageId);
        assertEquals("x as the warp says", 60, GameCanvas.hero.x >> 8);
        assertEquals("y as the warp says", 256, GameCanvas.hero.y >> 8);
        assertEquals("entry direction", 3, GameCanvas.hero.direction);
        // Keys pack the stage above bit 24: stage 0 with record 4 gives 0 << 24 | 4 = 4, the key
        // "4".
        assertTrue("stage 0's kill is filed under stage 0", savedStates().containsKey("4"));

        // x 18 on stage 1 is the way back, which lands the hero at x 960 on stage 0.
        place(18, 256, 2);
        for (int i = 0; i < 300 && GameCanvas.currentStageId != 0; i++) Thread.sleep(20);
        Emu.waitScreen(4, 15000);
        Thread.sleep(200);
        assertEquals(960, GameCanvas.hero.x >> 8);
        assertTrue("the killed monster stays gone", (Role.properties[4][2] & 0x100) != 0);
        Role m = WorldTest.actor(4);
        // The shell is rebuilt from the table with 0x20 set and 0x8 clear.
        assertTrue("restored disabled", m != null && m.hasFlag(0x20) && !m.hasFlag(0x8));
    }

    @Test
    public void stateTableKeysPackTheStageAndLoadStateReplacesTheTable() throws Exception {
        // The snapshot comes before the stage-5 entries are added, so loading it later must drop
        // them.
        byte[] saved = saveState();
        // Files the current actors under stage 5, so record 4 gets the key 5 << 24 | 4 = 83886084.
        GameCanvas.saveActorStates(5);
        Hashtable table = savedStates();
        int[] monster = (int[]) table.get(String.valueOf(5 << 24 | 4));
        assertEquals("flags, state, direction, x, y, hp", 6, monster.length);
        // 0x13c masks bits 0x100, 0x20, 0x10, 0x8 and 0x4, and 0x134 requires all of them except
        // 0x8.
        assertEquals("gone, disabled, not drawn", 0x134, monster[0] & 0x13c);
        assertEquals("dead", Role.STATE_DEAD, monster[1]);
        // The hero is record 0, and its key 5 << 24 = 83886080 is absent.
        assertFalse("the hero keeps no state", table.containsKey(String.valueOf(5 << 24)));

        GameCanvas.loadState(new DataInputStream(new ByteArrayInputStream(saved)));
        Hashtable loaded = savedStates();
        assertFalse("the stage-5 entries are gone", loaded.containsKey(String.valueOf(5 << 24 | 4)));
        for (java.util.Enumeration e = table.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            // >> 24 & 0x3f takes the stage back out of a key. Stage-5 keys must be gone and all
            // others kept, so loadState replaces the table instead of merging into it.
            assertEquals(key, (Integer.parseInt(key) >> 24 & 0x3f) != 5, loaded.containsKey(key));
        }
    }
}
