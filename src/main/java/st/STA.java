/*
 * Builds the game canvas on the first startApp, shows it, and runs it on its own thread;
 * destroyApp stops the game through GameCanvas.stop.
 */
package st;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/** The MIDlet: starts the game canvas and its thread. */
public final class STA extends MIDlet {

	public static STA instance;
	private GameCanvas canvas;

	public STA() {
		instance = this;
	}

	protected void startApp() {
		// The null check keeps a later startApp call, such as a resume after pauseApp, from
		// creating a second canvas and thread.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameCanvas.stop();
	}
}
