/*
 * Monsters hunt the hero in sight and strike when within 26 px, with a 30-frame rest between hits.
 * stateTimer holds an attack pose or a death until update ends it. hurt counts a kill once or
 * pushes the monster back.
 */
package game.role;

import engine.core.task.TaskTable;

import game.GameCanvas;
import game.GameUtil;

/**
 * A monster: it chases the hero within its sight, hits him when close and dies at hp 0, giving
 * the exp of its record (record value 15). A dead monster stays gone for the rest of the stage.
 */
public class Monster extends Role {
    private int cooldown;

    protected int sight() {
        return 150;
    }

    public void update() {
        super.update();
        // At zero, a dead monster's flags gain 0x120, lose 0x8 and are written to field 2 of its
        // stage record; any other state returns to standing.
        if (stateTimer > 0 && --stateTimer == 0) {
            if (state == STATE_DEAD) {
                addFlag(0x120);
                removeFlag(0x8);
                if (actorIndex >= 0) setProperty(actorIndex, (short) 2, flags);
            } else {
                setState(STATE_STAND);
            }
        }
        // Counts down the 30 frames set by an attack.
        if (cooldown > 0) cooldown--;
    }

    public void think() {
        Hero hero = GameCanvas.hero;
        // A running stateTimer keeps an attack pose from being cut short.
        if (state == STATE_DEAD || hasFlag(0x20) || trackActive || hero == null || hero.state == STATE_DEAD || stateTimer > 0) return;
        int d2 = distance2(hero);
        face(hero.x >> 8, hero.y >> 8);
        if (d2 <= 26 * 26) {
            if (cooldown == 0) {
                setState(STATE_ATTACK);
                stateTimer = 10;
                cooldown = 30;
                int damage = stats[5] - hero.stats[6] + GameUtil.randomInt(0, 2);
                hero.hurt(damage < 1 ? 1 : damage, this);
            } else if (state != STATE_STAND) {
                setState(STATE_STAND);
            }
        } else if (d2 <= sight() * sight()) {
            setState(STATE_WALK);
            int dx = hero.x - x;
            int dy = hero.y - y;
            int len = Math.abs(dx) + Math.abs(dy);
            // The step is split by Manhattan length, so dx and dy together total 384 (1.5 px in
            // 8.8 units); with dx equal to dy, each gets 192.
            move(dx * 384 / len, dy * 384 / len);
        } else if (state != STATE_STAND) {
            setState(STATE_STAND);
        }
    }

    public Role getTarget() {
        return GameCanvas.hero;
    }

    public void hurt(int damage, Role attacker) {
        // Without this, a hit on a corpse would count the kill and give exp again.
        if (state == STATE_DEAD) return;
        super.hurt(damage, attacker);
        if (state == STATE_DEAD) {
            killCount++;
            TaskTable.countKill(classIndex);
            GameCanvas.hero.addExp(getProperty(15));
        } else if (attacker != null) {
            // knocked back a little
            int dx = x - attacker.x;
            int dy = y - attacker.y;
            int len = Math.abs(dx) + Math.abs(dy);
            // 1024 is a 4 px push away from the attacker, split the same way as the chase step.
            if (len > 0) move(dx * 1024 / len, dy * 1024 / len);
        }
    }
}
