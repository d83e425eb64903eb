package engine.core.ui;

import engine.core.gfx.SpriteSheet;
import engine.core.gfx.anim.AnimationData;
import engine.core.gfx.anim.AnimationPlayer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The open overlay animations, keyed by id: element id of UI group 16 played in its bounds.
 * Type 1 loops it (a backdrop that stays until closed); other types play it once and rest on its
 * last frame (a popup's frame).
 */
public final class OverlayLayer {
    private static final int GROUP = 16;
    private static Vector ids = new Vector();
    private static Vector players = new Vector();

    public static void open(int type, int id) {
        if (ids.contains(new Integer(id))) return;
        short[] e = UIResources.element(GROUP, id);
        AnimationPlayer p = UIResources.player(e[4], e[5]);
        if (p == null) return;
        if (type != 1) p.play(e[5]);
        p.setPosition(e[0], e[1]);
        ids.addElement(new Integer(id));
        players.addElement(p);
    }

    public static void close(int id) {
        int i = ids.indexOf(new Integer(id));
        if (i >= 0) {
            ids.removeElementAt(i);
            players.removeElementAt(i);
        }
    }

    /** Draws every open overlay with the UI sheet set. */
    public static void draw(Graphics g) {
        SpriteSheet[] saved = AnimationData.sheets;
        AnimationData.sheets = Defaults.sheets;
        for (int i = 0; i < players.size(); i++) {
            AnimationPlayer p = (AnimationPlayer) players.elementAt(i);
            p.update();
            p.draw(g, GridCell.SCREEN);
        }
        AnimationData.sheets = saved;
    }

    public static void clear() {
        ids.removeAllElements();
        players.removeAllElements();
    }
}
