package game.role;

import engine.core.gfx.anim.AnimationPlayer;
import engine.core.gfx.anim.EffectLayer;

import game.data.Resources;

/**
 * Reused players of the effect animation (id 5): hit sparks (action 0) and skill casts
 * (action 1), handed to EffectLayer to play once.
 */
public final class EffectPool {
    public static final int EFFECT_ANIMATION = 5;
    private static AnimationPlayer[] players = new AnimationPlayer[8];

    /** Plays the effect action at world px (x, y); null when the pool is busy. */
    public static AnimationPlayer spawn(int x, int y, int action) {
        if (Resources.animations[EFFECT_ANIMATION] == null) return null;
        for (int i = 0; i < players.length; i++) {
            AnimationPlayer p = players[i];
            if (p == null) {
                p = players[i] = new AnimationPlayer(Resources.animations[EFFECT_ANIMATION]);
            } else if (!p.hasEnded(p.action)) {
                continue;
            }
            p.setPosition(x, y);
            p.play(action);
            EffectLayer.add(p);
            return p;
        }
        return null;
    }

    public static void clear() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                for (int k = 0; k < EffectLayer.entries.length; k++) {
                    if (EffectLayer.entries[k] == players[i]) EffectLayer.entries[k] = null;
                }
                players[i].release();
                players[i] = null;
            }
        }
    }
}
