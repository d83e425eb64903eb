/*
 * Drives the in-world system menu through the emulator with key presses, then checks the game's
 * static state: hero stats, item tables, skill slots, the sound flag and the screen id. One new
 * game is started for the whole class, so every test shares and changes the same hero and bag.
 * Name-ascending order runs forge, the three inventory tests, skill and strengthen before
 * systemTab, which quits to the main menu and releases the world. Before each test, openMenu
 * brings the cursor back to tab 0.
 */
package game.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.core.audio.SoundPlayer;
import engine.core.data.ConsumableTable;
import engine.core.data.ItemStats;
import engine.core.data.ItemTable;
import engine.core.data.SkillItem;
import engine.core.ui.ItemCell;
import game.Emu;
import game.GameCanvas;
import game.role.Hero;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The system menu ring (left soft key in the world), each tab used as a user does it in a
 * new game (start kit of tools/itemdata.py).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {

    /**
     * Runs once per class, so later tests see the items, gold and stats that earlier tests left
     * behind.
     */
    @BeforeClass
    public static void newGame() throws Exception {
        Emu.startToMenu();
        Emu.newGame();
    }

    /** Back to the world, then the left soft key opens tab 0. */
    @Before
    public void openMenu() throws Exception {
        // Lets any toast left by the previous test close before keys are sent.
        idle();
        // While the menu screen (7) is still up, the right soft key backs out one level per press;
        // the cap of six stops the loop if the screen never changes.
        for (int i = 0; i < 6 && GameCanvas.screenId == 7; i++) Emu.key(Emu.SOFT_RIGHT);
        // Waits up to 20 seconds for the world screen (4).
        Emu.waitScreen(4, 20000);
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitScreen(7, 3000);
    }

    private static void keys(int code, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) Emu.key(code);
    }

    private static SkillItem item() {
        // The cast throws if the cursor rests on a cell that is not an ItemCell; the item itself
        // may be null on an empty cell, which seek handles.
        return ((ItemCell) BaseScreen.currentCell).getItem();
    }

    /** Waits for the toast to close. */
    private static void idle() throws InterruptedException {
        // Polls every 20 ms up to 150 times, about 3 seconds, then returns even if the toast is
        // still open.
        for (int i = 0; i < 150 && BaseScreen.toastOverlay.active; i++) Thread.sleep(20);
    }

    /** Moves along a grid row, from its start, to the item with this id. */
    private static SkillItem seek(int id) throws InterruptedException {
        // Pressing left once per column puts the cursor on column 0, the row's start.
        keys(Emu.LEFT, BaseScreen.currentCell.column);
        // Empty cells (null item) are skipped like non-matching ones; after six steps the loop
        // gives up and the assertion below fails.
        for (int i = 0; i < 6 && (item() == null || item().getId() != id); i++) Emu.key(Emu.RIGHT);
        assertEquals(id, item().getId());
        return item();
    }

    /** From tab 0: the inventory tab, its consumables table, the potion. */
    private static SkillItem potion() throws InterruptedException {
        // Right moves to the inventory tab, four downs reach its tables, then right and down enter
        // the consumables row where seek looks for id 60.
        Emu.key(Emu.RIGHT);
        keys(Emu.DOWN, 4);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.DOWN);
        return seek(60);
    }

    private static Hero hero() {
        return GameCanvas.hero;
    }

    @Test
    public void inventorySellsThePickedQuantityThenOneEquipment() throws Exception {
        // The finally block puts stage 0 back so later tests run with the stage the new game
        // started on.
        GameCanvas.currentStageId = 1; // off stage 0, equipment may be sold
        try {
            SkillItem potion = potion();
            int count = potion.getCount();
            int gold = hero().stats[14];
            Emu.key(Emu.FIRE);
            Emu.key(Emu.DOWN);
            Emu.key(Emu.FIRE);
            // The asserts below show the tap moves the quantity from one to two, so the two
            // confirmations sell two potions: a price of 10 would add 20 gold.
            Emu.tap(Emu.RIGHT);
            keys(Emu.FIRE, 2);
            assertEquals(gold + 2 * potion.getPrice(), hero().stats[14]);
            assertEquals(count - 2, potion.getCount());
            Emu.key(Emu.UP);
            Emu.key(Emu.LEFT);
            Emu.key(Emu.DOWN);
            SkillItem sword = seek(15);
            // With this extra sword stored, selling one still leaves a count of 1, as checked
            // below.
            SkillItem.store(sword, 1);
            gold = hero().stats[14];
            Emu.key(Emu.FIRE);
            Emu.key(Emu.DOWN);
            keys(Emu.FIRE, 2);
            assertEquals("one sword at the price shown", gold + sword.getPrice(), hero().stats[14]);
            assertEquals(1, sword.getCount());
        } finally {
            GameCanvas.currentStageId = 0;
        }
    }

    @Test
    public void inventoryTakesOffAndPutsOnTheSwordAndAttackFollows() throws Exception {
        Emu.key(Emu.RIGHT);
        keys(Emu.DOWN, 5);
        SkillItem sword = seek(15);
        int attack = hero().stats[5];
        keys(Emu.FIRE, 2);
        assertFalse(SkillItem.isEquipped(hero(), sword));
        // The sword gives 5 attack: taking it off lowers attack by 5, and putting it back restores
        // the value read before.
        assertEquals(attack - 5, hero().stats[5]);
        keys(Emu.FIRE, 2);
        assertEquals(attack, hero().stats[5]);
        assertEquals("the cursor is on the weapon slot", sword, item());
    }

    @Test
    public void inventoryUseHealsAndSellAddsGold() throws Exception {
        SkillItem potion = potion();
        int count = potion.getCount();
        // With hp set to 10, the expected 90 means the potion restores 80 here.
        hero().stats[1] = 10;
        keys(Emu.FIRE, 2);
        assertEquals(90, hero().stats[1]);
        assertEquals(count - 1, potion.getCount());
        seek(61);
        int gold = hero().stats[14];
        Emu.key(Emu.FIRE);
        Emu.key(Emu.DOWN);
        // The third fire confirms the quantity step; selling the whole stack adds 15 gold and
        // removes key "61" from the table.
        keys(Emu.FIRE, 3);
        assertEquals(gold + 15, hero().stats[14]);
        assertNull("sold out", ConsumableTable.items.get("61"));
    }

    @Test
    public void skillUpgradeSpendsAPointAndTheShortcutSetsAWorldSkillKey() throws Exception {
        keys(Emu.RIGHT, 2);
        Emu.key(Emu.DOWN);
        SkillItem skill = item();
        assertEquals(0, skill.attrs[1]);
        // One skill point is given, so the first upgrade spends it and the second is refused.
        hero().stats[34] = 1;
        keys(Emu.FIRE, 2);
        assertEquals(0, hero().stats[34]);
        assertEquals(1, skill.getCount());
        idle();
        keys(Emu.FIRE, 2);
        assertEquals("no point left: refused", 1, skill.getCount());
        idle();
        Emu.key(Emu.FIRE);
        Emu.key(Emu.DOWN);
        // Assigns the skill to the first shortcut cell, so slot 0 holds skill 0.
        keys(Emu.FIRE, 2);
        assertEquals(0, GameCanvas.getSkillSlot(0));
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.FIRE);
        assertEquals("the same skill again on its own cell stays there", 0, GameCanvas.getSkillSlot(0));
        // Three right soft keys back out of the menu levels to the world.
        keys(Emu.SOFT_RIGHT, 3);
        Emu.waitScreen(4, 2000);
        assertFalse("key 1 may cast it", GameCanvas.isSkillBlocked(0));
    }

    @Test
    public void forgeCraftsTheRecipeForGoldAndRefusesWithoutGoldOrMaterial() throws Exception {
        keys(Emu.RIGHT, 3);
        Emu.key(Emu.DOWN);
        // the info opens ten frames after the cursor rests
        assertTrue("the tooltip of the first item, a recipe or not", Emu.waitFor(() -> BaseScreen.menuOverlay.active));
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.UP);
        Emu.key(Emu.DOWN);
        // Column 0 shows that moving up or down past the hidden result cell lands on a recipe
        // row's first cell.
        assertEquals("past the hidden result cell both ways, the recipes are entered at their first cell", 0, BaseScreen.currentCell.column);
        SkillItem recipe = seek(90);
        // The craft costs 40 gold (100 − 40 = 60 below), so 39 is one short and is refused.
        hero().stats[14] = 39;
        keys(Emu.FIRE, 2);
        assertNull("no gold: refused", ItemTable.items.get("43"));
        idle();
        hero().stats[14] = 100;
        keys(Emu.FIRE, 2);
        assertNotNull("the helmet is in the bag", ItemTable.items.get("43"));
        assertEquals(60, hero().stats[14]);
        idle();
        Emu.key(Emu.DOWN);
        seek(90);
        // The first craft used up the material, so this craft is refused and the helmet count
        // stays 1 while the recipe stays under "90".
        keys(Emu.FIRE, 2);
        assertEquals("no material: refused", 1, ((SkillItem) ItemTable.items.get("43")).getCount());
        assertEquals(recipe, ItemTable.items.get("90"));
    }

    @Test
    public void strengthenRaisesTheSwordAndRefusesAtTheTopLevel() throws Exception {
        // The menu is a ring, so two lefts from tab 0 wrap round to the strengthen tab.
        keys(Emu.LEFT, 2);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        SkillItem sword = seek(15);
        keys(Emu.FIRE, 2);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        SkillItem stone = seek(80);
        ItemStats.table[stone.attrs[1]][11] = 100;
        keys(Emu.FIRE, 2);
        int attack = sword.getStats()[4];
        hero().stats[14] = 500;
        Emu.key(Emu.DOWN);
        keys(Emu.FIRE, 2);
        assertEquals(1, sword.getStrengthenLevel());
        // Level 1 adds 2 to the sword's stats[4] and costs strengthenCosts[0] gold.
        assertEquals(attack + 2, sword.getStats()[4]);
        assertEquals(500 - SkillItem.strengthenCosts[0], hero().stats[14]);
        idle();
        // A new stone is stored because the first one was used up.
        SkillItem.store(stone, 1);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        seek(80);
        keys(Emu.FIRE, 2);
        // Setting attrs[2] to the length of strengthenCosts puts the sword at the top level, so
        // the next strengthen is refused and stats[4] stays put.
        sword.attrs[2] = (short) SkillItem.strengthenCosts.length;
        Emu.key(Emu.DOWN);
        keys(Emu.FIRE, 2);
        assertEquals("top level: refused", attack + 2, sword.getStats()[4]);
    }

    @Test
    public void systemTabTogglesSoundThenQuitsToTheMenu() throws Exception {
        Emu.key(Emu.LEFT);
        keys(Emu.DOWN, 3);
        Emu.key(Emu.FIRE);
        // Sound starts enabled in a new game; right then fire switches it off.
        assertTrue(SoundPlayer.soundEnabled);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        assertFalse(SoundPlayer.soundEnabled);
        keys(Emu.DOWN, 2);
        keys(Emu.FIRE, 2);
        // Two downs and two fires quit to screen 2; the world's actor slots are then null.
        Emu.waitScreen(2, 3000);
        assertNull("the world is released", GameCanvas.actorSlotByIndex);
    }
}
