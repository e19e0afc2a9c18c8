package unnamed;

import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

/**
 * The engine: runs the start states of SplashScreen, the main menu, the help and sound pages, the
 * game screen and the online pages; owns the popup frame, soft keys, text and overlay drawing,
 * the payment flow and the full-version flag.
 */
public final class Draw implements Screen, DialogHost, KeyHandler, ResultListener {

	// Engine states besides SplashScreen's 5 (loading), 4 (sound prompt) and 1 (tile wipe):
	// 0 and 2 the main menu, 3 the sound page, 13 the help page.
	private static final int GAME = 6;
	private static final int PAGE = 7;

	public static int state, prevState, timer, delayCounter;
	public static boolean keyHandled;
	public static MenuBox textBox;

	public static int payItem, payState;
	public static boolean fullVersion;
	public static boolean shopEnabled = true;
	public static boolean fastMode;
	public static boolean loadingShown;
	public static boolean popupClosed;

	public static final int[] bounceOffsets = {0, 1, 2, 1};
	public static final int[] blinkFrames = {0, 1, 2, 1};
	public static final int[] glowTable = {0, 1, 2, 3, 2, 1};

	private static SplashScreen splash;
	private static int menuIndex;
	private static int pageReturn;
	private static MenuBox helpText;
	private static int frameW, frameH, frameTick;
	private static boolean frameReset;
	private static Hashtable overlays = new Hashtable();
	private static int[][] cardSizes = new int[2][];

	private static final String[] menuItems = {"进入游戏", "大头贴", "积分排行榜", "在线挑战", "游戏帮助", "声音设置", "退出游戏"};
	private static final String[] payNames = {"正式版本", "全奖杯开启", "99枚炸弹", "底片"};

	GameCanvas canvas;
	AchievementScreen game;
	GameScreen online;
	private SmsSender sms;
	private int shownMode = -1;
	private int page;
	private int tab = -1;
	private boolean commandsVisible = true;
	private String leftLabel, rightLabel;
	private volatile int payResult;

	public Draw(GameCanvas canvas) {
		this.canvas = canvas;
		splash = new SplashScreen(this);
	}

	public static int keyBit(int keyCode) {
		switch (keyCode) {
			case -1:
			case 116:
				return 0;
			case -2:
			case 98:
				return 1;
			case -3:
			case 102:
				return 2;
			case -4:
			case 104:
				return 3;
			case -5:
			case 103:
				return 4;
			case -6:
				return 5;
			case -7:
				return 6;
			case 42:
				return 17;
			case 35:
				return 18;
		}
		return keyCode >= 48 && keyCode <= 57 ? keyCode - 48 + 7 : -1;
	}

	public final void initGame() {
		GameCanvas.loadRecord();
		// Byte 3 of the record is the flag GameCanvas.setRecordFlag sets once the full version is
		// paid for.
		fullVersion = GameCanvas.readRecordValue(49, 0) == 1;
		PopupDialog.init(this);
		Transition.nextScreen = this;
		game = new AchievementScreen(this);
		online = new ChallengeRankCanvas(STA.instance, Display.getDisplay(STA.instance), canvas, 0, 0, 320, 240, 0, 0, this);
		sms = new SmsSender(this);
	}

	public static void initData() {
		DataTables.loadTips(open("/tips.txt"));
		String[] tips = DataTables.tipTexts;
		textBox = new MenuBox();
		textBox.setText(tips != null && tips.length > 0 ? tips[GameCanvas.randomRange(0, tips.length - 1)] : "");
		textBox.setSize(320, 240);
		textBox.configure(300, true, "\\", "^", true, false);
		textBox.align = 0;
	}

	/** Stages arrive as 4, 14, ... 114 from SplashScreen's progress. */
	public final void loadStage(int stage) {
		switch (stage) {
			case 4:
				DataTables.loadTasks(open("/tasks.txt"));
				break;
			case 14:
				DataTables.loadCups(open("/cups.txt"));
				break;
			case 24:
				DataTables.loadLevels(open("/levels.txt"));
				break;
			case 34:
				DataTables.loadSpeech(open("/speech.txt"));
				break;
			case 44:
				DataTables.loadTitles(open("/titles.txt"));
				break;
			case 54:
				game.loadState();
				break;
			case 64:
				game.loadAllSprites();
				break;
		}
	}

	private static DataInputStream open(String name) {
		// A missing file gives a stream over null; the loaders catch what reading it throws.
		return new DataInputStream(Draw.class.getResourceAsStream(name));
	}

	public static void setState(int s) {
		prevState = state;
		state = s;
		splash.leaveState();
		splash.enterState();
	}

	public final void update() {
		timer++;
		keyHandled = false;
		// The SMS answer arrives on the sender's thread; it is acted on here, on the paint thread.
		if (payResult != 0) {
			int result = payResult;
			payResult = 0;
			finishPay(result);
		}
		if (state == GAME) {
			game.applyModeChange();
			// A new mode starts its popup frame closed.
			if (game.mode != shownMode) {
				shownMode = game.mode;
				frameReset = true;
			}
		}
	}

	public final void draw(Graphics g) {
		switch (state) {
			case 0:
			case 2:
				paintMenu(g);
				break;
			case 3:
				paintSound(g);
				break;
			case 13:
				paintHelp(g);
				break;
			case GAME:
				game.paint(g);
				break;
			case PAGE:
				online.paintPage(page, g);
				online.paintNotice(g);
				if (tab >= 0) drawTabs(g, 40, 4, tab);
				if (commandsVisible) drawSoftKeys(leftLabel != null, rightLabel != null, leftLabel, rightLabel, leftKeyAltStyle(), rightSoftKey());
				leftLabel = rightLabel = null;
				break;
			default:
				splash.render();
		}
		Transition.render(g);
		PopupDialog.paint(g);
	}

	public final void pause() {
		SoundPlayer.stop();
		CameraCapture.stopPlayer();
	}

	public final void resume() {
		CameraCapture.restartPlayer();
	}

	private void paintMenu(Graphics g) {
		drawBackground(g);
		for (int i = 0; i < menuItems.length; i++) {
			int y = 30 + i * 26;
			if (i == menuIndex) {
				drawHighlight(g, 100, y - 3, 120, 24);
			}
			drawText(g, menuItems[i], 160, y, 17, i == menuIndex ? 4390656 : 16773376, 1441870, true);
		}
		drawSoftKeys(true, false, "确定", "", leftSoftKey(), false);
		if (Transition.active || PopupDialog.isActive()) return;
		switch (GameCanvas.prevKey) {
			case -1:
			case 116:
				menuIndex = GameCanvas.prevIndex(menuIndex, menuItems.length, true);
				playMoveSound();
				break;
			case -2:
			case 98:
				menuIndex = GameCanvas.nextIndex(menuIndex, menuItems.length, true);
				playMoveSound();
				break;
			case -6:
			case -5:
			case 103:
				playSound(1);
				switch (menuIndex) {
					case 0:
						enterGame();
						break;
					case 1:
						setState(GAME);
						game.switchScreen(44);
						break;
					case 2:
						online.onEnter(0);
						break;
					case 3:
						online.loadRanking();
						break;
					case 4:
						openScreen(13);
						break;
					case 5:
						openScreen(3);
						break;
					default:
						GameCanvas.stop();
				}
		}
	}

	private void enterGame() {
		setState(GAME);
		game.startGame();
	}

	/** The page the in-hand menu opens with openScreen(3): sound on or off, as at the start. */
	private void paintSound(Graphics g) {
		drawBackground(g);
		drawText(g, "是否开启声音？", 160, 100, 17, 16773376, 1441870, true);
		drawText(g, GameCanvas.soundGain > 0 ? "当前：开启" : "当前：关闭", 160, 130, 17, 4390656, 1441870, true);
		drawSoftKeys(true, true, "是", "否", leftSoftKey(), rightSoftKey());
		switch (GameCanvas.prevKey) {
			case -6:
			case -5:
			case 103:
				if (GameCanvas.soundGain == 0) {
					GameCanvas.soundGain = 20;
				}
				SoundPlayer.setVolume(GameCanvas.soundGain, GameCanvas.soundGain);
				SoundPlayer.play(42);
				setState(pageReturn);
				break;
			case -7:
				GameCanvas.soundGain = 0;
				SoundPlayer.setVolume(0, 0);
				setState(pageReturn);
				break;
		}
	}

	/** The page the in-hand menu opens with openScreen(13): how the keys play the game. */
	private void paintHelp(Graphics g) {
		drawBackground(g);
		drawText(g, "游戏帮助", 160, 8, 17, 16775065, 13414, true);
		if (helpText == null) {
			helpText = new MenuBox();
			helpText.setText("2、8键上下选择，4、6键左右选择，5键确定。\\叫分时按4、6键选择，5键叫分。\\出牌时按2键选中牌，8键取消选中，5键出牌，3键过牌，0键查看已出的牌。\\出牌时左软键打开游戏菜单。\\每局结束自动保存记录，在关卡选择中可继续本关。");
			helpText.setSize(320, 240);
			helpText.configure(300, true, "\\", "|", true, false);
		}
		helpText.draw(10, 40, 20, true, 5, true, false, 0, null);
		drawSoftKeys(false, true, "", "返回", false, rightSoftKey());
		if (GameCanvas.prevKey == -7) {
			playSound(0);
			setState(pageReturn);
		}
	}

	public final void changeScreen() {
		// Transition.start(target, 1) switches the game to mode target; (2, 0) goes back to the
		// main menu.
		if (Transition.gameMode == 1) {
			game.switchScreen(Transition.target);
			return;
		}
		SoundPlayer.stop();
		setState(Transition.target);
	}

	public static void playSound(int kind) {
		SoundPlayer.play(kind == 0 ? 2 : 1);
	}

	public static void playMoveSound() {
		SoundPlayer.play(3);
	}

	/** 2 goes back to the main menu; 3 and 13 open the sound and help pages, which come back here. */
	public static void openScreen(int target) {
		if (target == 2) {
			if (!Transition.active) Transition.start(2, 0);
			return;
		}
		pageReturn = state;
		setState(target);
	}

	/** Like GameCanvas.randomRange, but an empty range (max below min) gives min. */
	public static int randomRange(int min, int max) {
		return max <= min ? min : GameCanvas.randomRange(min, max);
	}

	public final int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public final int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	// --- payment ---

	/** Step 0 opens the offer of item on the payment page (mode 48); step 1 sends the SMS. */
	public final void requestPay(byte step, int item) {
		payItem = item;
		if (step == 1) {
			payState = 1;
			game.switchScreen(49);
			sms.sendSms(sms.address, String.valueOf(item));
			return;
		}
		if (game.mode != 48) {
			game.switchScreen(48);
			return;
		}
		payState = 0;
		PopupDialog.showConfirm("是否购买" + payNames[item] + "？", "确定", "返回");
	}

	public final void onResult(int result) {
		payResult = result;
	}

	private void finishPay(int result) {
		if (result != 1) {
			payState = 3;
			PopupDialog.showConfirm("购买失败，是否重试？", "重试", "返回");
			game.switchScreen(51);
			return;
		}
		switch (payItem) {
			case 0:
				fullVersion = true;
				GameCanvas.setRecordFlag((byte) 0, 1);
				break;
			case 1:
				for (int i = 0; i < 6; i++) {
					Achievements.unlocked[i] = true;
					GameCanvas.writeRecordValue(1, 689, i);
				}
				break;
			case 2:
				AchievementScreen.bombItemCount = 99;
				GameCanvas.writeRecordValue(99, 900, 0);
				break;
			case 3:
				AchievementScreen.timeLeft = LevelConfig.getTime(AchievementScreen.level) * 20 * 1000;
				GameCanvas.writeRecordValue(AchievementScreen.timeLeft, 820, 0);
		}
		GameCanvas.saveRecord();
		payState = 4;
		PopupDialog.showMessage("购买成功！", -1);
		game.switchScreen(50);
	}

	public final void onPaymentSuccess() {
		payResult = 1;
	}

	// --- PopupDialog answers ---

	public final void onResult() {
	}

	public final void onLeft() {
		switch (PopupDialog.getResultCode()) {
			case 11:
				game.passTurn();
				break;
			case 13:
				game.showWorldMenu(PopupDialog.getSelectedIndex() == 0);
				break;
			case 14:
				game.showWorldMenu(false);
				break;
			case 15:
				popupClosed = true;
				break;
			case 16:
				game.startSaving();
				break;
			case 23:
			case 24:
				requestPay((byte) 0, 2);
				break;
			case 25:
				requestPay((byte) 0, 1);
		}
	}

	public final void onRight() {
		if (PopupDialog.getResultCode() == 11) {
			game.switchScreen(9);
		}
	}

	// --- the online pages (ChallengeRankCanvas) ---

	public final void showPage(int pageId) {
		if (state != PAGE) pageReturn = state;
		page = pageId;
		tab = -1;
		setState(PAGE);
		online.onMessage(pageId);
	}

	public final void paintBackground() {
		drawBackground(GameCanvas.graphics);
	}

	public final void paintOverlayBackground() {
		game.paintTableScene(GameCanvas.graphics);
		fillTranslucentRect(0, 0, 320, 240, 0, 50);
	}

	public final void setVisible(boolean visible) {
		commandsVisible = visible;
	}

	public final void setLeftLabel(String label, int style) {
		leftLabel = label;
	}

	public final void setRightLabel(String label, int style) {
		rightLabel = label;
	}

	public final void selectTab(int tab) {
		this.tab = tab;
	}

	public final void returnToMenu() {
		setState(pageReturn);
	}

	public final void returnToGame() {
		if (pageReturn == GAME) {
			setState(GAME);
		} else {
			enterGame();
		}
	}

	public final void resumeGame() {
		returnToGame();
	}

	/** The upload popup closed: back to the game, where a reward is counted as experience (mode 57). */
	public final void exitUpload() {
		setState(GAME);
		if (AchievementScreen.reward > 0) {
			// 57 then returns to the hand, or to the result sheet when the level-up followed it (52).
			fastMode = game.previousMode == 52;
			game.switchScreen(57);
		}
	}

	// --- soft keys ---

	public static void drawSoftKeys(boolean showLeft, boolean showRight, String left, String right, boolean leftDown, boolean rightDown) {
		Graphics g = GameCanvas.graphics;
		if (showLeft) {
			drawText(g, left, 3 + (leftDown ? 1 : 0), 238 + (leftDown ? 1 : 0), 36, leftDown ? 16777215 : 16773376, 1441870, true);
		}
		if (showRight) {
			drawText(g, right, 317 + (rightDown ? 1 : 0), 238 + (rightDown ? 1 : 0), 40, rightDown ? 16777215 : 16773376, 1441870, true);
		}
	}

	public static boolean leftSoftKey() {
		return GameCanvas.pressedKey == -6 || GameCanvas.pressedKey == -5 || GameCanvas.pressedKey == 103;
	}

	public static boolean leftKeyAltStyle() {
		return GameCanvas.pressedKey == -6;
	}

	public static boolean rightSoftKey() {
		return GameCanvas.pressedKey == -7;
	}

	public static void drawCenterKey(String label, int color) {
		drawText(GameCanvas.graphics, label, 160, 238, 33, color, 0, true);
	}

	public static void drawKeyHint(Graphics g, int x, int y, int key) {
		g.setColor(16773376);
		g.fillArc(x - 14, y - 14, 14, 14, 0, 360);
		g.setColor(1441870);
		g.drawString(String.valueOf(key), x - 7, y - 7 - GameCanvas.fontHeight / 2, 17);
	}

	// --- popup frame ---

	/**
	 * Grows the frame; false while it grows, true once open. Setting popupClosed shrinks it, and
	 * true comes again once it is closed, for the screen to act. A frame not drawn on the last
	 * frame, or drawn after a mode change, starts again closed with popupClosed cleared.
	 */
	public static boolean drawPopupFrame(Graphics g, int cx, int cy, int w, int style, int title) {
		int h = style == 2 ? 190 : 200;
		if (frameTick != timer) {
			if (frameTick != timer - 1 || frameReset) {
				frameW = frameH = 0;
				popupClosed = false;
				frameReset = false;
			}
			frameTick = timer;
			int dir = popupClosed ? -1 : 1;
			frameW = Math.max(0, Math.min(w, frameW + dir * w / 5));
			frameH = Math.max(0, Math.min(h, frameH + dir * h / 5));
		}
		drawPanel(g, cx - frameW / 2, cy - frameH / 2, frameW, frameH);
		return popupClosed ? frameH == 0 : frameH == h;
	}

	public static void drawPanel(Graphics g, int x, int y, int w, int h) {
		// The caller's colour is kept: PopupDialog draws its button labels in it afterwards.
		int color = g.getColor();
		g.setColor(1189230);
		g.fillRoundRect(x, y, w, h, 12, 12);
		g.setColor(16771712);
		g.drawRoundRect(x, y, w - 1, h - 1, 12, 12);
		g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 10, 10);
		g.setColor(color);
	}

	public static void drawHighlight(Graphics g, int x, int y, int w, int h) {
		g.setColor(16773376);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
	}

	public static void drawCursor(Graphics g, int x, int y) {
		g.setColor(16773376);
		g.fillTriangle(x, y, x - 6, y + 7, x + 6, y + 7);
	}

	// --- text ---

	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor, boolean fontFlag) {
		drawText(g, s, x, y, anchor, color, outlineColor);
	}

	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
		g.setFont(GameCanvas.font);
		// drawString has no vertical centre; it is turned into a top anchor here.
		if ((anchor & 2) != 0) {
			anchor = anchor & ~2 | 16;
			y -= GameCanvas.fontHeight / 2;
		}
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	// --- images, overlays, ornaments ---

	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
		g.drawRegion(img, sx, sy, w, h, 0, x, y, anchor);
	}

	public static void drawRegion(Image img, int x, int y, int sx, int sy, int w, int h, int anchor, int transform) {
		GameCanvas.graphics.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public static void fillTranslucentRect(int x, int y, int w, int h, int color, int alphaPercent) {
		Integer argb = new Integer(alphaPercent * 255 / 100 << 24 | color & 16777215);
		// One screen-sized image per colour and alpha, drawn in part; drawing an image blends it
		// over the screen.
		Image img = (Image) overlays.get(argb);
		if (img == null) {
			int[] pixels = new int[76800];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = argb.intValue();
			}
			img = Image.createRGBImage(pixels, 320, 240, true);
			overlays.put(argb, img);
		}
		if (x < 0) {
			w += x;
			x = 0;
		}
		if (y < 0) {
			h += y;
			y = 0;
		}
		w = Math.min(w, 320 - x);
		h = Math.min(h, 240 - y);
		if (w > 0 && h > 0) {
			GameCanvas.graphics.drawRegion(img, 0, 0, w, h, 0, x, y, 20);
		}
	}

	public static void resetOverlay() {
		overlays.clear();
	}

	public static void drawBackground(Graphics g) {
		g.setColor(1191469);
		g.fillRect(0, 0, 320, 240);
		g.setColor(1853248);
		for (int y = 0; y < 240; y += 8) {
			g.drawLine(0, y, 320, y);
		}
	}

	/** Resets what a screen may have left on the Graphics: the clip and the font. */
	public static void setCanvas(Graphics g) {
		g.setClip(0, 0, 320, 240);
		g.setFont(GameCanvas.font);
	}

	public static void drawCenteredImage(Graphics g, Image img, int x, int y) {
		g.drawImage(img, x, y, 3);
	}

	public static void drawSpinnerFrame(Graphics g, int x, int y, int frame) {
		int r = 40 + frame * 20;
		g.setColor(16773376);
		for (int i = 0; i < 12; i++) {
			g.fillArc(x - r, y - r, r << 1, r << 1, i * 30, 4);
		}
	}

	/** The band that SplashScreen and the role strip lay their 46-px cards on, 62 px high. */
	public static void drawStrip(Graphics g, int x, int y, int w) {
		g.setColor(856352);
		g.fillRect(x, y, w, 62);
		g.setColor(16771712);
		g.drawLine(x, y, x + w - 1, y);
		g.drawLine(x, y + 61, x + w - 1, y + 61);
	}

	/** The frame around the centre card of the role strip. */
	public static void drawDivider(Graphics g, int x, int y) {
		drawHighlight(g, x - 23, y - 31, 46, 62);
	}

	public static void drawArrow(Graphics g, int x, int y, int dir, int n) {
		g.setColor(16773376);
		if (dir == 0) {
			g.fillTriangle(x - 6, y, x + 6, y - 9, x + 6, y + 9);
		} else {
			g.fillTriangle(x + 6, y, x - 6, y - 9, x - 6, y + 9);
		}
	}

	public static void drawCounter(Graphics g, int x, int y, int anchor, int dir) {
		// The 8x12 arrow lies left of x for a RIGHT anchor and right of it otherwise.
		int left = (anchor & 8) != 0 ? x - 8 : x;
		g.setColor(16773376);
		if (dir == 0) {
			g.fillTriangle(left, y, left + 8, y - 6, left + 8, y + 6);
		} else {
			g.fillTriangle(left + 8, y, left, y - 6, left, y + 6);
		}
	}

	public static void drawTabs(Graphics g, int y, int count, int selected) {
		int x = 160 - (count - 1) * 7;
		for (int i = 0; i < count; i++) {
			g.setColor(i == selected ? 16773376 : 8421504);
			g.fillArc(x + i * 14 - 4, y - 4, 8, 8, 0, 360);
		}
	}

	/** Speech bubble hanging from (x, y), 73 px high; the text inside is drawn by the caller. */
	public static void drawBubble(Graphics g, int x, int y, boolean mirrored, int width) {
		int w = width + 10;
		g.setColor(16777215);
		g.fillRoundRect(x - w / 2, y, w, 75, 16, 16);
		g.setColor(0);
		g.drawRoundRect(x - w / 2, y, w - 1, 74, 16, 16);
	}

	public static void drawEffect(Graphics g, Image img, int step, int x, int y) {
		g.drawImage(img, x, y, 3);
	}

	// --- cards and numbers ---

	/** {w, h} of a big (0) or small (1) card: card images 0 and 3. */
	public static int[] cardSize(int kind) {
		if (cardSizes[kind] == null) {
			Image img = ResourceBank.cardImages.getImage(kind == 0 ? 0 : 3);
			cardSizes[kind] = new int[] {img.getWidth(), img.getHeight()};
		}
		return cardSizes[kind];
	}

	public static void drawCard(Graphics g, int kind, int suit, int rank, int x, int y) {
		drawCard(g, kind, suit, rank, x, y, false);
	}

	/** Rank 0..12 is A..K, 13 a joker (suit 0 the big one); highlighted is the card under the cursor. */
	public static void drawCard(Graphics g, int kind, int suit, int rank, int x, int y, boolean highlighted) {
		int index = (kind == 0 ? 10 : 70) + suit * 14 + rank;
		Image img = highlighted ? ResourceBank.cardImages.getImage(index, (byte) 100, 100) : ResourceBank.cardImages.getImage(index);
		g.drawImage(img, x, y, 20);
	}

	public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int anchor, boolean withPrefix, int frames) {
		drawNumber(g, digits, value, x, y, anchor, withPrefix, frames, 10, 0);
	}

	/** Digits of value from a strip of equal frames; with withPrefix, frame prefix goes first; gap px between glyphs. */
	public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int anchor, boolean withPrefix, int frames, int prefix, int gap) {
		drawGlyphs(g, digits, 0, 1, value, x, y, anchor, withPrefix ? prefix : -1, frames, gap);
	}

	/** Money: row picks the colour row of the strip, a negative value gets frame 11 (minus) first. */
	public static void drawValueSprite(Graphics g, Image img, int rows, int row, int value, int x, int y, int anchor, boolean negative, int frames) {
		drawGlyphs(g, img, row, rows, value, x, y, anchor, negative ? 11 : -1, frames, 0);
	}

	private static void drawGlyphs(Graphics g, Image img, int row, int rows, int value, int x, int y, int anchor, int prefix, int frames, int gap) {
		String s = String.valueOf(value < 0 ? -value : value);
		int fw = img.getWidth() / frames;
		int fh = img.getHeight() / rows;
		int n = s.length() + (prefix >= 0 ? 1 : 0);
		int w = n * fw + (n - 1) * gap;
		if ((anchor & 1) != 0) {
			x -= w / 2;
		} else if ((anchor & 8) != 0) {
			x -= w;
		}
		if ((anchor & 2) != 0) {
			y -= fh / 2;
		} else if ((anchor & 32) != 0) {
			y -= fh;
		}
		for (int i = 0; i < n; i++) {
			int f = prefix >= 0 ? (i == 0 ? prefix : s.charAt(i - 1) - 48) : s.charAt(i) - 48;
			g.drawRegion(img, f * fw, row * fh, fw, fh, 0, x + i * (fw + gap), y, 20);
		}
	}
}
