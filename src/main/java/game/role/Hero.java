package game.role;

import engine.core.data.SkillItem;
import engine.core.data.SkillTable;
import engine.core.gfx.anim.AnimationPlayer;
import engine.core.script.ScriptManager;

import game.GameCanvas;
import game.GameUtil;
import game.data.GameData;
import game.input.KeyState;
import game.save.SaveManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * The player's role, driven by KeyState: arrows walk, a double tap dashes, 16384 attacks the
 * monsters in reach, keys 1/3/7/9 (32, 64, 256, 512) fire the skills of the four skill slots and
 * key 0 (16) the rage skill once rage (stats[33]) is full at 10. Hits fill rage, kills give exp
 * (stats[7]) up to the next level (stats[15]). At hp 0 the game is over (screen 23).
 */
public class Hero extends Role {
    private static final int[] SKILL_KEYS = {32, 64, 256, 512};
    private static final int[] DIR_KEYS = {2, 1, 4, 8};
    /** Position from the save (px and direction), applied by restore. */
    private static int[] savedPlace;

    public int spriteId = 0;
    public QuickBar quickBar = new QuickBar();
    /** The skill set on the hero (stats[20]); it powers the rage skill. */
    public SkillItem skillCache;
    public Object inventory;
    public Object equipment;
    /** The effect played while a skill is cast. */
    public AnimationPlayer effectCache;
    public int[] statBonus = new int[40];
    public short[] animPoses = {-1, -1, -1, -1, -1, -1, -1, -1};
    private int dashTimer;
    private boolean dead;

    public Hero() {
        reset();
    }

    /** New-game numbers. */
    public void reset() {
        stats = new int[40];
        statBonus = new int[40];
        stats[1] = stats[2] = 120;
        stats[3] = stats[4] = 60;
        stats[5] = 12;
        stats[6] = 4;
        stats[8] = 5;
        stats[9] = 5;
        stats[10] = 5;
        stats[14] = 500;
        stats[15] = 100;
        stats[19] = 1;
        stats[34] = 1;
        gold = 0;
        exp = 0;
        for (int i = 0; i < animPoses.length; i++) animPoses[i] = -1;
        resetState();
    }

    public void resetState() {
        state = STATE_STAND;
        stateTimer = 0;
        dashTimer = 0;
        dead = false;
        requestsTransition = false;
        shownHp = stats[1];
    }

    public static void releaseAll() {
        EffectPool.clear();
        trackActive = false;
        freezeFrames = 0;
        killCount = 0;
        ScriptManager.close();
        if (GameCanvas.hero != null) GameCanvas.hero.effectCache = null;
    }

    protected void readStats(int[] p) {
        // the hero's numbers are its own, not the record's
    }

    public boolean activate(int shell, int actorIndex, boolean force) {
        super.activate(shell, actorIndex, force);
        if (animator != null) animator.setFrames(animPoses);
        return true;
    }

    public boolean deactivate() {
        return false;
    }

    public byte[][] getSavedFields() {
        return null;
    }

    /** While a track plays, its focus actor, whose lock keeps the view from the hero. */
    public Role getTarget() {
        return trackActive ? GameCanvas.focusActor : null;
    }

    public boolean isAlive() {
        return !dead;
    }

    public void setPosition(int px, int py) {
        x = px << 8;
        y = py << 8;
        sync();
    }

    public void setEntryMode(int mode) {
        if (mode >= 0) direction = mode & 3;
        setState(STATE_STAND);
    }

    public void setRiding(boolean on) {
        stats[35] = on ? 1 : 0;
    }

    /** Keeps hp and mp within their maxima after a change of the numbers. */
    public void refreshStats() {
        if (stats[2] < 1) stats[2] = 1;
        if (stats[4] < 1) stats[4] = 1;
        if (stats[15] < 1) stats[15] = 100 * stats[19];
        if (stats[1] > stats[2]) stats[1] = stats[2];
        if (stats[3] > stats[4]) stats[3] = stats[4];
        shownHp = stats[1];
    }

    /** Takes the numbers of a loaded save. */
    public void restore(Hero saved) {
        if (saved != null) {
            stats = saved.stats;
            statBonus = saved.statBonus;
            gold = saved.gold;
            exp = saved.exp;
            spriteId = saved.spriteId;
            System.arraycopy(saved.animPoses, 0, animPoses, 0, animPoses.length);
        }
        if (savedPlace != null) {
            setPosition(savedPlace[0], savedPlace[1]);
            direction = savedPlace[2];
            savedPlace = null;
        }
        resetState();
    }

    public void equipSkill(SkillItem skill) {
        skillCache = skill;
        if (skill != null) stats[20] = skill.getId();
    }

    public void setAppearance(int part, int look, int variant) {
        if (part < 0 || part >= animPoses.length) return;
        animPoses[part] = (short) (look == 0 ? -1 : 8 + look - 1 + variant);
        if (animator != null) animator.setFrames(animPoses);
    }

    /** True when the action key was pressed this frame and no dialogue holds it. */
    public boolean wantsAction() {
        return KeyState.isPressed(16384) && !ScriptManager.isOpen() && !dead;
    }

    public void update() {
        super.update();
        if (stateTimer > 0 && --stateTimer == 0 && state != STATE_DEAD) setState(STATE_STAND);
    }

    public void think() {
        if (dead) return;
        if (state == STATE_DEAD) {
            requestsTransition = true;
            if (stateTimer <= 1) {
                dead = true;
                GameCanvas.setScreen(23);
            }
            return;
        }
        if (ScriptManager.isOpen() || trackActive) return;
        if (dashTimer > 0) {
            dashTimer--;
            step(8);
            return;
        }
        if (stateTimer > 0) return;
        if (KeyState.isPressed(16384)) {
            attack();
            return;
        }
        if (KeyState.isPressed(16) && stats[33] >= 10) {
            rageSkill();
            return;
        }
        for (int i = 0; i < SKILL_KEYS.length; i++) {
            if (KeyState.isPressed(SKILL_KEYS[i])) {
                castSkill(i);
                return;
            }
        }
        int dir = -1;
        for (int d = 0; d < DIR_KEYS.length; d++) {
            if (KeyState.isHeld(DIR_KEYS[d]) || KeyState.isPressed(DIR_KEYS[d])) {
                dir = d;
                if (KeyState.isDoubleTapped(DIR_KEYS[d])) {
                    direction = d;
                    dashTimer = 8;
                    setState(STATE_DASH);
                    return;
                }
            }
        }
        if (dir < 0) {
            if (state != STATE_STAND) setState(STATE_STAND);
            return;
        }
        if (direction != dir || state != STATE_WALK) {
            direction = dir;
            setState(STATE_WALK);
        }
        step(stats[35] == 1 ? 6 : 4);
    }

    private void step(int px) {
        int dx = direction == 2 ? -px : direction == 3 ? px : 0;
        int dy = direction == 1 ? -px : direction == 0 ? px : 0;
        move(dx << 8, dy << 8);
    }

    /** Hits every monster within 40 px in front of the hero. */
    private void attack() {
        setState(STATE_ATTACK);
        stateTimer = 8;
        int hx = (x >> 8) + (direction == 2 ? -20 : direction == 3 ? 20 : 0);
        int hy = (y >> 8) + (direction == 1 ? -20 : direction == 0 ? 20 : 0);
        for (int i = GameCanvas.firstActor; i >= 0; i = GameCanvas.nextActor[i]) {
            Role r = GameCanvas.actors[i];
            if (!(r instanceof Monster) || r.state == STATE_DEAD || r.hasFlag(0x20)) continue;
            int dx = (r.x >> 8) - hx;
            int dy = (r.y >> 8) - hy;
            if (dx * dx + dy * dy <= 40 * 40) strike(r, stats[5]);
        }
    }

    /** One hit of the given power on a monster: combo, rage and a short hit-stop. */
    private void strike(Role target, int power) {
        int damage = power - target.stats[6] + GameUtil.randomInt(0, 3);
        target.hurt(damage < 1 ? 1 : damage, this);
        EffectPool.spawn(target.x >> 8, target.y >> 8, 0);
        GameCanvas.addCombo();
        freezeFrames = 2;
        addRage(1);
    }

    public void addRage(int n) {
        if (stats[33] >= 10) return;
        stats[33] += n;
        if (stats[33] >= 10) {
            stats[33] = 10;
            GameCanvas.resetFlash();
            GameCanvas.flashing = true;
        }
    }

    /** Fires the skill in the given slot: it costs mp, hits every monster within 80 px and cools down. */
    private void castSkill(int slot) {
        if (GameCanvas.isSkillBlocked(slot)) return;
        int cls = GameCanvas.getSkillSlot(slot);
        int[] row = GameData.skills[cls];
        if (stats[3] < row[3]) {
            GameCanvas.addMessage("法力不足", 0xff4040);
            return;
        }
        stats[3] -= row[3];
        GameCanvas.resetSkillCooldown(slot);
        setState(STATE_CAST);
        stateTimer = 16;
        effectCache = EffectPool.spawn(x >> 8, y >> 8, 1);
        int power = stats[5] + row[4] * skillLevel(cls);
        hitAround(80 * 80, power);
    }

    /** Full rage: every monster in view takes a heavy hit and rage empties. */
    private void rageSkill() {
        stats[33] = 0;
        setState(STATE_RAGE);
        stateTimer = 24;
        int power = stats[5] * 4 + (skillCache == null ? 0 : 10 * skillCache.getLevel());
        hitAround(200 * 200, power);
    }

    private void hitAround(int range2, int power) {
        for (int i = GameCanvas.firstActor; i >= 0; i = GameCanvas.nextActor[i]) {
            Role r = GameCanvas.actors[i];
            if (r instanceof Monster && r.state != STATE_DEAD && !r.hasFlag(0x20) && distance2(r) <= range2) {
                strike(r, power);
            }
        }
    }

    /** Level of the learned skill of class cls (at least 1). */
    private static int skillLevel(int cls) {
        for (Enumeration e = SkillTable.skills.elements(); e.hasMoreElements();) {
            SkillItem s = (SkillItem) e.nextElement();
            if (s.attrs[1] == cls) return s.getLevel() < 1 ? 1 : s.getLevel();
        }
        return 1;
    }

    public void hurt(int damage, Role attacker) {
        if (dashTimer > 0 || state == STATE_DEAD) return;
        super.hurt(damage, attacker);
        if (state == STATE_DEAD) stateTimer = 30;
    }

    /** Exp for a kill; each level raises the numbers and gives a skill point. */
    public void addExp(int n) {
        stats[7] += n;
        GameCanvas.addMessage("经验" + n, 1);
        while (stats[7] >= stats[15]) {
            stats[7] -= stats[15];
            stats[19]++;
            stats[15] = 100 * stats[19];
            stats[2] += 20;
            stats[4] += 10;
            stats[5] += 3;
            stats[6] += 1;
            stats[1] = stats[2];
            stats[3] = stats[4];
            stats[34]++;
            GameCanvas.addMessage("升级! 等级" + stats[19], 0xffff00);
        }
    }

    /** The look: sprite id and poses. */
    public static void saveAttributes(DataOutputStream out) throws IOException {
        Hero h = GameCanvas.hero;
        out.writeShort(h.spriteId);
        GameUtil.writeArray(h.animPoses, out);
    }

    /** Into SaveManager.heroData (read just before), for restore. */
    public static void loadAttributes(DataInputStream in) throws IOException {
        Hero h = SaveManager.heroData;
        h.spriteId = in.readShort();
        short[] poses = GameUtil.readShorts(in);
        System.arraycopy(poses, 0, h.animPoses, 0, Math.min(poses.length, h.animPoses.length));
    }

    /** There is no party in this game: nothing is written. */
    public static void saveParty(DataOutputStream out) throws IOException {
    }

    public static void loadParty(DataInputStream in) throws IOException {
    }

    /** The hero's place: x, y in px and direction, applied by restore. */
    public static void savePlayerData(DataOutputStream out) throws IOException {
        Hero h = GameCanvas.hero;
        out.writeInt(h.x >> 8);
        out.writeInt(h.y >> 8);
        out.writeInt(h.direction);
    }

    public static void loadPlayerData(DataInputStream in) throws IOException {
        savedPlace = new int[] {in.readInt(), in.readInt(), in.readInt()};
    }

    /** The four bags and the skill levels. */
    public static void savePack(DataOutputStream out) throws IOException {
        SkillItem.writeAll(out);
    }

    public static void loadPack(DataInputStream in) throws IOException {
        SkillItem.readAll(in);
    }

    /** The hero has no buffs in this game: nothing is written. */
    public static void saveBuffs(DataOutputStream out) throws IOException {
    }

    public static void loadBuffs(DataInputStream in) throws IOException {
    }

    /** Tasks travel in the GAME record (status, progress, counters): nothing is written here. */
    public static void saveQuests(DataOutputStream out) throws IOException {
    }

    public static void loadQuests(DataInputStream in) throws IOException {
    }

    /** The skill-slot bar: after a load its cooldowns start over. */
    public final class QuickBar {
        public void refresh() {
            int[][] slots = SaveManager.skillSlots;
            if (slots == null) return;
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].length > 3) slots[i][3] = 0;
            }
        }
    }
}
