package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AchievementScreen implements ScreenHandler {
	public int selectedIndex;
	private int lastKey = -1;
	public int focusIndex2 = -1;
	private int idleTimer = 0;
	private int hintTimer2 = 0;
	private int frameLimit = 10;
	private boolean autoPlay = false;
	private int focusIndex = -1;
	private int eventCount = 0;
	private boolean visible = true;
	private int lastChoice = -1;
	private int[] rewardList;
	private int[] costList;
	private int[] leftValues;
	private int[] moneyAfter;
	private MainScreen calendar;
	private int activeCupIndex;

	public static boolean firstRun;
	public static int difficulty;
	public static int bestScore;
	public static int achievementIndex;
	public static int bestScore2;
	public static int bestScore3;
	private static int[] cupCoins;
	private static int currentRank;
	private static SpriteSystem characterPreview;
	private int hoverIndex = -1;

	private boolean busy;
	private boolean buyPending;
	public static int debugLevel;
	private int playTime;
	private int animStep2;
	private int frameTick;
	private final String[] hudLabels = {"等级：", "称号：", "解锁奖杯：", "解锁等级：",
			"当前积分："};
	private boolean animDone2;
	private TextLayout cardAnim;
	private int hudRow;
	private int hudCount;
	private int[] itemCosts;
	private int[] itemLevels;
	private int[] itemStates;
	private boolean[] itemFlags;
	private Image[] faceImages;
	private static int photoOffsetA;
	private static int photoOffsetB;
	private static boolean photoDoneA;
	private static boolean photoDoneB;
	private static int photoTimerA;
	private static int photoTimerB;
	private int characterIndex;
	private int afterTutorialStep;
	private int bounceFrame;

	/** Photo-taking animation active */
	private boolean photoTaking;
	/** Photo-taking animation frame counter */
	private int photoTimer;
	private boolean customHintShown;

	public int mode;
	private int comboCount2;
	private boolean animating4;
	private int animStep3;
	private int fadeStep;
	private TextLayout cardGroup;
	private boolean flagL;
	private boolean busy2;
	private boolean bonusUnlocked;

	private void drawStage(Graphics g) {
		if (animStep2 >= 3) {
			MainScreen.fillOverlay(0, 0, 320, 240, 0, 70);
		}
		if (animStep2 >= 3 && animStep2 <= 15) {
			int type = 3;
			// Spinner type 3 is the steady frame; steps 3..5 give types 0,1,2 and steps 13..15
			// give 2,1,0, so it opens and closes symmetrically.
			if (animStep2 >= 3 && animStep2 <= 5) {
				type = animStep2 - 3;
			} else if (animStep2 >= 13 && animStep2 <= 15) {
				type = 2 - (animStep2 - 13);
			}
			MainScreen.drawSpinnerFrame(g, 160, 118, type);
		}
		if (animStep2 == 2) {
			MainScreen.drawTitleImage(g,
					StoryLoader.loader.loadImage(60), 160, 55);
		} else if (animStep2 >= 3 && animStep2 <= 5) {
			MainScreen.drawTitleImage(g,
					StoryLoader.loader.loadImage(61), 160, 75);
		}

		if (animStep2 == 0) {
			StoryLoader.loader.loadImage(7);
			int w = StoryLoader.loader.image.getWidth() / 2;
			int h = StoryLoader.loader.image.getHeight();
			MainScreen.drawRegion(g, StoryLoader.loader.image, 160, 0, w, 0, w, h, 17);
		} else if (animStep2 >= 1 && animStep2 <= 12) {
			int type = 8 + ((animStep2 >= 2 && animStep2 <= 4) ? 1 : 0);
			StoryLoader.loader.loadImage(type);
			g.drawImage(StoryLoader.loader.image, 160, 0, 17);
		}
		if (animStep2 >= 6 && animStep2 <= 12) {
			int y = 61;
			for (int i = 0; i < hudLabels.length; ++i) {
				// The last label (the score row) is only drawn in debug mode and sits 23 px higher
				// than its row.
				if (i != hudLabels.length - 1 || MainScreen.debugMode) {
					MainScreen.drawText(g,
							i == 2 && activeCupIndex == -1 ? "下级奖杯："
									: hudLabels[i], 70, y
									- ((i == hudLabels.length - 1) ? 23 : 0),
							20, 0xFFF701, 0xBA1102, true);
				}
				// Values start 10 px right of the label width from hudLabels.
				int textX = 70 + (TextLayout.measure(hudLabels[i], true) + 10);
				switch (i) {
				case 0:
					MainScreen.drawText(g, currentRank - 1 + "", textX, y, 20,
							0xFFF701, 0x0E4478, true);
					drawIcon(g, textX + TextLayout.measure(currentRank - 1 + "", true)
							+ 20, y + TextLayout.lineHeight(true, 0) / 2, 3, 2);
					MainScreen
							.drawText(g,
									currentRank + "",
									textX + 20 + TextLayout
											.measure(currentRank - 1 + "", true)
											+ 20, y, 20, 0x84FE01, 0x0E4478,
									true);
					break;
				case 1:
					MainScreen.drawText(g, getRankName(currentRank - 1), textX, y,
							20, 0xFFF701, 0x0E4478, true);
					drawIcon(g, textX + TextLayout.measure(getRankName(currentRank - 1), true)
							+ 13, y + TextLayout.lineHeight(true, 0) / 2, 3, 1);
					MainScreen.drawText(g, getRankName(currentRank),
							textX + TextLayout.measure(getRankName(currentRank - 1), true) + 26, y, 20, 0x84FE01,
							0x0E4478, true);
					break;
				case 2:
					String achTitle = UnlockFlags.allAchieved() ? "全奖杯已解锁"
							: UnlockFlags
									.titleOf(activeCupIndex == -1 ? UnlockFlags
											.indexFor(currentRank)
											: activeCupIndex);
					MainScreen.drawText(g, achTitle, textX, y, 20,
							activeCupIndex == -1 ? 0xE5004F : 0x84FE01,
							activeCupIndex == -1 ? 0xFFF0A9 : 0x0E4478, true);
					if (!UnlockFlags.allAchieved()) {
						drawTrophyIcon(
								g,
								textX
										+ 42
										+ 25,
								y + 25,
								activeCupIndex == -1 ? UnlockFlags
										.indexFor(currentRank) : activeCupIndex,
								activeCupIndex != -1);
					}
					break;
				case 3:
					MainScreen.drawText(g, UnlockFlags.allAchieved() ? "无"
							: activeCupIndex == -1 ? UnlockFlags
									.nameOf(UnlockFlags.indexFor(currentRank))
									+ "（未达成）" : UnlockFlags.nameOf(activeCupIndex) + "（已达成）", textX,
							y, 20, activeCupIndex == -1 ? 0xE5004F : 0x84FE01,
							activeCupIndex == -1 ? 0xFFF0A9 : 0x0E4478, true);
					break;
				case 4:
					if (MainScreen.debugMode) {
						drawBadge(g, 160, y - 10 - 16);
						MainScreen.drawText(g, playTime + "分", textX, y - 23, 20,
								0x84FE01, 0x0E4478, true);
					}
					break;
				}
				// Each row advances by line height + 15, with 10 px extra after rows 1 and 3.
				y += TextLayout.lineHeight(true, 5) + 15
						+ ((i == 1 || i == 3) ? 10 : 0);
			}
		}
		if (animStep2 >= 4 && animStep2 <= 13) {
			Image bg = StoryLoader.loader.loadImage(122);
			g.drawImage(bg, 160, 0, 17);
			if (animStep2 == 4 || animStep2 == 6) {
				Image shaking = StoryLoader.loader.loadSprite(67,
						(byte) -1, 70);
				g.drawImage(shaking, 160, 0, 17);
			}
		}

		if (animStep2 >= 4 && animStep2 <= 10) {
			// the two side images alternate frames
			for (int i = 0; i < 2; ++i) {
				// On odd steps the left image uses 115 and the right 114; on even steps they swap
				// and image 114 is also drawn at the top.
				int imgIndex = i == 0 ? (animStep2 % 2 != 0 ? 1 : 0) : (animStep2 % 2 == 0 ? 1
						: 0);
				StoryLoader.loader.loadImage(114 + imgIndex);
				g.drawImage(StoryLoader.loader.image, i == 0 ? 80
						: 240, 20, 3);
			}
			if (animStep2 % 2 == 0) {
				StoryLoader.loader.loadImage(114);
				g.drawImage(StoryLoader.loader.image, 160, -24 - 1,
						3);
			}
		}

		if (animStep2 >= 1 && animStep2 <= 6) {
			drawStarShapes(g, animStep2 - 1);
		}
		if (animStep2 == 11) {
			startMission2(4);
		}
		if (animStep2 == 12) {
			// A pending buy clears animDone2 so the next frames run the sequence on past step 12
			// to its exit.
			if (buyPending) {
				buyPending = false;
				animDone2 = false;
			}
			MainScreen.showButtons(hasTrophiesLeft(), true, "上传积分", "继续", MainScreen.softLeft(),
					MainScreen.softRight());
			if (busy2 || busy) {
				// ignore
			} else {
				switch (DisplayHelper.keyCode) {
				case -6:
				case -5:
				case 103:
					if (hasTrophiesLeft()) {
						SoundPlayer.playClick();
						calendar.resultListener.submit(playTime, currentRank
								+ "", DisplayHelper.readRecordValue(994, 0) + "");
					}
					break;
				case -7:
					MainScreen.setState(1);
					startDelay();
					break;
				}
			}
		}

		if (animDone2) {
			frameTick++;
			// With animDone2 set, the sequence holds on step 12, the result screen with buttons;
			// it only runs on to 16 and leaves once animDone2 is cleared.
			if (++animStep2 >= 12) {
				animStep2 = 12;
			}
		} else {
			frameTick++;
			// After step 15 the screen switches to focusIndex2, except that 52 is sent to screen
			// 12.
			if (++animStep2 >= 16) {
				int id = (focusIndex2 == 52) ? 12
						: focusIndex2;
				setScreen(id, true, false);
			}
		}
	}

	private static boolean hasTrophiesLeft() {
		// The upload button and its key are only live in debug mode and below rank 25.
		return ((MainScreen.debugMode) && currentRank < 25);
	}

	/**
	 * Builds a 210x220 white triangle whose alpha grows downward, scaled by
	 * factor percent.
	 */
	private static Image createFadeImage(int w, int h, int factor) {
		int width = 210;
		int height = 220;
		Image dlg = Image.createImage(width, height);
		Graphics dlgG = dlg.getGraphics();
		dlgG.setColor(0x0);
		dlgG.fillRect(0, 0, width, height);
		dlgG.setColor(0xFFFFFF);
		dlgG.fillTriangle(0, 0, 0, 250, 320, 0);

		int[] rgb = new int[width * height];
		dlg.getRGB(rgb, 0, width, 0, 0, width, height);
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				// Clearing the alpha byte first leaves the black background fully transparent;
				// only the white triangle gets an alpha.
				rgb[i * width + j] &= 0xffffff;
				if ((rgb[i * width + j] & 0xffffff) != 0) {
					// Alpha rises with the row and is scaled by factor percent: row 0 gets 5 *
					// factor / 100, row 219 gets (219 * 145 / 220 + 5) = 149 at factor 100, or 149
					// * 60 / 100 = 89 at factor 60, so it stays below 256.
					rgb[i * width + j] |= (((i * 145 / height) + 5) * factor / 100) << 24;
				}
			}
		}
		dlg = Image.createRGBImage(rgb, width, height, true);
		return dlg;
	}

	private void loadText(int id) {
		hudRow = 0;
		hudCount = 0;
		try {
			StoryLoader.gutLoader = ResourceLoader.open("gutpic", 5);
			if (cardAnim == null) {
				cardAnim = new TextLayout();
			}
			ResourceLoader txts = ResourceLoader.open("gut", 0);
			cardAnim.setText(txts.getText(id));
			cardAnim.color = 0xFFFFFF;
			cardAnim.setSize(320, 480);
			cardAnim.layoutLines(210, true, "\n", null, false, true);
			new StringBuffer().append("txtGut.getLines ============ ")
					.append(cardAnim.lineCount).toString();
			txts.release(true);
			if (faceImages == null) {
				// The three fade images are built once, at 100, 60 and 30 percent, and kept until
				// releaseResources.
				faceImages = new Image[3];
				for (int i = 0; i < faceImages.length; ++i) {
					faceImages[i] = createFadeImage(210, 220, (i == 0) ? 100 : (i == 1) ? 60 : 30);
				}
			}
			// Spark arrays are reallocated on every load, so each text starts with fresh sparks.
			itemCosts = new int[4];
			itemLevels = new int[4];
			itemStates = new int[4];
			itemFlags = new boolean[4];
			randomizeSparks();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void randomizeSparks() {
		for (int i = 0; i < itemCosts.length; ++i) {
			itemCosts[i] = DisplayHelper.randomRange(0, 1);
			itemLevels[i] = DisplayHelper.randomRange(55, 210);
			// Type 0 sparks always use offset 0; type 1 gets a vertical offset for its two
			// segments.
			itemStates[i] = itemCosts[i] == 0 ? 0 : DisplayHelper.randomRange(0, 45);
			itemFlags[i] = DisplayHelper.randomRange(0, 1) == 0;
		}
	}

	private void drawSparks(Graphics g) {
		for (int i = 0; i < itemCosts.length; ++i) {
			if (itemFlags[i]) {
				// Each spark is a 2 px streak, one dark and one light column, with the shades
				// swapped between segments.
				switch (itemCosts[i]) {
				// Type 0 draws three fixed segments: y 60..90, 95..150 and 155..170.
				case 0:
					g.setColor(0x565555);
					g.fillRect(itemLevels[i], 60, 1, 30);
					g.setColor(0x7C7E7D);
					g.fillRect(itemLevels[i] + 1, 60, 1, 30);
					g.setColor(0x7C7E7D);
					g.fillRect(itemLevels[i], 60 + 35, 1, 55);
					g.setColor(0x565555);
					g.fillRect(itemLevels[i] + 1, 60 + 35, 1, 55);
					g.setColor(0x565555);
					g.fillRect(itemLevels[i], 60 + 35 + 55 + 5, 1, 15);
					g.setColor(0x7C7E7D);
					g.fillRect(itemLevels[i] + 1, 60 + 35 + 55 + 5, 1, 15);
					break;
				// Type 1 draws two 27 px segments with a 5 px gap, shifted down by itemStates.
				case 1:
					g.setColor(0x565555);
					g.fillRect(itemLevels[i], 60 + itemStates[i], 1, 27);
					g.setColor(0x7C7E7D);
					g.fillRect(itemLevels[i] + 1, 60 + itemStates[i], 1, 27);
					g.setColor(0x7C7E7D);
					g.fillRect(itemLevels[i], 60 + itemStates[i] + 27 + 5, 1, 27);
					g.setColor(0x565555);
					g.fillRect(itemLevels[i] + 1, 60 + itemStates[i] + 27 + 5, 1, 27);
					break;
				}
			}
		}
	}

	private void releaseResources() {
		if (StoryLoader.gutLoader != null) {
			StoryLoader.gutLoader.release(true);
			StoryLoader.gutLoader = null;
		}
		if (faceImages != null) {
			for (int i = 0; i < faceImages.length; ++i) {
				faceImages[i] = null;
			}
			faceImages = null;
		}
		// After this the spark arrays are null, so drawSparks and randomizeSparks only work
		// between loadText and releaseResources.
		itemCosts = null;
		itemLevels = null;
		itemStates = null;
		itemFlags = null;
	}

	/**
	 * Draws the icon for the given index centred horizontally with a sweeping
	 * shine; variants 0 and 1 keep separate animation state.
	 */
	public static void drawCupIcon(Graphics g, int cx, int cy, int index,
			int variant) {
		int module = -1;
		// Only indices 0..6 map to modules 3..9; any other index draws nothing.
		switch (index) {
		case 0:
			module = 3;
			break;
		case 1:
			module = 4;
			break;
		case 2:
			module = 5;
			break;
		case 3:
			module = 6;
			break;
		case 4:
			module = 7;
			break;
		case 5:
			module = 8;
			break;
		case 6:
			module = 9;
			break;
		}
		if (module == -1) {
			return;
		}
		Image icon = StoryLoader.sprites.loadImage(module);
		if (icon == null) {
			return;
		}
		int w = icon.getWidth();
		icon.getHeight();
		// The icon is always centred at x 160 and cy.
		g.drawImage(icon, 160, cy, 3);
		// Shine state is static and kept per variant, so every caller using the same variant
		// shares one animation.
		int dx = (variant == 0) ? photoOffsetA : photoOffsetB;
		boolean animating;
		if (variant == 0) {
			animating = photoDoneA;
		} else {
			animating = photoDoneB;
		}
		if (!animating) {
			Image shine = StoryLoader.sprites.loadSprite(2,
					(byte) -1, 50);
			g.drawImage(shine, 160 - w / 2 + 7 + dx, cy, 3);
		}
		// The shine moves 3 px per call and restarts after reaching w - 14, then is hidden for 15
		// calls; e.g. w = 74 gives 20 calls of sweep and 15 of pause.
		int endX = w - 14;
		if (variant == 0) {
			photoOffsetA += 3;
			if (photoOffsetA >= endX) {
				photoOffsetA = 0;
				photoDoneA = true;
				photoTimerA = 0;
			}
		} else {
			photoOffsetB += 3;
			if (photoOffsetB >= endX) {
				photoOffsetB = 0;
				photoDoneB = true;
				photoTimerB = 0;
			}
		}
		if (animating) {
			if (variant == 0) {
				photoTimerA++;
			} else {
				photoTimerB++;
			}
			int count = (variant == 0) ? photoTimerA : photoTimerB;
			if (count >= 15) {
				if (variant == 0) {
					photoOffsetA = 0;
					photoDoneA = false;
					photoTimerA = 0;
				} else {
					photoOffsetB = 0;
					photoDoneB = false;
					photoTimerB = 0;
				}
			}
		}
	}

	/**
	 * Marks the first two characters as having a custom image unless already
	 * recorded, then builds the preview sprite for the selected character.
	 */
	private void initCharacterPreview() {
		for (int i = 0; i < 2; ++i) {
			boolean selected;
			if (i == 0) {
				selected = DisplayHelper.readRecordValue(2113, 0) == 1;
			} else {
				selected = DisplayHelper.readRecordValue(2129, 0) == 1;
			}
			// A stored 1 in the record skips this; otherwise the character is marked as having a
			// custom face taken from image set 20.
			if (!selected) {
				SpriteSystem.unlocked[UnlockTable.ids[i]] = true;
				SpriteSystem.customFaces[UnlockTable.ids[i]] = ImageSet.load(20).select(i + 0);
			}
		}

		afterTutorialStep = 0;

		characterPreview = new SpriteSystem(UnlockTable.ids[characterIndex]);
		characterPreview.setVisible(false);
		// Frame 2 is shown for characters with a custom image, frame 0 otherwise.
		characterPreview.setFrame(SpriteSystem.unlocked[characterPreview.index()] ? 2 : 0);
		characterPreview.setAnimation(UnlockTable.unlocked[UnlockTable.indexOf(UnlockTable.ids[characterIndex])]);
	}

	/**
	 * Draw the character preview sprite at the given position.
	 */
	public static void drawCharacterPreview(Graphics g, int x, int y) {
		if (characterPreview != null) {
			characterPreview.paint(g, x, y);
		}
	}

	/**
	 * Draws the custom-character screen and handles its keys.
	 */
	private void drawCharacterScreen(Graphics g) {
		MainScreen.setPauseFlags(DisplayHelper.pendingFrame);
		int left = 25 - bounceFrame / 2;
		MainScreen.drawArrowAt(g, left, 102, 0, 4);
		int right = 295 + bounceFrame / 2;
		MainScreen.drawArrowAt(g, right, 102, 1, 6);
		// bounceFrame cycles 0..3, so the arrows move outward by 0, 0, 1, 1 px.
		bounceFrame = (bounceFrame + 1) % 4;

		boolean unlocked = characterPreview.isActive();
		drawCharacterPreview(g, 160, 150);

		int bias = (afterTutorialStep == 1) ? 1 : 0;
		Image strip = StoryLoader.loader.loadImage(19);
		int half = strip.getHeight() / 2;
		// The strip image holds two states stacked; tab 1 shows the top half, tab 0 the bottom
		// half.
		g.setClip(125, 150, 70, half);
		for (int i = 0; i < 8; ++i) {
			MainScreen.drawRegion(g, strip, 125 + i * 10, 150, 10, bias != 0 ? 0
					: half, 10, half, 20);
		}
		g.setClip(0, 0, 320, 240);
		MainScreen.drawRegion(g, strip, 115, 150, 0, bias != 0 ? 0
				: half, 10, half, 20);
		DrawUtil.drawRegionAlpha(strip, 195, 150, 0, bias != 0 ? 0
				: half, 10, half, 20, 2);

		StoryLoader.sprites.loadImage(12);
		// Sprite 12 is split into thirds: top for no custom image, middle for custom image off,
		// bottom for custom image on.
		MainScreen.drawRegion(g,
				StoryLoader.sprites.image, 160, 152, 0,
				SpriteSystem.unlocked[UnlockTable.ids[characterIndex]] ? (SpriteSystem.flipped[UnlockTable.ids[characterIndex]] ? ((StoryLoader.sprites.image
								.getHeight() << 1) / 3) : (StoryLoader.sprites.image
								.getHeight() / 3)) : 0, StoryLoader.sprites.image.getWidth(),
				StoryLoader.sprites.image.getHeight() / 3, 17);

		if (afterTutorialStep == 1) {
			MainScreen.drawFrame(g, 110, 145, 100, 33);
			MainScreen.drawPointer(g, 160, 161);
		}
		StoryLoader.sprites.loadImage(1);
		int w = StoryLoader.sprites.image.getWidth();
		int h = StoryLoader.sprites.image.getHeight() / 2;
		// left half drawn as is, right half mirrored
		MainScreen.drawRegion(g, StoryLoader.sprites.image, 160,
				180 + (this.photoTaking ? 2 : 0), 0, (!this.photoTaking && afterTutorialStep == 0) ? 0 : h, w, h,
				24);
		DrawUtil.drawRegionAlpha(StoryLoader.sprites.image, 160,
				180 + (this.photoTaking ? 2 : 0), 0, (!this.photoTaking && afterTutorialStep == 0) ? 0 : h, w, h,
				20, 2);
		if (this.photoTaking) {
			StoryLoader.sprites.loadImage(0);
			g.drawImage(StoryLoader.sprites.image, 160, 189, 24);
			DisplayHelper.drawMirrored(StoryLoader.sprites.image, 160, 189, 20);
		}
		if (afterTutorialStep == 0 && !this.photoTaking) {
			MainScreen.drawFrame(g, 160 - w - 5, 175, (w << 1) + 10, h + 10);
			MainScreen.drawPointer(g, 160, 180 + h / 2);
		}
		String btnRight;
		if (afterTutorialStep == 0) {
			btnRight = "拍照";
		} else if (SpriteSystem.unlocked[UnlockTable.ids[characterIndex]]) {
			btnRight = SpriteSystem.flipped[UnlockTable.ids[characterIndex]] ? "关闭" : "开启";
		} else {
			btnRight = "";
		}
		MainScreen.showButtons(unlocked && !btnRight.equals(""), true, btnRight, "返回", MainScreen.softLeft(),
				MainScreen.softRight());
		if (unlocked) {
			if (afterTutorialStep == 0) {
				drawCupIcon(g, 160, 230, 5, 0);
			} else if (afterTutorialStep == 1) {
				drawCupIcon(
						g,
						160,
						230,
						SpriteSystem.flipped[UnlockTable.ids[characterIndex]] ? 1 : 4,
						0);
			}
		}
		if (this.photoTaking) {
			++this.photoTimer;
			// The photo effect lasts 5 frames before the menu is rebuilt.
			if (this.photoTimer >= 5) {
				SoundPlayer.playClick();
				initMenu();
				this.photoTaking = false;
				this.photoTimer = 0;
			}
		}
		if (DialogBox.isActive() || SceneRouter.transitioning || busy2 || this.photoTaking) {
			// ignore
		} else {
			switch (DisplayHelper.keyCode) {
			case -7:
				MainScreen.setState(1);
				SceneRouter.changeScene(2, 0);
				return;
			case -6:
			case -5:
			case 103:
			case 1000:
			case 1001:
				// Keys 1000 and 1001 select tab 0 or 1 directly; a press on the other tab only
				// switches to it and does nothing else.
				if (DisplayHelper.keyCode >= 1000 && DisplayHelper.keyCode <= 1001
						&& afterTutorialStep != DisplayHelper.keyCode - 1000) {
					afterTutorialStep = DisplayHelper.keyCode - 1000;
					return;
				}
				MainScreen.setState(1);
				if (!characterPreview.isActive()) {
					DialogBox.showMessage("该角色尚未开启", -1);
					return;
				}
				if (afterTutorialStep == 0) {
					if (!MainScreen.debugMode) {
						DialogBox.showMessage(
								"激活正式版本后，大头贴功能将免费使用！",
								-1);
						return;
					}
					this.photoTaking = true;
					return;
				}
				if (!SpriteSystem.unlocked[UnlockTable.ids[characterIndex]]) {
					DialogBox.showMessage(
							"尚未设定自定义形象，无法启用，请先进行自定义拍照",
							-1);
					return;
				}
				SpriteSystem.flipped[UnlockTable.ids[characterIndex]] = !SpriteSystem.flipped[UnlockTable.ids[characterIndex]];
				if (SpriteSystem.flipped[UnlockTable.ids[characterIndex]] && !customHintShown) {
					DialogBox.showMessage(
							"自定义角色已启用，可在原明星出现的关卡看到自定义效果",
							-1);
					customHintShown = true;
				}
				// Both the has-image and the enabled flag are written per character id and saved
				// at once, so the toggle survives a restart.
				DisplayHelper.writeRecordValue(
						SpriteSystem.unlocked[UnlockTable.ids[characterIndex]] ? 1 : 0,
						1441, UnlockTable.ids[characterIndex]);
				DisplayHelper.writeRecordValue(
						SpriteSystem.flipped[UnlockTable.ids[characterIndex]] ? 1 : 0,
						1601, UnlockTable.ids[characterIndex]);
				DisplayHelper.saveRecord();
				return;
			case -4:
			case 104:
				++characterIndex;
				// characterIndex wraps within 0..9, so UnlockTable.ids must hold at least 10
				// entries.
				if (characterIndex > 9) {
					characterIndex = 0;
				}
				ImageSet.clearCache();
				characterPreview = new SpriteSystem(
						UnlockTable.ids[characterIndex]);
				characterPreview.setVisible(false);
				characterPreview.setFrame(SpriteSystem.unlocked[UnlockTable.ids[characterIndex]] ? 2 : 0);
				characterPreview.setAnimation(UnlockTable.unlocked[UnlockTable.indexOf(UnlockTable.ids[characterIndex])]);
				return;
			case -3:
			case 102:
				--characterIndex;
				if (characterIndex < 0) {
					characterIndex = 9;
				}
				ImageSet.clearCache();
				characterPreview = new SpriteSystem(
						UnlockTable.ids[characterIndex]);
				characterPreview.setVisible(false);
				characterPreview.setFrame(SpriteSystem.unlocked[UnlockTable.ids[characterIndex]] ? 2 : 0);
				characterPreview.setAnimation(UnlockTable.unlocked[UnlockTable.indexOf(UnlockTable.ids[characterIndex])]);
				return;
			case -2:
			case 98:
				afterTutorialStep = 1 - afterTutorialStep;
				MainScreen.resetKeys();
				break;
			case -1:
			case 116:
				afterTutorialStep = 1 - afterTutorialStep;
				MainScreen.resetKeys();
				return;
			}
		}
	}

	private static boolean isStageBlocked() {
		// Blocked while cupCoins[0] is empty, and on any difficulty above 0 while achievementIndex
		// is not positive.
		if (cupCoins[0] <= 0) {
			return true;
		}
		if (difficulty != 0 && achievementIndex <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the goal of the current stage has been reached.
	 */
	private boolean meetsStageCondition() {
		boolean unlocked;
		switch (difficulty) {
		case 0:
			unlocked = bestScore > 2;
			break;
		case 1:
			unlocked = cupCoins[1] <= 0 && cupCoins[0] > 0 && bonusUnlocked;
			break;
		case 2:
			unlocked = bestScore3 >= 20;
			break;
		case 3:
			unlocked = comboCount2 >= 128;
			break;
		case 4:
		case 5:
			unlocked = cupCoins[1] <= 0 && cupCoins[2] <= 0;
			break;
		default:
			unlocked = false;
			break;
		}
		return unlocked;
	}

	private boolean canAdvanceStage() {
		// True only while the stage goal is not yet met and the stage is not blocked.
		return !meetsStageCondition() && !isStageBlocked();
	}

	/**
	 * Advance to the next difficulty level, mark it as unlocked and save the
	 * progress.
	 */
	private void advanceStage() {
		difficulty++;
		bestScore = 0;
		// Difficulty never exceeds 5; at 5 this leaves it at 5 and only resets bestScore.
		if (difficulty >= 5) {
			difficulty = 5;
		}
		// hoverIndex points at a newly unlocked level below 5 unless every level is now unlocked;
		// an already unlocked level clears it.
		if (!(UnlockTable.unlocked[difficulty])) {
			UnlockTable.unlocked[difficulty] = true;
			if (!(UnlockTable.allUnlocked())) {
				if (difficulty < 5) {
					this.hoverIndex = difficulty;
				} else {
					this.hoverIndex = -1;
				}
			}
		} else {
			this.hoverIndex = -1;
		}
		// All six unlock flags are rewritten, so UnlockTable.unlocked must hold at least 6
		// entries.
		for (int i = 0; i < 6; ++i) {
			DisplayHelper.writeRecordValue(
					UnlockTable.unlocked[i] ? 1 : 0, 113, i);
		}
		DisplayHelper.writeRecordValue(difficulty, 97, 0);
		DisplayHelper.writeRecordValue(bestScore, 786, 0);
		DisplayHelper.saveRecord();
	}

	/**
	 * Lays out the given story text and starts its dialog; ignored while busy
	 * or while one is already showing.
	 *
	 * @param msg0 first key of the text
	 * @param msg1 second key of the text
	 * @param flag stored with the dialog
	 */
	private void showDialog(int msg0, int msg1, boolean flag) {
		if (busy2) {
			return;
		}

		// A second request while a dialog is animating is ignored rather than queued.
		if (!(animating4)) {
			animating4 = true;
			animStep3 = 0;
			fadeStep = 0;
			flagL = flag;
			if (cardGroup == null) {
				cardGroup = new TextLayout();
			}
			String id = StoryText.textFor(msg0, msg1);
			cardGroup.setText(id);
			cardGroup.color = 0xFFF897;
			cardGroup.shadowColor = 0xA5005B;
			cardGroup.setSize(320, 240);
			cardGroup.offset = 0;
			// Text is wrapped at 90 px with "/" and "|" as separators.
			cardGroup.layoutLines(90, true, "/", "|", false, false);
		}
	}

}
