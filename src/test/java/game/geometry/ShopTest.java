/*
 * Buys from the stage-0 shop in one new game and checks gold, the bag and the toast. Before each
 * test, openBuyMode brings the game back to the world from wherever the last test stopped and
 * reopens the buy popup, so neither test depends on running first.
 */
package game.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.core.data.SkillItem;
import engine.core.ui.ItemCell;
import game.Emu;
import game.GameCanvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shop NPC of stage 0 (actor 2, shop 0) in a new game; buying its first goods. */
public class ShopTest {

    @BeforeClass
    public static void newGame() throws Exception {
        Emu.startToMenu();
        Emu.newGame();
    }

    /** From the world: the shop NPC opens the shop, confirm on the first goods, then on "buy". */
    @Before
    public void openBuyMode() throws Exception {
        // Waits up to 150 × 20 ms = 3 s for the last test's toast to close before any key is sent.
        for (int i = 0; i < 150 && BaseScreen.toastOverlay.active; i++) Thread.sleep(20);
        // At most three backs leave the shop screen (13) if a test left it open.
        for (int i = 0; i < 3 && GameCanvas.screenId == 13; i++) Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScreen(4, 3000);
        // Position fields take pixels shifted left by 8, and the direction is left as it was.
        GameCanvas.hero.x = 260 << 8;
        GameCanvas.hero.y = 210 << 8;
        Thread.sleep(250);
        Emu.key(Emu.FIRE);
        Emu.waitScreen(13, 3000);
        // FIRE on the first goods opens the popup.
        Emu.key(Emu.FIRE);
        assertTrue("the buy popup", BaseScreen.textOverlay.active);
        // FIRE on buy opens the quantity, which starts at 1.
        Emu.key(Emu.FIRE);
    }

    private static SkillItem goods() {
        return ((ItemCell) BaseScreen.currentCell).getItem();
    }

    private static int owned(SkillItem item) {
        // The bag of the item's type is keyed by its id as a string, and a missing entry counts as
        // 0.
        SkillItem have = (SkillItem) SkillItem.bagOf(item.getType()).get(String.valueOf(item.getId()));
        return have == null ? 0 : have.getCount();
    }

    @Test
    public void buyingThreeCostsThreePricesAndAddsThreeToTheBag() throws Exception {
        SkillItem item = goods();
        int gold = GameCanvas.hero.stats[14];
        int have = owned(item);
        // Two RIGHT taps raise the quantity from 1 to 3.
        Emu.tap(Emu.RIGHT);
        Emu.tap(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        assertEquals(gold - 3 * item.getUnitPrice(), GameCanvas.hero.stats[14]);
        assertEquals(have + 3, owned(item));
        assertTrue("the toast tells", BaseScreen.toastOverlay.active);
    }

    @Test
    public void quantityWrapsBothWaysAndTooLittleGoldIsRefused() throws Exception {
        SkillItem item = goods();
        int gold = GameCanvas.hero.stats[14];
        int have = owned(item);
        // 99 of the item must cost more than the gold held, or the wrap below would be bought
        // instead of refused.
        assertTrue(99 * item.getUnitPrice() > gold);
        Emu.tap(Emu.LEFT);
        Emu.key(Emu.FIRE);
        assertEquals("1 - 1 wraps to 99, too dear: refused", gold, GameCanvas.hero.stats[14]);
        assertEquals(have, owned(item));
        assertTrue("the refusal shows", BaseScreen.toastOverlay.active);

        // Reopening resets the quantity to 1.
        openBuyMode();
        Emu.tap(Emu.LEFT);
        Emu.tap(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        assertEquals("99 + 1 wraps to 1", gold - item.getUnitPrice(), GameCanvas.hero.stats[14]);
        assertEquals(have + 1, owned(item));
    }
}
