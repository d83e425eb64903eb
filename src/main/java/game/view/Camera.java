package game.view;

import engine.core.graphics.map.MapLoader;

import game.GameCanvas;
import game.role.Role;

/**
 * The view: x, y is its top-left corner in world px, always inside the map. viewRect is
 * {left, top, right, bottom} of the 320x240 view. A locked axis does not move.
 */
public final class Camera {
    public static int x;
    public static int y;
    public static short[] viewRect = new short[4];
    public static boolean lockX;
    public static boolean lockY;
    /** The world point the view centres on or glides to. */
    public static int targetX;
    public static int targetY;

    /** Centres the view on (px, py) at once. */
    public static void centerOn(int px, int py) {
        targetX = px;
        targetY = py;
        moveTo(px - 160, py - 120);
    }

    /** With true the view glides a quarter of the way toward (targetX, targetY) each call. */
    public static void setFollow(boolean follow) {
        if (follow) {
            moveTo(x + glide(targetX - 160 - x), y + glide(targetY - 120 - y));
        }
    }

    private static int glide(int distance) {
        return distance / 4 != 0 ? distance / 4 : distance;
    }

    /** The actor the view belongs to: the active actor with index Role.focusIndex, else null. */
    public static Role getTarget() {
        if (GameCanvas.actorSlotByIndex == null || Role.focusIndex < 0 || Role.focusIndex >= GameCanvas.actorSlotByIndex.length) return null;
        int slot = GameCanvas.actorSlotByIndex[Role.focusIndex];
        return slot < 0 ? null : GameCanvas.actors[slot];
    }

    private static void moveTo(int nx, int ny) {
        MapLoader map = MapLoader.getInstance();
        if (!lockX) x = clamp(nx, map.width - 320);
        if (!lockY) y = clamp(ny, map.height - 240);
        viewRect[0] = (short) x;
        viewRect[1] = (short) y;
        viewRect[2] = (short) (x + 320);
        viewRect[3] = (short) (y + 240);
    }

    private static int clamp(int v, int max) {
        if (v > max) v = max;
        return v < 0 ? 0 : v;
    }
}
