/*
 * Runs a monster as a state machine on stats[3]. It shares BattleUnit's attack, move, defend,
 * range and effect logic but uses a single frame table. tryAction defers to Creature, then handles
 * only states 9 and 10. handleState9 picks recovery row 1 with chance attrs[28], and updateRecover
 * answers that row by raising game event 4. Skills always end back in state 0, and attack has no
 * state 12 or 13 handling.
 */
import javax.microedition.lcdui.Graphics;

public final class MonsterUnit extends Creature
{
    /**
     * One row per state, read at (row * 4) + stats[15]; the state 5 row holds two four-frame
     * groups and every other row holds one.
     */
    public static final short[][] animTableA = {
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {0, 0, 1, 2},
            {0, 0, 1, 2},
            {3, 3, 4, 5},
            {6, 6, 7, 8, 9, 9, 10, 11},
            {15, 15, 16, 17},
            {12, 12, 13, 14},
            {18, 18, 19, 20},
            {3, 3, 4, 5},
            {3, 3, 4, 5}
    };

    /**
     * Same stats-to-attrs copy as BattleUnit; here slot 28 also sets the odds of recovery row 1.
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

    // 按状态和方向选择动画帧
    public final void pickFrame() {

        // State 6 always uses row 0, and state 5 uses animIndex 0 or 1. Example: animIndex 1 with
        // stats[15] 2 gives index 6, which is frame 10.
        byte row = 0;
        switch (stats[3]) {
            case 6:
                row = 0;
                break;

            case 5:
                row = animIndex;
                break;
        }
        //按照 动画 状态ID 取帧	// 按照方向ID 取帧
        super.setAnimFrame(animTableA[stats[3]][(row << 2) + stats[15]]);
    }


    /**
     * Only states 9 and 10 are claimed here; state 10 does no work, and any other state that
     * Creature leaves returns false.
     */
    public final boolean tryAction() {
        if (super.tryAction()) {
            return true;
        }
        switch (stats[3]) {
            case 9:
                handleState9();
                return true;
            case 10:
                return true;

        }
        return false;
    }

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
     * The reach test still runs after a failed step has reset the unit to 0, so it can move
     * straight to 9.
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

    public final void handleState9() {
        frames++;
        if (frames == 1 || isFinished()) {
            if (cooldown == 0) {
                setTarget(idOf(Game.player));
                cooldown = (byte) attrs[32];
            }
        }

        boolean moved = inRange(stats[15]);
        if (!canReachTarget() || !moved) {
            waitTimer = 15;
            setState((short) 0);
        }
        // Inside the second box, and once recovery is over, attrs[28] decides between frame row 1
        // and row 0 before entering state 5.
        if (canReachHeal()) {
            if (recoverTimer == 0) {
                if (Dice.chance(attrs[28])) {
                    animIndex = 1;
                } else {
                    animIndex = 0;
                }
                setState((short) 5);
            }
        }
    }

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
        // Only row-1 recovery raises event 4 with 300, and only when the step is done and
        // counters[1] is back to 0.
        if (animIndex == 1 && isDone() && counters[1] == 0) {
            Game.triggerEvent(4, 300);
        }
        // attrs[29] sets the delay before handleState9 may enter state 5 again.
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
        // attrs[2] holds the rolled value only during the inRange call and is restored right after
        // it.
        short savedSpeed = (short) attrs[2];
        attrs[2] = Game.unitTypes[stats[6]].rollDamage(stats[7], counters[0]);
        inRange(nearestEnemy());
        attrs[2] = savedSpeed;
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
                if (counters[0] + 1 >= Game.unitTypes[stats[6]].frameCounts[stats[7]])

                    if (counters[1] > 20) {
                        if (Dice.chance(1, 100)) {
                            endEarly = true;
                        }
                    }
                break;
        }
        // Unlike BattleUnit, there is no state check and every phase ends in state 0 with phase
        // reset; frames > 1 stops an end on the first tick.
        if (endEarly || frames > 1 && isFinished()) {
            setState((short) 0);
            phase = 0;
        }
    }
    /**
     * Snaps the position to its tile plus 1, then makes one stats[35] roll per effect; stats[37]
     * and stats[36] must be 0 or more and stats[38] above 0.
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

    public final boolean canReachTarget() {
        return Dice.inRange(Creature.directionTo(stats[15]), stats[8], stats[9],
                attrs[24], attrs[25], Game.player.stats[8], Game.player.stats[9]);
    }

    /**
     * Same test as canReachTarget, using the attrs[26] by attrs[27] box; handleState9 uses it to
     * enter state 5.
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
     * Ignores hits in states 7 and 2, and in state 6 while charges remain.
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

        // Counter odds are attrs[30] when stats[15] is the player's id, a third when the player is
        // nearest, and two thirds otherwise; a success without flags[2] targets the attacker,
        // enters state 7 and blocks the hit.
        int counterChance = 0;
        if (idOf(Game.player) == stats[15]) {
            counterChance = attrs[30];
        } else if (nearestEnemy() == idOf(Game.player)) {
            counterChance = attrs[30] / 3;
        } else {
            counterChance = ((attrs[30] / 3) * 2);
        }
        if (Dice.chance(counterChance) && !flags[2]) {
            setTarget(idOf(attacker));
            setState((short) 7);
            return false;
        }
        return super.attack(attacker);
    }
    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);
    }

}
