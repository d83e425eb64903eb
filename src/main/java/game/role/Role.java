package game.role;

import engine.core.data.SkillItem;
import engine.core.gfx.anim.AnimationPlayer;

import game.GameCanvas;
import game.data.Resources;
import game.view.Camera;

import javax.microedition.lcdui.Graphics;

/**
 * An actor of the stage, living in one of GameCanvas's shells. x and y are in 1/256 px. The
 * actor record it comes from (Resources.actorData, see Resources) gives its class, flags, state,
 * direction, place and numbers; setProperty keeps the changes of a record for the rest of the
 * stage, so an actor that leaves the view and comes back is the same.
 *
 * Plain roles are the stage's devices, by class type: 2 a warp (record 15..17 = stage, x, y,
 * record 1 = entry direction), 6 a track trigger (15 = camera mode, 16 = track), 7 a save point.
 *
 * Flags: 0x8 drawn, 0x4 always active, 0x10 state saved, 0x20 disabled, 0x100 gone for good. The
 * top two bits of a flag argument tag its group and are not tested.
 */
public class Role {
    public static short[] boundsBuffer = new short[4];
    /** Hit-stop: while counting down, actors only run update. */
    public static int freezeFrames;
    public static boolean frozen;
    public static boolean trackActive;
    public static int killCount;
    /** Index of the actor record the camera belongs to (0 = the hero). */
    public static int focusIndex;
    public static boolean defaultTrackAction = true;
    /** The shop the shop screen shows, 0..4. */
    public static int shopIndex;
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_GOLD = 1;
    /** Per actor record, the record's values as ints with the changes made this stage. */
    public static int[][] properties;

    public static final int STATE_STAND = 0;
    public static final int STATE_WALK = 1;
    public static final int STATE_ATTACK = 2;
    public static final int STATE_HURT = 3;
    public static final int STATE_DEAD = 4;
    public static final int STATE_DASH = 5;
    public static final int STATE_CAST = 120;
    public static final int STATE_RAGE = 123;

    /** Animation action of a state: the action group times 4 plus the direction. */
    private static final int[] STATE_ACTIONS = {0, 1, 2, 3, 4, 5};
    private static final byte[][] SAVED_FIELDS = {{2, 3, 7, 8, 9}, {1}};

    public int x;
    public int y;
    public int state;
    /** 0 down, 1 up, 2 left, 3 right. */
    public int direction;
    public int flags;
    public int actorIndex = -1;
    public int classIndex;
    public int ownerSlot = -1;
    public int trackSlot = -1;
    public int trackPhase;
    public boolean requestsTransition;
    public boolean hasOverlay;
    public boolean locked;
    public int shownHp;
    public AnimationPlayer animator;
    public int[] stats = new int[40];
    public int gold;
    public int exp;
    /** Frames left in the current state (hurt, attack, dying). */
    protected int stateTimer;
    private String overlayText;
    private int overlayTimer;
    private int trackKey;

    public static void setProperty(int actorIndex, short key, int value) {
        if (properties == null || actorIndex < 0 || actorIndex >= properties.length) return;
        if (key >= 0 && key < properties[actorIndex].length) properties[actorIndex][key] = value;
    }

    /** Record value key of this actor; with 0x4000 the value as loaded, before stage changes. */
    public int getProperty(int key) {
        if (actorIndex < 0) return 0;
        if ((key & 0x4000) != 0) {
            key &= 0x3fff;
            return key < Resources.recordLength ? Resources.actorData[Resources.actorOffsets[actorIndex] + key] : 0;
        }
        int[] p = properties[actorIndex];
        return key < p.length ? p[key] : 0;
    }

    public int classType() {
        return Resources.classTypes[classIndex];
    }

    public boolean activate(int shell, int actorIndex, boolean force) {
        this.actorIndex = actorIndex;
        trackSlot = -1;
        hasOverlay = false;
        requestsTransition = false;
        if (actorIndex < 0) {
            flags = 0;
            state = STATE_STAND;
            return true;
        }
        int[] p = properties[actorIndex];
        if ((p[2] & 0x100) != 0 && !force) return false;
        classIndex = p[0];
        flags = p[2];
        state = p[3];
        direction = p[7];
        x = p[8] << 8;
        y = p[9] << 8;
        readStats(p);
        if (animator == null) animator = new AnimationPlayer(Resources.animations[p[14]]);
        return true;
    }

    /** Numbers of a record: 4 hp, 5 attack, 6 defence. */
    protected void readStats(int[] p) {
        stats[1] = stats[2] = p[4];
        stats[5] = p[5];
        stats[6] = p[6];
        shownHp = stats[1];
    }

    /** Keeps the actor's changes in its record and frees the shell; an actor of the running track stays. */
    public boolean deactivate() {
        if (trackSlot >= 0 && GameCanvas.trackIndex >= 0) return false;
        if (actorIndex >= 0) {
            setProperty(actorIndex, (short) 2, flags);
            setProperty(actorIndex, (short) 3, state == STATE_DEAD ? STATE_DEAD : STATE_STAND);
            setProperty(actorIndex, (short) 7, direction);
            setProperty(actorIndex, (short) 8, x >> 8);
            setProperty(actorIndex, (short) 9, y >> 8);
        }
        return true;
    }

    public void onDeactivated() {
        if (animator != null) {
            animator.release();
            animator = null;
        }
    }

    public void init() {
        stateTimer = 0;
        setState(state);
        sync();
    }

    public void update() {
        if (animator != null) {
            animator.update();
        }
        if (shownHp > stats[1]) shownHp -= (shownHp - stats[1] + 7) / 8;
        else if (shownHp < stats[1]) shownHp = stats[1];
        if (overlayTimer > 0) overlayTimer--;
        sync();
    }

    /** The stage devices of plain roles. */
    public void think() {
        if (hasFlag(0x20) || actorIndex < 0) return;
        Hero hero = GameCanvas.hero;
        if (hero == null || !touches(hero)) return;
        switch (classType()) {
        case 2:
            // warp
            requestsTransition = true;
            GameCanvas.switchStage(getProperty(15), getProperty(16), getProperty(17), getProperty(1));
            break;
        case 6:
            // track trigger: plays once, then stays off (endTrack disables it)
            int track = getProperty(16);
            if (track < 0 || track >= Resources.trackCount || trackActive) break;
            addFlag(0x100);
            // the view stays with the track, not with the hero (see Hero.getTarget)
            locked = true;
            GameCanvas.trackIndex = track;
            GameCanvas.trackFrame = -1;
            GameCanvas.focusActorIndex = actorIndex;
            GameCanvas.focusActor = this;
            trackActive = true;
            GameCanvas.setScreen(19);
            break;
        case 7:
            // save point
            if (hero.wantsAction()) GameCanvas.setScreen(14);
            break;
        default:
            break;
        }
    }

    /** Track keyframes of this actor: {frame, x px, y px, action} each; the position glides between them. */
    public void updateTrack() {
        short[] keys = Resources.trackData[GameCanvas.trackIndex][trackSlot];
        int frame = GameCanvas.trackFrame;
        if (frame <= 0) trackKey = 0;
        while (trackKey + 4 < keys.length && keys[trackKey + 4] <= frame) {
            trackKey += 4;
            trackPhase++;
            if (animator != null) animator.setAction(keys[trackKey + 3]);
        }
        if (frame <= 0 && animator != null) animator.setAction(keys[3]);
        int px = keys[trackKey + 1];
        int py = keys[trackKey + 2];
        if (trackKey + 4 < keys.length) {
            int span = keys[trackKey + 4] - keys[trackKey];
            int t = frame - keys[trackKey];
            if (span > 0 && t > 0) {
                px += (keys[trackKey + 5] - px) * t / span;
                py += (keys[trackKey + 6] - py) * t / span;
            }
        }
        x = px << 8;
        y = py << 8;
        sync();
    }

    public boolean isAlive() {
        return true;
    }

    public void draw(Graphics g) {
        if (animator != null) animator.draw(g, null);
    }

    private static final int[] SCREEN_ORIGIN = {0, 0};

    /** Draws the actor's current frame with its feet at screen point (sx, sy). */
    public void draw(Graphics g, int sx, int sy) {
        if (animator == null) return;
        animator.setPosition(sx, sy);
        animator.draw(g, SCREEN_ORIGIN);
        shadowX = sx;
        shadowY = sy;
        sync();
    }

    private int shadowX;
    private int shadowY;

    /** The shadow under the last draw(g, x, y). */
    public void drawShadow(Graphics g) {
        g.setColor(0x202020);
        g.fillArc(shadowX - 10, shadowY - 3, 20, 6, 0, 360);
    }

    /** A short hp bar over a hurt actor. */
    public void drawStatus(Graphics g) {
        if (stats[2] <= 0 || stats[1] >= stats[2] || state == STATE_DEAD || !hasFlag(0x8)) return;
        int sx = (x >> 8) - Camera.x - 12;
        int sy = (y >> 8) - Camera.y - 44;
        g.setColor(0);
        g.fillRect(sx, sy, 24, 3);
        g.setColor(0xff2020);
        g.fillRect(sx, sy, 24 * stats[1] / stats[2], 3);
    }

    public boolean overlayFinished() {
        return overlayTimer <= 0;
    }

    public void clearOverlay() {
        hasOverlay = false;
        overlayText = null;
    }

    /** The damage number rising over the actor. */
    public void drawOverlay(Graphics g) {
        if (overlayText == null) return;
        g.setColor(0xffff40);
        g.drawString(overlayText, (x >> 8) - Camera.x, (y >> 8) - Camera.y - 40 - (20 - overlayTimer), Graphics.HCENTER | Graphics.BOTTOM);
    }

    public void drawEffect(Graphics g) {
        drawRing(g, 0x80c0ff);
    }

    public void drawAura(Graphics g) {
        drawRing(g, 0xff4020);
    }

    /** A ring around the actor that grows with the state's frames. */
    private void drawRing(Graphics g, int color) {
        int r = 16 + (stateTimer & 15) * 4;
        g.setColor(color);
        g.drawArc((x >> 8) - Camera.x - r, (y >> 8) - Camera.y - 16 - r / 2, r * 2, r, 0, 360);
    }

    public boolean hasFlag(int f) {
        return (flags & f & 0x3fffffff) != 0;
    }

    public void addFlag(int f) {
        flags |= f & 0x3fffffff;
    }

    public void removeFlag(int f) {
        flags &= ~(f & 0x3fffffff);
    }

    /** Keys and stats kept over stage switches and saves: see GameCanvas.saveActorStates. */
    public byte[][] getSavedFields() {
        return SAVED_FIELDS;
    }

    public void setDirection(int dir) {
        direction = dir & 3;
        setState(state);
    }

    public void setState(int s) {
        state = s;
        if (animator == null) return;
        int group = s >= 0 && s < STATE_ACTIONS.length ? STATE_ACTIONS[s] : 6;
        if (s == STATE_STAND || s == STATE_WALK) animator.setAction(group * 4 + direction);
        else animator.play(group * 4 + direction);
    }

    public void setEnabled(boolean on) {
        if (on) {
            removeFlag(0x20);
            addFlag(0x8);
        } else {
            addFlag(0x20);
            removeFlag(0x8);
        }
        if (actorIndex >= 0) setProperty(actorIndex, (short) 2, flags);
    }

    public Role getTarget() {
        return null;
    }

    public void centerCamera() {
        Camera.centerOn(x >> 8, y >> 8);
    }

    /** Plays action (plus the direction when directional), looping when loop < 0; mode >= 0 turns the actor first. */
    public void playAction(int action, int loop, int mode, boolean directional) {
        if (mode >= 0) direction = mode & 3;
        playAction(action, loop, directional);
    }

    public void playAction(int action, int loop, boolean directional) {
        if (animator == null) return;
        int id = directional ? action + direction : action;
        if (loop < 0) animator.setAction(id);
        else animator.play(id);
    }

    /** Takes damage from attacker; at hp 0 the actor dies. */
    public void hurt(int damage, Role attacker) {
        if (state == STATE_DEAD) return;
        stats[1] -= damage;
        overlayText = "-" + damage;
        overlayTimer = 20;
        hasOverlay = true;
        if (stats[1] <= 0) {
            stats[1] = 0;
            stateTimer = 20;
            setState(STATE_DEAD);
        } else {
            stateTimer = 6;
            setState(STATE_HURT);
        }
    }

    /** True when this actor's record bounds overlap the other actor's feet. */
    public boolean touches(Role other) {
        if (actorIndex < 0) return false;
        int off = Resources.actorOffsets[actorIndex];
        int dx = (x >> 8) - Resources.actorData[off + 8];
        int dy = (y >> 8) - Resources.actorData[off + 9];
        int ox = other.x >> 8;
        int oy = other.y >> 8;
        return ox >= Resources.actorData[off + 10] + dx && ox <= Resources.actorData[off + 12] + dx
                && oy >= Resources.actorData[off + 11] + dy && oy <= Resources.actorData[off + 13] + dy;
    }

    /** Squared distance in px to another actor. */
    public int distance2(Role other) {
        int dx = (x - other.x) >> 8;
        int dy = (y - other.y) >> 8;
        return dx * dx + dy * dy;
    }

    /** Turns toward a point (px). */
    protected void face(int px, int py) {
        int dx = px - (x >> 8);
        int dy = py - (y >> 8);
        if (Math.abs(dx) > Math.abs(dy)) direction = dx < 0 ? 2 : 3;
        else direction = dy < 0 ? 1 : 0;
    }

    /** Moves by (dx, dy) in 1/256 px, kept inside the map. */
    protected void move(int dx, int dy) {
        x += dx;
        y += dy;
        if (GameCanvas.mapRenderer != null) {
            int w = GameCanvas.mapRenderer.layer.width << 8;
            int h = GameCanvas.mapRenderer.layer.height << 8;
            if (x < 0) x = 0;
            if (x > w - 256) x = w - 256;
            if (y < 0) y = 0;
            if (y > h - 256) y = h - 256;
        }
    }

    protected void sync() {
        if (animator != null) animator.setPosition(x >> 8, y >> 8);
    }

    /** Puts the item into the bag of its category (SkillItem.store stacks what stacks). */
    public boolean addItem(SkillItem item) {
        SkillItem.store(item, 1);
        return true;
    }

    /** Buys qty of item for the buyer's gold (stats[14]); RESULT_OK or RESULT_NO_GOLD. */
    public static int purchase(Role buyer, SkillItem item, int qty) {
        int cost = item.getUnitPrice() * qty;
        if (qty <= 0 || cost > buyer.stats[14]) return RESULT_NO_GOLD;
        buyer.stats[14] -= cost;
        SkillItem.store(item, qty);
        return RESULT_OK;
    }
}
