/*
 * Drives the slot screens with emulator keys and checks GameCanvas, TaskTable and SaveManager
 * fields after each step. toMenu, menuReady, quitToMenu and toSavePoint carry the game between
 * tests. Each test leaves it either in the world (screen 4) or on the main menu (screen 2), and
 * the next test starts from there, so renaming a test changes the order and breaks the chain. Slot
 * 0 is filled by b, rewritten by c and emptied by e, while slot 1 is written directly through
 * SaveManager by f.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.core.data.ItemTable;
import engine.core.data.SkillItem;
import engine.core.task.TaskTable;
import game.data.Resources;
import game.geometry.BaseScreen;
import game.save.SaveManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game, then save and continue through the slot screens (16 new game, 15 load, 14 save)
 * over SaveManager's record stores. One MIDlet for the class: the tests run in name order, each
 * starting where the one before ended.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    @BeforeClass
    public static void toMenu() throws Exception {
        Emu.startToMenu();
    }

    /** The menu takes keys once its header animation has played. */
    private static void menuReady() throws InterruptedException {
        // The 20 s limit covers the way back to screen 2 from the world or a slot screen.
        Emu.waitScreen(2, 20000);
        Emu.menuShown();
    }

    /** From the world: system menu, the system tab (left of the first), down to the last entry, confirm twice. */
    private static void quitToMenu() throws InterruptedException {
        Emu.key(Emu.SOFT_LEFT);
        Emu.key(Emu.LEFT);
        // Seven downs from the top of the system tab reach its last entry, so a tab with a
        // different number of entries needs this count changed.
        for (int i = 0; i < 7; i++) Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        // The second FIRE answers the question that the first one opens.
        Emu.key(Emu.FIRE);
        menuReady();
    }

    private static void toSavePoint() throws InterruptedException {
        // (330, 290) stands the hero at the save point, and the 300 ms let the world see the new
        // spot before FIRE talks to it.
        GameCanvas.hero.setPosition(330, 290);
        Thread.sleep(300);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(14, 3000);
    }

    @Test
    public void a_newGameReachesTheWorldWithTheHeroAtTheStageStart() throws Exception {
        Emu.key(Emu.FIRE);
        // Menu entry 0 leads to the new-game slot screen (16). FIRE there starts the game, whose
        // load may take up to 15 s.
        Emu.waitScreen(16, 3000);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(4, 15000);
        assertEquals(0, GameCanvas.currentStageId);
        // Hero coordinates are fixed point with 8 fractional bits, so x >> 8 is pixels: a start x
        // of 200 means hero.x is 200 << 8 = 51200.
        assertEquals(Resources.actorData[8], GameCanvas.hero.x >> 8);
        assertEquals(Resources.actorData[9], GameCanvas.hero.y >> 8);
        // stats[19] is the level, and task 0 has not been taken yet.
        assertEquals(1, GameCanvas.hero.stats[19]);
        assertEquals(0, TaskTable.status[0]);
    }

    @Test
    public void b_saveThenContinueRestoresStageHeroAndTask() throws Exception {
        // Level 4, gold 1234 and task 0 taken are the values the save must carry, set apart from
        // what the game starts with.
        GameCanvas.hero.stats[19] = 4;
        GameCanvas.hero.stats[14] = 1234;
        TaskTable.status[0] = 1;
        toSavePoint();
        Emu.key(Emu.FIRE);
        // waitFor polls because the record may be written on the game thread after the key.
        assertTrue("an empty slot saves at once", Emu.waitFor(() -> SaveManager.slotPresent[0]));
        assertTrue("the toast shows", BaseScreen.toastOverlay.active);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(4, 3000);
        // the warp of stage 0 leads to stage 1; what changes there is not saved
        GameCanvas.hero.stats[14] = 7;
        TaskTable.status[0] = 99;
        // x 1000 is the stage-0 warp, and the loop waits up to 750 × 20 ms = 15 s for stage 1
        // before waiting for the world.
        GameCanvas.hero.setPosition(1000, 256);
        for (int i = 0; i < 750 && GameCanvas.currentStageId != 1; i++) Thread.sleep(20);
        Emu.waitScreen(4, 15000);
        quitToMenu();
        // RIGHT moves the menu cursor from entry 0 to entry 1, which opens the load screen (15).
        Emu.key(Emu.RIGHT);
        Emu.menuShown();
        Emu.key(Emu.FIRE);
        Emu.waitScreen(15, 3000);
        // Two FIRE presses on slot 0 load it.
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(4, 15000);
        // Every value is the one saved in b, including stage 0 and x 330 at the save point, not
        // the 7 gold, task 99 and stage 1 that followed.
        assertEquals(0, GameCanvas.currentStageId);
        assertEquals(4, GameCanvas.hero.stats[19]);
        assertEquals(1234, GameCanvas.hero.stats[14]);
        assertEquals(1, TaskTable.status[0]);
        assertEquals(330, GameCanvas.hero.x >> 8);
        Thread.sleep(2000); // a restored world pauses 1.5 s before it plays
    }

    @Test
    public void c_savingOverAFilledSlotAsksFirst() throws Exception {
        // Level 6 differs from the 4 in byte 3 of slot 0's record, so an overwrite is visible
        // there.
        GameCanvas.hero.stats[19] = 6;
        toSavePoint();
        Emu.key(Emu.FIRE);
        // On a filled slot FIRE asks first, and SOFT_RIGHT closes the question with the save
        // screen still open.
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(14, 1000);
        assertEquals("back closes the question unsaved", 4, SaveManager.recordBuffers[0][3]);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        // FIRE on the slot and FIRE on the question write the record, after which byte 3 reads 6.
        assertTrue(Emu.waitFor(() -> SaveManager.recordBuffers[0][3] == 6));
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(4, 3000);
    }

    @Test
    public void d_loadOfAnEmptySlotAsksToDeleteAndBackReturnsToEntry1() throws Exception {
        // Starts in the world where c ended.
        quitToMenu();
        Emu.key(Emu.RIGHT);
        Emu.menuShown();
        Emu.key(Emu.FIRE);
        Emu.waitScreen(15, 3000);
        // DOWN moves to slot 1, which b to e never write.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        // FIRE on the empty slot opens the delete question, and SOFT_RIGHT closes it, leaving
        // screen 15 up.
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(15, 1000);
        Emu.key(Emu.SOFT_RIGHT);
        menuReady();
        // The menu cursor stayed on entry 1, so FIRE opens the load screen again.
        Emu.key(Emu.FIRE);
        Emu.waitScreen(15, 3000);
        Emu.key(Emu.SOFT_RIGHT);
        menuReady();
    }

    @Test
    public void e_newGameOverAFilledSlotDeletesIt() throws Exception {
        // LEFT returns the cursor to entry 0, new game.
        Emu.key(Emu.LEFT);
        Emu.menuShown();
        Emu.key(Emu.FIRE);
        Emu.waitScreen(16, 3000);
        Emu.key(Emu.FIRE);
        // Slot 0 is filled, so the second FIRE confirms starting over it.
        Emu.key(Emu.FIRE);
        Emu.waitScreen(4, 15000);
        // Starting over the slot removed its record, and the hero is back at level 1.
        assertFalse(SaveManager.scanSlots()[0]);
        assertEquals(1, GameCanvas.hero.stats[19]);
    }

    @Test
    public void f_aSaveRecordRoundTrips() throws Exception {
        // Values unlike the defaults in fields the record holds, so each check can tell a restored
        // value from a reset one.
        GameCanvas.hero.stats[7] = 33;
        GameCanvas.hero.statBonus[5] = 2;
        GameCanvas.skillSlots[1][2] = 3;
        TaskTable.progress[0] = 2;
        TaskTable.counters[3] = 5;
        String material = String.valueOf(SkillItem.create((byte) 3, 0).getId());
        SkillItem.store(SkillItem.create((byte) 3, 0), 5);
        // The count is read after the store, so it includes any of this item already in the bag.
        int count = ((SkillItem) SkillItem.bagOf(3).get(material)).getCount();
        int[] stats = (int[]) GameCanvas.hero.stats.clone();
        SaveManager.save(1);
        // Clearing the items means the count after load can only come from the record.
        ItemTable.reset();
        SaveManager.load(1);
        assertEquals("the bag is restored", count, ((SkillItem) SkillItem.bagOf(3).get(material)).getCount());
        // Stats are compared with heroData, which load fills, while counters are read back from
        // TaskTable itself.
        assertArrayEquals(stats, SaveManager.heroData.stats);
        assertEquals(2, SaveManager.heroData.statBonus[5]);
        assertEquals(3, SaveManager.skillSlots[1][2]);
        assertEquals(2, SaveManager.taskProgress[0]);
        assertEquals(5, TaskTable.counters[3]);
        assertEquals("the slot shows the level", stats[19], SaveManager.recordBuffers[1][3]);
    }
}
