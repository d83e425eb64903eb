/*
 * Runs a combat unit as a state machine on stats[3]. initAttributes must run first, because every
 * handler reads the attrs array it builds. tryAction lets Creature act first, then routes states 9
 * and 11 to 13 to their handlers. The update methods move the unit between states 0, 1, 5 and 9,
 * and a skill in state 6 can lead through 12 and 13 to 8 or 11. attack decides whether a hit is
 * ignored, countered or passed on to Creature, and pickFrame turns the state, a row and stats[15]
 * into a frame from the table that type selects.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleUnit extends Creature
{

    /**
     * One row per state; pickFrame reads entry (row * 4) + stats[15], and the twelve-entry rows
     * hold three such groups.
     */
    public static final short[][] animTableA = {
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {0, 0, 1, 2},
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {6, 6, 7, 8},
            {9, 9, 10, 11, 9, 9, 10, 11, 9, 9, 10, 11},
            {12, 12, 13, 14},
            {15, 15, 16, 17, 15, 15, 16, 17, 15, 15, 16, 17},
            {3, 3, 4, 5},
            {3, 3, 4, 5},
            {30, 30, 31, 32},
            {33, 33, 34, 35},
            {36, 36, 37, 38},
    };
    public static final short[][] animTableB = {
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {0, 0, 1, 2},
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {6, 6, 7, 8, 6, 6, 7, 8},
            {12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20},
            {9, 9, 10, 11},
            {21, 21, 22, 23, 24, 24, 25, 26, 27, 27, 28, 29},
            {3, 3, 4, 5},
            {3, 3, 4, 5},
            {30, 30, 31, 32},
            {33, 33, 34, 35},
            {36, 36, 37, 38},
    };
    /**
     * 0 uses animTableA and 1 uses animTableB; any other value sets no frame.
     */
    public int type;
    /**
     * Static, so all BattleUnits share it; it is raised when hp attrs[4] is at or below 0 and
     * cleared on entering state 8.
     */
    public static boolean fiery = false;

    /**
     * Slots read later: range boxes 24/25 and 26/27, recovery delay 29, counter chance 30, defend
     * follow-up chance 31 and cooldown 32.
     */
    public final void initAttributes() {
        attrs = new int[33];
        // Copy base combat attributes from stats
        stats[15] = stats[15];
        attrs[8] = stats[27];
        attrs[9] = stats[28];
        attrs[26] = stats[22];
        attrs[27] = stats[21];
        attrs[24] = stats[20];
        attrs[25] = stats[19];
        attrs[2] = stats[16];
        attrs[3] = stats[17];
        attrs[21] = stats[18];
        attrs[29] = stats[29];
        attrs[32] = stats[30];
        attrs[28] = stats[31];
        attrs[31] = stats[33];
        attrs[30] = stats[34];
        attrs[4] = attrs[5] = stats[39]; // current/max
        attrs[10] = stats[40];
    }
    public BattleUnit(int type) {
        this.type = type;
    }

    public final void pickFrame() {
        // Example: type 1, state 6, phase 2 and stats[15] 3 give (2 << 2) + 3 = 11, which is frame
        // 20 in animTableB.
        byte row = 0;
        switch (stats[3]) {
            case 6:
                if (type == 1) {
                    row = phase;
                }
                break;

            case 5:
                row = animIndex;
                break;
        }
        switch (type) {
            case 0:
                super.setAnimFrame(animTableA[stats[3]][(row << 2) + stats[15]]);
                break;

            case 1:
                super.setAnimFrame(animTableB[stats[3]][(row << 2) + stats[15]]);
                break;
        }
    }

    /**
     * State 10 is claimed without doing any work; states outside 9 to 13 return false.
     */
    public final boolean tryAction() {
        if (super.tryAction()) {
            return true;
        }
        switch (stats[3]) {
            case 9:
                updateSpecial();
                break;
            case 10:
                return true;
            case 11:
                handleState11();
                break;
            case 12:
                handleState12();
                break;
            case 13:
                handleState13();
                break;
            default:
                return false;
        }
        return true;
    }
    public final void handleState11() {
        if (stats[3] != 11) {
            return;
        }
        if (isFinished()) {
            setState((short) 0);
        }
    }

    /**
     * When its animation finishes, state 12 always leads to 13, and state 11 leads back to 0.
     */
    public final void handleState12() {
        if (stats[3] != 12) {
            return;
        }
        if (isFinished()) {
            setState((short) 13);
        }
    }

    /**
     * The hp test runs before the state check, so fiery can be raised while this unit is in
     * another state; on finish a raised fiery picks state 8 with flag 128 over state 11.
     */
    private void handleState13() {
        if (attrs[4] <= 0) {
            fiery = true;
        }
        if (stats[3] != 13) {
            return;
        }
        if (isFinished()) {
            if (fiery) {
                if (!hasFlag(128)) {
                    setFlag(128);
                }
                setState((short) 8);
                fiery = false;
            } else {
                setState((short) 11);
            }
        }
    }

    /**
     * Once waitTimer reaches 0, a set flags[2] holds the unit still.
     */
    public final void updateAttack() {
        if (waitTimer > 0) {
            waitTimer--;
        } else if (flags[2]) {
            return;
        } else if (canReachTarget()) {
            setState((short) 9);
        } else {
            setState((short) 1);
        }
    }

    /**
     * Both checks run on every tick, so reach can still move the unit to 9 right after a reset to
     * 0.
     */
    public final void updateMove() {
        if (!inRange(stats[15])) {
            setTarget((short) nearestEnemy());
            waitTimer = 10;
            setState((short) 0);
        }
        if (canReachTarget()) {
            setState((short) 9);
        } else if (isFinished()) {
            setTarget((short) Dice.roll(4));
            waitTimer = 10;
            setState((short) 0);
        }
    }


    /**
     * cooldown is reloaded from attrs[32], cast to byte, only when it is 0 on the first tick or at
     * animation end.
     */
    public final void updateSpecial() {
        frames++;
        if (frames == 1 || isFinished()) {
            if (cooldown == 0) {
                setTarget(idOf(Game.player));
                cooldown = (byte) attrs[32];
            }
        }

        // Reach into the second box still wins over this reset when recoverTimer is 0; animIndex 0
        // is the only row that animTableA[5] holds.
        boolean moved = inRange(stats[15]);
        if (!canReachTarget() || !moved) {
            waitTimer = 15;
            setState((short) 0);
        }
        if (canReachHeal()) {
            if (recoverTimer == 0) {
                animIndex = 0;
                setState((short) 5);
            }
        }
    }

    /**
     * While not engaged, positive attack speed accumulates in counters[1]; a completed step
     * refreshes engaged.
     */
    public final void updateRecover() {
        if (!engaged) {
            if (attackSpeed() > 0) {
                counters[1] += attackSpeed();
            }
        }
        if (isReady()) {
            advance();
            if (isDone()) {
                engaged = hasTargetInRange();
            }
        }
        // recoverTimer stops updateSpecial from re-entering state 5 until it is back to 0.
        if (isFinished()) {
            recoverTimer = (short) attrs[29];
            setState((short) 0);
        }
    }

    public final void updateDefend() {
        frames++;
        if (frames == 1) {
            showText(-1, "防御");
        }
        // attrs[2] holds the rolled value only around the inRange call and is restored right after
        // it.
        short savedSpeed = (short) attrs[2];
        attrs[2] = (short) Game.unitTypes[stats[6]].rollDamage(stats[7], counters[0]);
        inRange(nearestEnemy());
        attrs[2] = savedSpeed;
        // attrs[31] is the chance of moving on to state 5 instead of 0.
        if (isFinished()) {
            if (Dice.chance(attrs[31])) {
                animIndex = 0;
                setState((short) 5);
            } else {
                setState((short) 0);
            }
        }
    }

    public final void updateSkill() {
        frames++;
        boolean endEarly = false;
        switch (phase) {
            case 0:
                updateIdle();
                break;
            case 1:
                updateWalk();
                break;

            case 2:
                updateWalk();
                // Phase 2 can end early at the last frame once counters[1] exceeds 20, on a
                // Dice.chance(1, 100) roll.
                if (counters[0] + 1 >= Game.unitTypes[stats[6]].frameCounts[stats[7]])
                    if (counters[1] > 20) {
                        if (Dice.chance(1, 100)) {
                            endEarly = true;
                        }
                    }
                break;
        }
        // The phase update may already have left state 6.
        if (stats[3] != 6) {
            return;
        }
        // frames > 1 stops an end on the first tick; phase 2 ends into state 12.
        if ((endEarly) || ((frames > 1) && isFinished())) {
            if (phase == 2) {
                setState((short) 12);
                return;
            } else {
                setState((short) 0);
                phase = 0;
                return;
            }
        }
    }

    /**
     * Snaps the position down to its tile and adds 1: x 37 with tile width 16 gives 33. Each
     * effect gets its own stats[35] roll.
     */
    public final void spawnEffects() {
        if (isFinished()) {
            int cellX = ((stats[8] / TileMap.tileWidth()) * TileMap.tileWidth()) + 1;
            int cellY = ((stats[9] / TileMap.tileHeight()) * TileMap.tileHeight()) + 1;
            if (Dice.chance(stats[35]) && stats[37] >= 0) {
                Effect.create((byte) 0, stats[37]).place((short) cellX, (short) cellY);
            }
            if (Dice.chance(stats[35]) && stats[36] >= 0) {
                Effect.create((byte) 1, stats[36]).place((short) cellX, (short) cellY);
            }
            if (Dice.chance(stats[35]) && stats[38] > 0) {
                Effect.create((byte) 2, stats[38]).place((short) cellX, (short) cellY);
            }
        }
        super.spawnEffects();
    }

    /**
     * Checks whether the player lies inside the attrs[24] by attrs[25] box, oriented by stats[15].
     */
    public final boolean canReachTarget() {
        return Dice.inRange(Creature.directionTo(stats[15]), stats[8], stats[9],
                attrs[24], attrs[25], Game.player.stats[8], Game.player.stats[9]);
    }

    /**
     * Same test, using the attrs[26] by attrs[27] box.
     */
    public final boolean canReachHeal() {
        return Dice.inRange(Creature.directionTo(stats[15]), stats[8], stats[9],
                attrs[26], attrs[27], Game.player.stats[8], Game.player.stats[9]);
    }
    /**
     * True if any monster is in range and can attack this unit; every monster is checked.
     */
    public final boolean hasTargetInRange() {
        boolean hit = false;
        for (int i = 0; i < Game.monsters.length; i++) {
            if (Dice.inRange(id(), Game.monsters[i].positionKey())
                    && Game.monsters[i].canAttack(this)) {
                hit = true;
            }
        }
        return hit;
    }
    /**
     * A false result ignores the hit: in states 7 and 2, in state 6 with charges left, and in
     * states 12 and 13 when no Hero mode is on.
     */
    public final boolean attack(Creature attacker) {
        if (stats[3] == 7 || stats[3] == 2) {
            return false;
        }
        if (stats[3] == 6) {
            if (charges > 0) {
                return false;
            }
        }
        if ((stats[3] == 12 &&
                !(Hero.attackMode || Hero.defendMode ||
                        Hero.dodgeMode))) {
            return false;
        }
        if ((stats[3] == 13) &&
                !(Hero.attackMode || Hero.defendMode ||
                        Hero.dodgeMode)) {
            return false;
        }
        // With attrs[30] at 30, the chance is 30 when stats[15] is the player's id, 10 when the
        // player is nearest and 20 otherwise.
        int counterChance = 0;
        if (idOf(Game.player) == stats[15]) {
            counterChance = attrs[30];
        } else if (nearestEnemy() == idOf(Game.player)) {
            counterChance = attrs[30] / 3;
        } else {
            counterChance = ((attrs[30] / 3) * 2);
        }
        // A counter targets the attacker, enters state 7 and blocks the hit.
        if (Dice.chance(counterChance) && !flags[2]) {
            setTarget(idOf(attacker));
            setState((short) 7);
            return false;
        }

        // With attack mode on, state 13 subtracts current hp plus one, consumes attackMode, calls
        // Game.player.onKill and enters state 8; state 12 below does the same.
        if ((stats[3] == 13) &&
                Hero.attackMode) {
            addHp(-(attrs[4] + 1));
            notifyHit(attrs[4], null);
            showText(0, "怒焰斩");
            Hero.attackMode = false;
            if (!hasFlag(128)) {
                setFlag(128);
            }

            if (hasFlag(128)) {
                Game.player.onKill(this);
                setState((short) 8);
                return true;
            }
            return true;
        }
        if ((stats[3] == 12) &&
                Hero.attackMode) {
            addHp(-(attrs[4] + 1));
            notifyHit(attrs[4], null);
            showText(0, "怒焰斩");
            Hero.attackMode = false;
            if (!hasFlag(128)) {
                setFlag(128);
            }

            if (hasFlag(128)) {
                // 执行击杀逻辑
                Game.player.onKill(this);
                setState((short) 8);
                return true;
            }
            return true;
        }

        // This includes states 12 and 13 under defend or dodge mode.
        return super.attack(attacker);
    }
    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);
    }
}
