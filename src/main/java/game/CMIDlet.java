package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import engine.core.audio.SoundPlayer;

/**
 * MIDletのフレームワークを生成
 */
public class CMIDlet extends MIDlet {

	/** ゲームインスタンス */
	public static GameCanvas canvas;

	/** MIDlet のインスタンス */
	public static CMIDlet instance;

	public CMIDlet() {
        instance = this;
	}

	public final void pauseApp() {
		canvas.hideNotify();
		SoundPlayer.stop(SoundPlayer.current());
	}

	public final void destroyApp(boolean unconditional) {
        GameCanvas.shutdown();
		canvas = null;
	}

	public final void startApp() {
        // startApp runs again after every pauseApp, so the canvas is only built on the first start.
        // While the promo splash runs it shows itself and hands the display to the canvas at its end.
        if (canvas == null) {
            canvas = new GameCanvas();
            if (!GameCanvas.gplusEnabled) {
                Display.getDisplay(instance).setCurrent(canvas);
                GameCanvas.setScreen(17);
            }
		}
	}
}
