/*
 * Runs the start-up screens. runIntro() steps a logo and flash sequence through loadState values,
 * then switches Draw to state 5. In state 5, render() draws tips, seven randomly chosen cards and
 * a progress cover, and advanceProgress() starts a LoaderThread for each loading step before
 * moving on to the state 4 sound prompt. enterState() loads the images a state needs, render()
 * draws one frame per call, and leaveState() frees them for Draw.prevState. pendingLoad and loaded
 * are shared with loader threads through synchronized methods, and a negative loadState tells
 * GameCanvas.paint() that the intro is over.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {

	private static Draw engine;
	private int frame = 0;
	private int phase = 0;
	/**
	 * The intro moves it through 0, 10, 1, 20 and 2; it becomes -1 when state 5 starts and -100
	 * when loading finishes.
	 */
	public static int loadState;
	private int[] randomPicks;
	/**
	 * Each entry packs an x offset in its low 16 bits and a y offset in its high 16 bits, relative
	 * to (98, 42).
	 */
	private int[] partOffsetsA = {5898289, 2293861, 1835040, 4259920};
	private int[] partOffsetsB = {5374004, 2424927, 2293796, 4259913};
	/**
	 * One code per three frames: bits 0-3 choose which of four parts are drawn, bits 4-7 give each
	 * part's frame, bits 8-11 choose table A or B for its offset, and two bits per part from bit
	 * 12 pick a nibble of tintNibbles.
	 */
	private int[] bitmapCodes = {360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575};
	private int[] offsets = {3801145, 3932220, 5111869, 2752585, 2490440};
	private int tintNibbles = 12816;
	/**
	 * Each offset lasts two frames because render() indexes with bobIndex / 2, so the bob repeats
	 * every 16 frames.
	 */
	private final byte[] bobOffsets = {0, 1, 2, 3, 4, 3, 2, 1};
	private int bobIndex;
	private static int pendingLoad = 0;
	private static boolean loaded = true;
	private static LoaderThread loaderThread;
	/**
	 * Starts at -1 on entering state 5 and rises by 5 every other timer tick.
	 */
	private static int progress = 0;
	private static ImageSet loadSheet;
	private static ImageSet askSheet;
	private static Image logoImage;
	private static Image flashImage;

	public SplashScreen(Draw engine) {
		SplashScreen.engine = engine;
		loadState = 0;
	}

	public final void enterState() {
		switch (Draw.state) {
			case 5:
				engine.initGame();
				Draw.initData();
				Draw.resetOverlay();
				ResourceBank.load();
				// When a pick repeats an earlier one it is drawn again and the scan restarts, so
				// all seven picks differ within 0..9.
				randomPicks = new int[7];
				for (int i = 0; i < randomPicks.length; i++) {
					randomPicks[i] = GameCanvas.randomRange(0, 9);
					for (int k = 0; k < i; k++) {
						if (randomPicks[i] != randomPicks[k]) {
							continue;
						}
						randomPicks[i] = GameCanvas.randomRange(0, 9);
						// restart the duplicate check from the first pick
						k = -1;
					}
				}
				frame = 0;
				phase = 1;
				try {
					loadSheet = ImageSet.load("load", 2);
				} catch (Exception ex) {
				}
				// A frame of -2 gives two blank frames first; phase is already 1, so the loading
				// screen follows without the logo assembly.
				frame = -2;
				progress = -1;
				break;
			case 4:
				askSheet = ImageSet.load("ask", -1);
		}
	}

	public final void render() {
		switch (Draw.state) {
			case 1:
				// tile wipe before switching to the next state
				GameCanvas.clearScreen(16777215);
				GameCanvas.graphics.setColor(0);
				boolean done = true;
				// The wipe uses 11x9 tiles of 32x30 pixels, each sized col + row + 35 - phase
				// (height 33 - phase) and capped. Tiles shrink as phase grows, lower-right ones
				// last. Tile (10,8) vanishes once phase reaches 52, and then done stays true.
				for (int col = 0; col < 11; col++) {
					for (int row = 0; row < 9; row++) {
						int w = col + row + 32 - phase + 3;
						int h = col + row + 30 - phase + 3;
						if (w >= 0 && h >= 0) {
							if (w > 32) {
								w = 32;
							}
							if (h > 30) {
								h = 30;
							}
							GameCanvas.graphics.fillRect((col << 5) + ((32 - w) >> 1), (row * 30) + ((30 - h) >> 1), w, h);
							done = false;
						}
					}
				}
				phase += 1;
				if (done) Draw.setState(0);
				break;
			case 5:
				GameCanvas.clearScreen(0);
				Graphics g = GameCanvas.graphics;
				if (frame < 0) {
					GameCanvas.clearScreen(0);
					frame += 1;
				} else {
					if (phase == 0) {
						// logo assembled from sprite parts, frame by frame
						GameCanvas.clearScreen(0);
						// frame / 3 runs from 0 to 7 while frame < 22, matching the eight bitmap
						// codes.
						if (frame < 22) {
							for (int bit = 0; bit < 4; bit += 1) {
								if ((bitmapCodes[frame / 3] >> bit & 1) != 0) {
									loadSheet.selectFrame(bitmapCodes[frame / 3] >> bit + 4 & 1, (byte) (tintNibbles >> ((bitmapCodes[frame / 3] >> 12 + (bit << 1) & 3) << 2) & 15));
									int off = (bitmapCodes[frame / 3] >> bit + 8 & 1) == 0 ? partOffsetsA[bit] : partOffsetsB[bit];
									g.drawImage(loadSheet.image, 98 + (off & 0xFFFF), 42 + (off >> 16) & 0xFFFF, 3);
								}
							}
						} else {
							loadSheet.getImage(2);
							g.drawImage(loadSheet.image, 98 + (offsets[0] & 0xFFFF), 42 + (offsets[0] >> 16 & 0xFFFF), 3);
							// Frame 22 flashes white, and later frames swap images 5 and 6 every
							// three frames, placed by offsets[3] or offsets[4].
							if (frame <= 22) {
								GameCanvas.clearScreen(16777215);
							}
							if (frame > 22) {
								int idx = frame / 3 % 2 == 0 ? 5 : 6;
								loadSheet.getImage(idx);
								g.drawImage(loadSheet.image, 98 + (offsets[idx - 2] & 0xFFFF), 42 + (offsets[idx - 2] >> 16 & 0xFFFF), 3);
								loadSheet.getImage(3);
								g.drawImage(loadSheet.image, 98 + (offsets[1] & 0xFFFF), 42 + (offsets[1] >> 16 & 0xFFFF), 3);
								loadSheet.getImage(4);
								g.drawImage(loadSheet.image, 98 + (offsets[2] & 0xFFFF), 42 + (offsets[2] >> 16 & 0xFFFF), 3);
							}
						}
						frame += 1;
						if (frame > 36) {
							frame = 0;
							phase = 1;
						}
					} else {
						// loading screen with progress
						Draw.drawBackground(g);
						Draw.drawText(g, "小贴士", 160, 25, 17, 16775065, 13414, true);
						if (Draw.textBox.align == 1) {
							Draw.textBox.draw(160, 65, 17, true, 3, true, false, 0, null);
						} else {
							Draw.textBox.draw(10, 65, 20, true, 3, true, false, 0, null);
						}
						loadSheet.getImage(1);
						g.drawImage(loadSheet.image, 160, 210, 33);
						loadSheet.getImage(0);
						// Gives zero to three dots in a 60-step cycle; progress 49 gives 49 / 15 =
						// 3.
						int dots = progress % 60 / 15;
						for (int c = 0; c < dots; c += 1) {
							g.drawImage(loadSheet.image, 211 + c * 20, 210, 36);
						}
						Draw.drawStrip(g, 0, 115, 320);
						for (int pick = 0; pick < randomPicks.length; pick += 1) {
							Card.draw(g, (160 - (46 * randomPicks.length) / 2 + 23) + pick * 46, 146, 3, randomPicks[pick]);
						}
						// Darkens the strip to the right of the progress point; progress 39 covers
						// from x 124 with width 196.
						Draw.fillTranslucentRect((progress * 320) / 100, 115, 320 - (progress * 320) / 100, 62, 0, 50);
						advanceProgress();
					}
				}
				break;
			case 4:
				// sound on/off prompt
				Graphics g2 = GameCanvas.graphics;
				GameCanvas.clearScreen(0);
				Draw.drawBackground(g2);
				askSheet.getImage(0);
				g2.drawImage(askSheet.image, 160, 60 - bobOffsets[bobIndex / 2], 3);
				askSheet.getImage(1);
				g2.drawImage(askSheet.image, 170, 112, 3);
				// bobIndex counts 0..15, twice the offset table length.
				bobIndex = (bobIndex + 1) % (bobOffsets.length << 1);
				Draw.drawSoftKeys(true, true, "是", "否", Draw.leftSoftKey(), Draw.rightSoftKey());
				// prevKey is the key stored at the end of the previous frame; keyHandled keeps it
				// from being acted on twice.
				if (!Draw.keyHandled) {
					switch (GameCanvas.prevKey) {
						case -6:
						case -5:
						case 103:
							Draw.keyHandled = true;
							// Answering yes with the gain at zero turns it up to 20 so the
							// confirmation sound can be heard.
							if (GameCanvas.soundGain == 0) {
								GameCanvas.soundGain = 20;
							}
							SoundPlayer.setVolume(GameCanvas.soundGain, GameCanvas.soundGain);
							SoundPlayer.play(42);
							Draw.setState(0);
							return;
						case -7:
							Draw.keyHandled = true;
							GameCanvas.soundGain = 0;
							SoundPlayer.setVolume(GameCanvas.soundGain, GameCanvas.soundGain);
							Draw.setState(0);
							return;
					}
				}
		}
	}

	public final void leaveState() {
		// It switches on Draw.prevState, so this has to run after the state has changed.
		switch (Draw.prevState) {
			case 4:
				if (askSheet != null) {
					askSheet.release(true);
					askSheet = null;
				}
				break;
			case 5:
				ResourceBank.unload();
				if (loadSheet != null) {
					loadSheet.release(true);
					loadSheet = null;
					System.gc();
				}
		}
	}

	public static void drawPaused() {
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, 320, 240);
		GameCanvas.graphics.setColor(16777215);
		GameCanvas.graphics.drawString("游戏暂停中...", 160, 111, 17);
		Draw.drawCenterKey("继续游戏", 1048575);
	}

	private static synchronized void startLoader(int stage) {
		SplashScreen.pendingLoad = stage;
		loaded = false;
		loaderThread = new LoaderThread();
		new Thread(loaderThread).start();
	}

	public static synchronized void finishLoad() {
		loaded = true;
		SplashScreen.pendingLoad = -1;
		loaderThread = null;
	}

	public static final synchronized void loadPending() {
		// Loading runs only until advanceProgress sets loadState to -100.
		if (loadState >= -1) {
			try {
				engine.loadStage(pendingLoad);
			} catch (Exception ex) {
			}
		}
	}

	private static void advanceProgress() {
		// progress runs -1, 4, 9, 14 and so on, alternating odd and even. On even tick counts an
		// even value starts a loader for that stage, and an odd value waits until finishLoad marks
		// it loaded. Only then does progress grow.
		if (Draw.timer % 2 == 0) {
			try {
				if (progress % 2 == 0) {
					startLoader(progress);
				} else if (!loaded) {
					return;
				}
			} catch (Exception ex) {
			}
		}
		// progress first reaches 120 at 124, and switching to state 4 there ends the loading
		// calls.
		if (progress >= 120) {
			Draw.setState(4);
			loadState = -100;
		}
		if (Draw.timer % 2 == 0) {
			progress += 5;
		}
	}

	public static void runIntro() {
		try {
			if (logoImage == null) {
				ImageSet img = ImageSet.load("logo", 0);
				logoImage = img.getImage(0);
				flashImage = img.getImage(1);
			}
			GameCanvas.graphics.setClip(0, 0, 320, 240);
			GameCanvas.graphics.setColor(16748800);
			GameCanvas.graphics.fillRect(0, 0, 320, 240);
			GameCanvas.graphics.drawImage(logoImage, 160, 120, 3);
			// Case 0 sets the timer to 25, so case 10 holds the logo for 26 frames. Case 1 flashes
			// for 6 frames (timer 5 to -1), case 20 runs once, and case 2 waits until delayCounter
			// reaches 10 before entering state 5.
			switch (loadState) {
				case 0:
					loadState = 10;
					Draw.timer = 25;
					return;
				case 1:
					GameCanvas.graphics.setColor(16777215);
					GameCanvas.graphics.fillRect(0, 0, 320, 240);
					GameCanvas.graphics.drawImage(flashImage, 160, 120, 3);
					Draw.timer -= 1;
					if (Draw.timer < 0) {
						loadState = 20;
					}
					return;
				case 2:
					GameCanvas.graphics.setColor(16777215);
					GameCanvas.graphics.fillRect(0, 0, 320, 240);
					GameCanvas.graphics.drawImage(flashImage, 160, 120, 3);
					if (++Draw.delayCounter == 10) {
						// The intro images are dropped and collected before state 5 loads its own
						// sheets.
						logoImage = null;
						flashImage = null;
						System.gc();
						Draw.setState(5);
						loadState = -1;
					}
					return;
				case 10:
					Draw.timer -= 1;
					if (Draw.timer < 0) {
						Draw.timer = 5;
						loadState = 1;
					}
					return;
				case 20:
					GameCanvas.graphics.setColor(16777215);
					GameCanvas.graphics.fillRect(0, 0, 320, 240);
					GameCanvas.graphics.drawImage(flashImage, 160, 120, 3);
					loadState = 2;
					return;
			}
		} catch (Exception ex) {
		}
	}
}
