/*
 * MIDlet entry point that keeps a static handle to itself and one shared GameCanvas, shown on
 * start. openWebsite resets the game state and asks the platform to open a URL, ignoring any
 * failure, including a null instance.
 */
package gamePackage;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
	static cMIDlet instance;
	private static GameCanvas canvas;

	public cMIDlet() {
		instance = this;

		if (canvas == null) {
			canvas = new GameCanvas();
		}
	}

	public void startApp() {
		if (canvas != null) {
			Display.getDisplay(this).setCurrent(canvas);
			// hideNotify is called on both start and pause.
			canvas.hideNotify();
		}
	}

	public void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		instance = null;
	}
	
	public static void openWebsite() {
		GameCanvas.gameState = 0;
		try {
			instance.platformRequest("http://games.example/gamecms/go/jpgd");
		} catch (Exception e) {
		}
	}
}
