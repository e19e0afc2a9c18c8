package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen-to-screen wipe transition effect.
 * A grid of black squares grows in column by column until the screen
 * is covered, then shrinks back to reveal the next screen.
 */
public final class Transition {

	static Screen nextScreen;
	static boolean active;
	static boolean closing;
	static int step;
	static int target;
	static int gameMode;

	public static boolean isActive() {
		return active;
	}

	public static void start(int target) {
		start(target, 0);
	}

	public static void start(int target, int gameMode) {
		// Both arguments are only stored; render never reads them.
		Transition.target = target;
		Transition.gameMode = gameMode;
		active = true;
		closing = true;
		step = 0;
	}

	public static void render(Graphics g) {
		if (!active) return;
		g.setColor(0);
		int maxStep = 37;
		// 22x17 squares at 15 px pitch, centred on grid points, cover 320x240. Each column lags
		// the previous by one step.
		for (int col = 0; col < 22; col++) {
			if (col <= step) {
				int w = step - col;
				int h = step - col;
				if (w >= 15) w = 15;
				if (h >= 15) h = 15;
				if (col < 22) {
					for (int row = 0; row < 17; row++) {
						g.fillRect(col * 15 - w / 2, row * 15 - h / 2, w, h);
					}
				}
			}
		}
		if (closing) {
			step += 2;
			if (step >= maxStep) {
				step = maxStep;
				// The screen swaps only once, at full cover, so it stays hidden; nextScreen must
				// be set before start.
				nextScreen.changeScreen();
				closing = false;
				return;
			}
		} else {
			step -= 2;
			if (step <= 0) {
				step = 0;
				active = false;
			}
		}
	}
}
