package game.role;

import engine.core.gfx.anim.AnimationPlayer;

import game.GameCanvas;
import game.data.Resources;

/**
 * A boss: a monster with a longer sight whose bar (name GameData.names[nameId], hp, portrait)
 * GameCanvas shows while it is being hit. nameId is record value 1; the portrait is animation 4.
 */
public class Boss extends Monster {
    public AnimationPlayer portrait;
    public int nameId;

    protected int sight() {
        return 220;
    }

    public boolean activate(int shell, int actorIndex, boolean force) {
        if (!super.activate(shell, actorIndex, force)) return false;
        nameId = actorIndex < 0 ? 0 : getProperty(1);
        if (portrait == null && Resources.animations[4] != null) {
            portrait = new AnimationPlayer(Resources.animations[4]);
            portrait.setAction(0);
        }
        return true;
    }

    public void onDeactivated() {
        super.onDeactivated();
        if (portrait != null) {
            portrait.release();
            portrait = null;
        }
    }

    public void hurt(int damage, Role attacker) {
        super.hurt(damage, attacker);
        GameCanvas.setBarTarget(this);
    }

    /** Shows or hides the boss as its restored flags say. */
    public void refreshAppearance() {
        if (hasFlag(0x100)) setEnabled(false);
        else setState(state);
    }
}
