package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.data.GameData;
import game.role.Hero;
import game.role.Role;
import game.view.Camera;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Walking, fighting, skills and rage, the boss and game over in a new game on stage 0
 * (tools/stage.py): record 4 is a monster, 7 the boss. Keys go through the emulator; the hero
 * is put next to a foe by its fields.
 */
public class WorldTest {
    static final int MONSTER = 4, BOSS = 7;

    @BeforeClass
    public static void start() throws Exception {
        Emu.startToMenu();
    }

    /** From the main menu (or game over) into a new game; nothing when already in the world. */
    static void toWorld() throws Exception {
        if (GameCanvas.screenId == 4) return;
        Emu.newGame();
    }

    /** Puts the hero at (px, py) facing dir, with full hp, and lets the view follow. */
    static void place(int px, int py, int dir) throws InterruptedException {
        Hero h = GameCanvas.hero;
        h.stats[1] = h.stats[2];
        h.setPosition(px, py);
        h.direction = dir;
        Thread.sleep(300);
        // a cast or attack ends first
        for (int i = 0; i < 30 && h.state > Role.STATE_WALK; i++) Thread.sleep(100);
    }

    static Role actor(int index) {
        short slot = GameCanvas.actorSlotByIndex[index];
        return slot < 0 ? null : GameCanvas.actors[slot];
    }

    /** Stands 24 px left of the foe facing it and presses 5 until its hp falls; the hp lost. */
    static int hit(Role foe) throws InterruptedException {
        int hp = foe.stats[1];
        for (int i = 0; i < 4 && foe.stats[1] == hp; i++) {
            place((foe.x >> 8) - 24, foe.y >> 8, 3);
            Emu.key(Emu.FIRE);
        }
        return hp - foe.stats[1];
    }

    static Role near(int index) throws InterruptedException {
        place(Role.properties[index][8] - 24, Role.properties[index][9], 3);
        // the actor is spawned once the view holds it
        for (int i = 0; i < 150 && actor(index) == null; i++) Thread.sleep(20);
        return actor(index);
    }

    /** Exp gathered since level 1: level l needs 100 * l (stats[15]). */
    private static int totalExp(Hero h) {
        return h.stats[7] + 50 * h.stats[19] * (h.stats[19] - 1);
    }

    private static int combo() throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("comboCount");
        f.setAccessible(true);
        return f.getInt(null);
    }

    @Test
    public void heroWalksDashesAndTheViewFollows() throws Exception {
        toWorld();
        Hero h = GameCanvas.hero;
        place(200, 260, 0);
        // held until the hero is 40 px on (at most 6 s), as a busy machine runs fewer frames a second
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(Emu.RIGHT);
        for (int i = 0; i < 300 && (h.x >> 8) < 240; i++) Thread.sleep(20);
        display.keyReleased(Emu.RIGHT);
        Thread.sleep(300);
        int x = h.x >> 8;
        assertTrue("walked right", x >= 240);
        assertEquals("the view centres on the hero", x - 160, Camera.x);
        assertEquals((h.y >> 8) - 120, Camera.y);
        // a double tap dashes 8 px a frame
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        Emu.waitFor(() -> (h.x >> 8) <= x - 60);
        Thread.sleep(300);
        assertTrue("dashed left", (h.x >> 8) <= x - 60);
        assertEquals((h.x >> 8) - 160, Camera.x);
    }

    @Test
    public void aHitMonsterLosesHpAndDiesGivingExpAndCombo() throws Exception {
        toWorld();
        Hero h = GameCanvas.hero;
        Role m = near(MONSTER);
        int kills = Role.killCount;
        int exp = totalExp(h);
        assertTrue("loses hp", hit(m) > 0);
        for (int i = 0; i < 20 && m.state != Role.STATE_DEAD; i++) hit(m);
        assertEquals("dies at hp 0", 0, m.stats[1]);
        assertTrue("combo counts the hits", combo() >= 2);
        assertTrue(Role.killCount > kills);
        assertEquals("the record's exp a kill", exp + Role.properties[MONSTER][15] * (Role.killCount - kills), totalExp(h));
        for (int i = 0; i < 250 && !(m.hasFlag(0x100) && !m.hasFlag(0x8)); i++) Thread.sleep(20);
        assertTrue("gone for good", m.hasFlag(0x100) && !m.hasFlag(0x8));
    }

    @Test
    public void aSlottedSkillFiresAndCoolsDown() throws Exception {
        toWorld();
        Hero h = GameCanvas.hero;
        place(150, 440, 0);
        // as the skill panel's shortcut does: slot 0 (key 1) holds skill class 3
        GameCanvas.setSkillSlot(0, 3);
        int[] row = GameData.skills[3];
        int mp = h.stats[3] = h.stats[4];
        Emu.key('1');
        assertEquals("costs mp", mp - row[3], h.stats[3]);
        assertEquals(Role.STATE_CAST, h.state);
        assertTrue("cooling down", GameCanvas.skillSlots[0][3] > 0 && GameCanvas.isSkillBlocked(0));
        Thread.sleep(1300);
        Emu.key('1');
        assertEquals("blocked while cooling", mp - row[3], h.stats[3]);
        for (int i = 0; i < 100 && GameCanvas.skillSlots[0][3] > 0; i++) Thread.sleep(100);
        assertFalse(GameCanvas.isSkillBlocked(0));
        Emu.key('1');
        assertEquals("fires again", mp - 2 * row[3], h.stats[3]);
    }

    @Test
    public void fullRageFiresTheRageSkill() throws Exception {
        toWorld();
        Hero h = GameCanvas.hero;
        Role boss = near(BOSS);
        h.stats[33] = 9;
        hit(boss);
        assertEquals("a hit fills rage", 10, h.stats[33]);
        for (int i = 0; i < 30 && GameCanvas.flashing; i++) Thread.sleep(100);
        assertTrue("the rage effect runs", GameCanvas.rageEffect != null);
        int hp = boss.stats[1];
        for (int i = 0; i < 3 && h.stats[33] == 10; i++) {
            place((boss.x >> 8) - 24, boss.y >> 8, 3);
            Emu.key('0');
        }
        assertTrue("rage is spent", h.stats[33] < 10);
        assertTrue("a heavy hit", hp - boss.stats[1] >= h.stats[5] * 4 - boss.stats[6]);
    }

    @Test
    public void theBossBarShowsAndFalls() throws Exception {
        toWorld();
        Role boss = near(BOSS);
        GameCanvas.barTarget = null;
        assertTrue(hit(boss) > 0);
        assertSame("the bar shows the boss", boss, GameCanvas.barTarget);
        assertTrue(GameCanvas.targetTimer > 0);
        int hp = boss.stats[1];
        assertTrue(hit(boss) > 0);
        assertTrue("the bar falls", GameCanvas.barTarget.stats[1] < hp);
    }

    @Test
    public void heroDeathEndsTheGameAndAKeyReturnsToTheMenu() throws Exception {
        toWorld();
        near(BOSS);
        GameCanvas.hero.stats[1] = 1;
        Emu.waitScreen(23, 8000);
        assertFalse(GameCanvas.hero.isAlive());
        Emu.key(Emu.LEFT);
        Emu.waitScreen(2, 3000);
    }
}
