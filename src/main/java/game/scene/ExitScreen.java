/*
 * On its first update, calls SoundPlayer.play(0, -1) if music or sound is enabled, then switches
 * to screen 2; it draws nothing.
 */
package game.scene;

import engine.core.audio.SoundPlayer;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

public final class ExitScreen implements Screen {
    public final void enter() {
    }

    public final void leave() {
    }

    public final void update() {
        if (SoundPlayer.musicEnabled || SoundPlayer.soundEnabled) {
            SoundPlayer.play(0, -1);
        }
        GameCanvas.setScreen(2);
    }

    public final void render(Graphics g) {
    }
}
