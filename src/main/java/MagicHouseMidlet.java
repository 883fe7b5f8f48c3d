import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the one GameCanvas, which runs everything else, and shows it.
 */
public final class MagicHouseMidlet extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		// startApp runs again after a pause, so the canvas is built only once.
		if (canvas == null)
			canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		TransitionFlags.stop();
	}
}
