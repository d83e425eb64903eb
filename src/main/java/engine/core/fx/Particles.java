package engine.core.fx;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived coloured dots (sparks, dust) in world px. Nothing in the game adds one, so update and
 * draw have none to move or paint.
 */
public final class Particles {
    public static void update() {
    }

    public static void draw(Graphics g) {
    }
}
