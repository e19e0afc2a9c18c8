/*
 * Drives the game from a full-screen canvas: run() requests a repaint about every 70 ms until
 * stop() is called, and each paint() shows the pause screen, advances the intro through
 * SplashScreen, or lets the Draw engine update and draw. Key and pointer callbacks store the
 * latest key codes and set per-key bits, and paint() clears those bits on a fixed schedule after
 * each engine frame. The static drawing helpers use the Graphics kept during paint() and the
 * sprite it creates, so they only work inside a paint. A 141-byte record buffer is loaded from the
 * record store, read and written as packed little-endian values, and saved back as record 1.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import st.STA;

/**
 * Core game canvas: handles the main game loop, input, screen clearing,
 * sprite transformations, and record persistence.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight = font.getHeight();
	public static int screenWidth;
	public static int prevKey, pressedKey, releasedKey;
	private static int keyCode;
	private static Draw engine;
	public static int soundGain = 100;
	/**
	 * pressedBits keeps a key's bit from its press until the end of the frame that sees its
	 * release; idleFrames counts engine frames since the last key press.
	 */
	public static int pressedBits, idleFrames;
	/**
	 * Cleared after every engine update, so it only marks keys pressed since the previous frame.
	 */
	static int heldBits;
	/**
	 * Keys released since the last frame; paint() clears these bits together with the matching
	 * pressedBits bits.
	 */
	private static int releasedBits;
	private static boolean stopped;
	static boolean paused;
	// Set by a tap on a touch screen; pointerX and pointerY hold where it landed.
	static boolean pointerPressed;
	static int pointerX, pointerY;
	private static boolean pauseScreenEnabled;
	private static Random random;
	private static byte[] recordData;
	public static Graphics graphics;
	private static Sprite sprite;
	private static Image blankImage;

	public GameCanvas() {
		engine = new Draw(this);
		// Every key field starts at 268435455, the reset value that paint() compares against to
		// tell whether a key is pending.
		prevKey = releasedKey = keyCode = pressedKey = 268435455;
		idleFrames = pressedBits = heldBits = releasedBits = 0;
		stopped = false;
		random = new Random(System.currentTimeMillis());
		setPauseFlags(true);
		screenWidth = getWidth();
	}

	public static void stop() {
		stopped = true;
	}

	/** Main game loop - runs at ~14 FPS. */
	public final synchronized void run() {
		try {
			while (!stopped) {
				// A 70 ms frame budget gives roughly 14 frames per second; the inner loop sleeps
				// in 10 ms steps until the deadline passes.
				long deadline = System.currentTimeMillis() + 70L;
				repaint();
				while (deadline > System.currentTimeMillis()) {
					try {
						Thread.sleep(10L);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
		}
		// Reached when stop() ends the loop or an exception escapes it, and the MIDlet is then
		// destroyed.
		STA.instance.notifyDestroyed();
	}

	public final void showNotify() {
	}

	/** Touch areas would answer taps as key codes 1000 + n; this build keeps none, and a tap is key 10000. */
	static void addTouchArea(Image image, int x, int y, int anchor) {
	}

	public static void setPauseFlags(boolean enabled) {
		pauseScreenEnabled = enabled;
		paused = false;
	}

	public final void hideNotify() {
		// The guard means engine.pause() runs once per hide, until the pause screen resumes the
		// game.
		if (!paused) {
			paused = true;
			if (engine != null) engine.pause();
		}
	}

	protected final void keyPressed(int keyCode) {
		GameCanvas.keyCode = keyCode;
		pressedKey = keyCode;
		idleFrames = 0;
		int bit;
		// Draw.keyBit gives a bit index, or a negative value for keys without one; only keys that
		// have an index set bits.
		if ((bit = Draw.keyBit(keyCode)) > -1) {
			heldBits |= 1 << bit;
			pressedBits |= 1 << bit;
		}
	}

	protected final void keyReleased(int keyCode) {
		releasedKey = keyCode;
		int bit;
		if ((bit = Draw.keyBit(keyCode)) > -1) {
			releasedBits |= 1 << bit;
		}
	}

	/** A tap reaches the engine as key code 10000, with its position in pointerX and pointerY. */
	protected final void pointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerPressed = true;
		keyPressed(10000);
	}

	protected final void pointerReleased(int x, int y) {
		keyReleased(10000);
	}

	public final void paint(Graphics g) {
		graphics = g;
		// The sprite is created on the first paint, so drawTransformed and the mirror helpers
		// cannot run before it.
		if (sprite == null) {
			blankImage = Image.createImage(10, 10);
			sprite = new Sprite(blankImage);
		}
		// The clip is fixed at 320x240 whatever the real screen size.
		graphics.setClip(0, 0, 320, 240);
		graphics.setFont(font);
		if (paused && pauseScreenEnabled) {
			SplashScreen.drawPaused();
			// Only key -6 leaves the pause screen; every other key is discarded because all key
			// state is reset below.
			if (keyCode == -6) {
				paused = false;
				if (engine != null) engine.resume();
			}
			keyCode = releasedKey = pressedKey = 268435455;
			pressedBits = heldBits = 0;
			return;
		}
		// loadState turns negative only when the intro has ended (-1), or -100 after loading, so
		// the engine runs from then on.
		if (SplashScreen.loadState < 0) {
			engine.update();
			prevKey = keyCode;
			keyCode = 268435455;
			for (int i = 0; i < 20; i++) {
				heldBits &= ~(1 << i);
			}
			engine.draw(graphics);
			idleFrames++;
			if (releasedKey != 268435455) {
				releasedKey = pressedKey = 268435455;
			}
			// A key released this frame still had its pressedBits bit during update(); the bit is
			// dropped only afterwards.
			for (int i = 0; i < 20; i++) {
				if ((releasedBits >> i & 1) > 0) {
					releasedBits &= ~(1 << i);
					pressedBits &= ~(1 << i);
				}
			}
		} else {
			prevKey = keyCode;
			keyCode = 268435455;
			try {
				SplashScreen.runIntro();
			} catch (Exception ex) {
			}
			if (releasedKey != 268435455) {
				releasedKey = pressedKey = 268435455;
			}
		}
		// Dropping the Graphics makes any drawing-helper call outside paint() fail, not draw to a
		// stale context.
		graphics = null;
	}

	public static void clearScreen(int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, 320, 240);
	}

	/**
	 * Draws an image with a transform applied.
	 * @param image the image to draw
	 * @param x screen x
	 * @param y screen y
	 * @param anchor anchor flags
	 * @param transform sprite transform mode
	 */
	public static void drawTransformed(Image image, int x, int y, int anchor, int transform) {
		if (transform == Sprite.TRANS_NONE) {
			graphics.drawImage(image, x, y, anchor);
		} else {
			int w = image.getWidth();
			int h = image.getHeight();
			int dx = x;
			int dy = y;
			// Masking with 0xd keeps HCENTER (1) and RIGHT (8); LEFT or no horizontal flag leaves
			// x as it is. Transforms 4 to 7 rotate by 90 or 270 degrees, so the drawn width is the
			// image height. Example: a 20x10 image with HCENTER and TRANS_ROT90 (5) gives dx = x -
			// 5.
			switch (anchor & 0xd) {
				case 1:
					dx = x - (transform >= 4 ? h >> 1 : w >> 1);
					break;
				case 8:
					dx = x - (transform >= 4 ? h : w);
			}
			// Masking with 0x32 keeps VCENTER (2) and BOTTOM (32), using the rotated height (the
			// image width) for transforms 4 and up.
			switch (anchor & 0x32) {
				case 2:
					dy = y - (transform >= 4 ? w >> 1 : h >> 1);
					break;
				case 32:
					dy = y - (transform >= 4 ? w : h);
			}
			sprite.setImage(image, w, h);
			sprite.setTransform(transform);
			sprite.setPosition(dx, dy);
			sprite.paint(graphics);
			// Setting the blank image and TRANS_NONE back keeps the shared sprite from holding the
			// drawn image between calls.
			sprite.setImage(blankImage, 10, 10);
			sprite.setTransform(Sprite.TRANS_NONE);
		}
	}

	public static void drawImage(Image image, int x, int y, int transform) {
		// Anchor 20 is TOP | LEFT.
		drawTransformed(image, x, y, 20, transform);
	}

	/**
	 * Mirroring keeps the width and height, so the anchor offsets use them without swapping.
	 */
	public static void drawMirrored(Image image, int x, int y, int anchor) {
		int w = image.getWidth();
		int h = image.getHeight();
		int dx = x;
		int dy = y;
		sprite.setImage(image, w, h);
		switch (anchor & 0xd) {
			case 1:
				dx = x - (w >> 1);
				break;
			case 8:
				dx = x - w;
		}
		switch (anchor & 0x32) {
			case 2:
				dy = y - (h >> 1);
				break;
			case 32:
				dy = y - h;
		}
		sprite.setTransform(Sprite.TRANS_MIRROR);
		sprite.setPosition(dx, dy);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	public static void drawMirroredRot180(Image image, int x, int y, int anchor) {
		int w = image.getWidth();
		int h = image.getHeight();
		int dx = x;
		int dy = y;
		sprite.setImage(image, w, h);
		switch (anchor & 0xd) {
			case 1:
				dx = x - (w >> 1);
				break;
			case 8:
				dx = x - w;
		}
		switch (anchor & 0x32) {
			case 2:
				dy = y - (h >> 1);
				break;
			case 32:
				dy = y - h;
		}
		sprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
		sprite.setPosition(dx, dy);
		sprite.paint(graphics);
		sprite.setImage(blankImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);
	}

	public static int randomRange(int min, int max) {
		int r = Math.abs(random.nextInt());
		// The remainder maps into min..max inclusive; for example (0, 9) returns r % 10 + 0.
		return r % (max - min + 1) + min;
	}

	/**
	 * Moves one step forward, and past the end either wraps or stays put: index 4 with count 5
	 * gives 0 when wrap is true, or 4 when it is false.
	 */
	public static int nextIndex(int index, int count, boolean wrap) {
		index++;
		if (index >= count) {
			index = wrap ? 0 : count - 1;
		}
		return index;
	}

	public static int prevIndex(int index, int count, boolean wrap) {
		index--;
		if (index < 0) {
			index = wrap ? count - 1 : 0;
		}
		return index;
	}

	public static void saveRecord() {
		try {
			// setRecord(1) writes into record 1, so loadRecord must have run first to create that
			// record and fill recordData.
			RecordStore rs = RecordStore.openRecordStore("starlord2012_v19", true);
			if (rs == null) return;
			rs.setRecord(1, recordData, 0, recordData.length);
			if (rs != null) rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public static void loadRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore("starlord2012_v19", true);
			if (rs == null) return;
			// An empty store gets one zero-filled 141-byte record, which becomes record 1.
			if (rs.getNumRecords() == 0) {
				recordData = null;
				recordData = new byte[141];
				rs.addRecord(recordData, 0, 141);
			} else {
				recordData = null;
				recordData = rs.getRecord(1);
			}
			if (rs != null) rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/** The index packs the byte offset above bit 4 and the value size in bytes in its low four bits. */
	public static int readRecordValue(int index, int which) {
		int result = 0;
		int byteLen = index & 0xf;
		int offset = index >> 4;
		// Example: index 0x52 means 2-byte values from byte 5, so which = 3 reads bytes 11 and 12,
		// low byte first.
		int pos = offset + which * byteLen;
		if (pos >= 141) return 0;
		// Bytes past the end of the 141-byte buffer are never read, so a value that runs past the
		// end keeps only its lower bytes.
		for (int i = 0; pos < 141 && i < byteLen; i++, pos++) {
			result |= (255 & recordData[pos]) << (i << 3);
		}
		// One- and two-byte values are sign-extended by the casts; a stored byte 0xFF reads back
		// as -1.
		return byteLen <= 1 ? (byte) result : (byteLen <= 2 ? (short) result : result);
	}

	public static void setRecordFlag(byte id, int value) {
		recordData[3] = 1;
	}

	/**
	 * Uses the same packing as readRecordValue, writing the low byte first and dropping bits that
	 * do not fit byteLen; only the buffer changes until saveRecord runs.
	 */
	public static void writeRecordValue(int value, int index, int which) {
		int byteLen = index & 0xf;
		int offset = index >> 4;
		int pos = offset + which * byteLen;
		if (pos >= 141) return;
		for (int i = 0; pos < 141 && i < byteLen; i++, pos++) {
			recordData[pos] = (byte) (255 & value);
			value >>= 8;
		}
	}
}
