package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import st.STA;

/**
 * Test helper: starts the game in headless MicroEmulator as a user starts it (st.STA on a 320x240 screen),
 * presses its keys and reads its state. Each test class runs in a JVM of its own (see the pom).
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int K2 = 116, K8 = 98, K4 = 102, K6 = 104, K5 = 103, K3 = 121, K1 = 114, K0 = 109;

	static GameCanvas canvas;

	private Phone() {
	}

	/** Starts the MIDlet once and waits until loading has handed the screen to the engine. */
	static synchronized void start() {
		if (canvas != null)
			return;
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "320", "240", "--appclassloader", "system", "st.STA" });
		waitFor("the MIDlet shows its canvas", 20, () -> STA.instance != null
				&& Display.getDisplay(STA.instance).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) Display.getDisplay(STA.instance).getCurrent();
	}

	/** Starts the game, answers the sound prompt with 否 (silent) and waits for the main menu. */
	static void toMainMenu() {
		start();
		waitFor("the sound prompt", 60, () -> Draw.state == 4);
		press(SOFT_RIGHT);
		waitFor("the main menu", 10, () -> Draw.state == 0);
		// The first deal comes from a fixed seed: seat 2 bids first, and a hand of its strong enough for 3
		// would end the bidding before the first run's guide has seat 0 bid.
		((Board) get(AchievementScreen.class, screen(), "board")).random = new java.util.Random(1);
	}

	static void waitFor(String what, int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting until " + what);
			sleep(20);
		}
		settle();
	}

	/**
	 * Lets the frame being drawn end first, so that what the frame's mode change sets up (a deal, a task) is
	 * in place: callSerially runs on the thread that draws, between frames.
	 */
	static void settle() {
		if (STA.instance == null)
			return;
		CountDownLatch drawn = new CountDownLatch(1);
		Display.getDisplay(STA.instance).callSerially(drawn::countDown);
		try {
			drawn.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits for n frames of the engine (Draw.timer counts them once loading is done; a pause stops it). */
	static void frames(int n) {
		if (GameCanvas.paused) {
			sleep(n * 100L);
			return;
		}
		int until = Draw.timer + n;
		waitFor(n + " frames", 10 + n / 5, () -> Draw.timer >= until || GameCanvas.paused);
	}

	/** Presses and releases a key, one frame each. */
	static void press(int key) {
		canvas.keyPressed(key);
		frames(1);
		canvas.keyReleased(key);
		frames(1);
	}

	/** Taps the screen at (x, y), one frame down and one up. */
	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		frames(1);
		canvas.pointerReleased(x, y);
		frames(1);
	}

	/** Runs the steps and returns what was printed to System.err meanwhile: the trace of a frame that threw. */
	static String errors(Runnable steps) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.PrintStream err = System.err;
		System.setErr(new java.io.PrintStream(out, true));
		try {
			steps.run();
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	static Draw engine() {
		return (Draw) get(GameCanvas.class, null, "engine");
	}

	static AchievementScreen screen() {
		return engine().game;
	}

	static int mode() {
		AchievementScreen s = screen();
		return s == null ? -1 : s.mode;
	}

	/** Reads a field of the program by name, private ones too. */
	static Object get(Class<?> type, Object owner, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
