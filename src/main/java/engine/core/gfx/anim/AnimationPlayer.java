package engine.core.gfx.anim;

import engine.core.gfx.SpriteSheet;

import game.data.Resources;
import game.view.Camera;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one AnimationData: the current action steps through its frames, looping (setAction) or
 * once (play). x, y is the position in world px; draw subtracts an origin (the camera by default).
 */
public final class AnimationPlayer {
    public int action;
    public int x;
    public int y;
    private AnimationData animation;
    private int step;
    private int tick;
    private boolean once;
    private boolean ended;
    /** Sheet-frame substitutes: poses[k] >= 0 is drawn in place of sheet frame k. */
    private short[] poses;

    public AnimationPlayer(AnimationData animation) {
        this.animation = animation;
    }

    /** Loops action a; an action already looping goes on undisturbed. */
    public void setAction(int a) {
        if (a != action || once) start(a, false);
    }

    /** Plays action a once from its first frame; it then rests on its last frame. */
    public void play(int a) {
        start(a, true);
    }

    private void start(int a, boolean playOnce) {
        action = a;
        once = playOnce;
        step = 0;
        tick = 0;
        ended = false;
    }

    private short[] steps() {
        if (animation == null || animation.actions == null || action < 0 || action >= animation.actions.length) return null;
        return animation.actions[action];
    }

    /** Advances one tick. */
    public void update() {
        short[] steps = steps();
        if (steps == null || steps.length == 0 || (once && ended)) return;
        if (++tick < steps[step * 2 + 1]) return;
        tick = 0;
        if (++step * 2 >= steps.length) {
            ended = true;
            step = once ? step - 1 : 0;
        }
    }

    /** True when action a is the current action and has played to its end. */
    public boolean hasEnded(int a) {
        return action == a && ended;
    }

    /** Draws the current frame at (x - origin[0], y - origin[1]); a null origin is the camera. */
    public void draw(Graphics g, int[] origin) {
        short[] steps = steps();
        if (steps == null || steps.length == 0) return;
        int ox = origin == null ? Camera.x : origin[0];
        int oy = origin == null ? Camera.y : origin[1];
        short[] parts = animation.frames[steps[step * 2]];
        SpriteSheet[] set = AnimationData.sheets;
        for (int p = 0; p < parts.length; p += 5) {
            SpriteSheet sheet = set == null ? null : set[parts[p]];
            if (sheet == null) continue;
            int f = parts[p + 1];
            if (poses != null && f < poses.length && poses[f] >= 0) f = poses[f];
            sheet.draw(g, f, x - ox + parts[p + 2], y - oy + parts[p + 3], parts[p + 4]);
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Switches to Resources.animations[animId] and restarts the current action. */
    public void load(int animId) {
        animation = Resources.animations[animId];
        start(action, once);
    }

    public void setFrames(short[] poses) {
        this.poses = poses;
    }

    public AnimationData getAnimation() {
        return animation;
    }

    public void release() {
        animation = null;
        poses = null;
    }
}
