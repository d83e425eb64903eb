import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDletのフレームワークを生成
 */
public class CMIDlet extends MIDlet {

	/** ゲームインスタンス */
	public static Game world;

	/** MIDlet のインスタンス */
	public static CMIDlet instance;

	public CMIDlet() {
        instance = this;
	}

	public final void pauseApp() {
		world.hideNotify();
		SoundManager.stop();
	}

	public final void destroyApp(boolean unconditional) {
        Game.shutdown();
		world = null;
	}

	public final void startApp() {
        // startApp runs again after every pauseApp, so the Game is only built and shown on the
        // first start.
        if (world == null) {
            world = new Game();
            Display.getDisplay(instance).setCurrent(world);
		}
	}
}
