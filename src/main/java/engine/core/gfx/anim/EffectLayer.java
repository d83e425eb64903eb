package engine.core.gfx.anim;

import javax.microedition.lcdui.Graphics;

/**
 * One-shot effects over the actors: each entry is an AnimationPlayer playing one action once, in
 * world px. drawAll advances and draws them and drops each one that has ended.
 */
public final class EffectLayer {
    public static Object[] entries = new Object[16];

    /** Adds an effect that has been started with play(action); false when the layer is full. */
    public static boolean add(AnimationPlayer effect) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == null) {
                entries[i] = effect;
                return true;
            }
        }
        return false;
    }

    public static void drawAll(Graphics g) {
        for (int i = 0; i < entries.length; i++) {
            AnimationPlayer effect = (AnimationPlayer) entries[i];
            if (effect == null) continue;
            effect.draw(g, null);
            effect.update();
            if (effect.hasEnded(effect.action)) entries[i] = null;
        }
    }
}
