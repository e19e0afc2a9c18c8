package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A star: one of the two computer seats, the guide or the photo preview, drawn from the star's
 * own pack (/<kind>/<frame>.png) standing on its point, with the star's face or a custom face.
 * Also the stars' tables, the shared cut-scene sprite (/anim/) and the role cards (/role/).
 */
public final class Card {

	/** The face of each star kind when a custom (or preset) one is set. */
	public static Image[] customImages = new Image[10];
	/** The star kind has a custom face. */
	public static boolean[] customFlags = new boolean[10];
	/** The custom face is switched on. */
	public static boolean[] shown = new boolean[10];
	/** The face rectangle x, y, w, h inside a star's frame; w and h at most 127. */
	public static int[][] spriteRects = new int[10][];
	/** The voice bank (0..3) and style (0/1) of each star kind. */
	private static final byte[] VOICE_TYPES = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1 };
	private static final byte[] VOICE_STYLES = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1 };
	public static final Metrics cameraWindow = new Metrics();
	/** Where each seat's played cards lie, x | y << 16: the player, the right seat, the left seat. */
	public static final int[] seatPositions = { 160 | 120 << 16, 240 | 160 << 16, 80 | 160 << 16, 0 };
	/** The sprite of the cut-scenes, frames 1145 on. */
	public static Card shared = new Card(-1);

	static {
		for (int k = 0; k < 10; k++) {
			spriteRects[k] = new int[] { 20, 10, 40, 48 };
		}
	}

	private final int kind;
	private final ImageSet deck;
	private int action = 1;
	private int state;
	private int frame;
	private int x, y;
	private boolean facingLeft;
	private boolean enabled;
	private boolean active;
	private int tick;

	public Card(int kind) {
		this.kind = kind;
		deck = kind < 0 ? ImageSet.load("anim", 0) : ImageSet.open(kind);
	}

	/** The small role card of star idx. */
	public static void draw(Graphics g, int x, int y, int anchor, int idx) {
		g.drawImage(ResourceBank.roles.getImage(idx), x, y, anchor);
	}

	/** The big role card of star idx, darkened when locked, mirrored on the right. */
	public static void drawCard(Graphics g, int x, int y, int anchor, int idx, boolean dimmed, boolean left) {
		Image img = ResourceBank.roles.getImage(10 + idx, dimmed ? (byte) 100 : (byte) -1, 100);
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), left ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR, x, y, anchor);
	}

	public byte getKind() {
		return (byte) kind;
	}

	/** The frame of the star's action. */
	public int getFrameIndex() {
		return action;
	}

	public ImageSet getDeck() {
		return deck;
	}

	/** 0 hit, 1 and 2 idle, 3 talking, 4 lost, 5 won. */
	public void setAction(int a) {
		action = a;
	}

	public int getAction() {
		return action;
	}

	/** 0 the star's own face, 1 the camera is taking a face, 2 the custom face. */
	public void setState(int s) {
		state = s;
	}

	/** A star facing left stands on the right seat, one facing right on the left seat. */
	public void setFacingLeft(boolean left) {
		facingLeft = left;
		x = left ? 260 : 60;
		y = 175;
	}

	public void setEnabled(boolean on) {
		enabled = on;
	}

	public void setAnimation(boolean on) {
		active = on;
	}

	public boolean isActive() {
		return active;
	}

	/** The face rectangle, from the point the star stands on. */
	public int getX() {
		return spriteRects[kind][0] - deck.getImage(getFrameIndex()).getWidth() / 2;
	}

	public int getY() {
		return spriteRects[kind][1] - deck.getImage(getFrameIndex()).getHeight();
	}

	/** The face size of a star; the frame size of the shared sprite. */
	public int getWidth() {
		return kind < 0 ? deck.getImage(frame).getWidth() : spriteRects[kind][2];
	}

	public int getHeight() {
		return kind < 0 ? deck.getImage(frame).getHeight() : spriteRects[kind][3];
	}

	/** Draws the star standing on its point moved by (dx, dy); an enabled star breathes. */
	public void paint(Graphics g, int dx, int dy) {
		Image body = deck.getImage(getFrameIndex());
		int w = body.getWidth();
		int h = body.getHeight();
		int left = x + dx - w / 2;
		int top = y + dy - h + (enabled ? tick / 4 % 2 : 0);
		g.drawRegion(body, 0, 0, w, h, facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, top, Graphics.TOP | Graphics.LEFT);
		if (state == 2 && customImages[kind] != null) {
			int[] r = spriteRects[kind];
			g.drawImage(customImages[kind], facingLeft ? left + w - r[0] - r[2] : left + r[0], top + r[1], Graphics.TOP | Graphics.LEFT);
		}
	}

	public void updatePosition(int dx, int dy) {
		if (enabled) {
			tick++;
		}
	}

	public int getVoiceStyle() {
		return VOICE_STYLES[kind];
	}

	public int getVoiceType() {
		return VOICE_TYPES[kind];
	}

	public void setFrame(int f) {
		frame = f - 1145;
	}

	public void draw(int x, int y, int transform) {
		Image img = deck.getImage(frame);
		GameCanvas.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** The width of the shared sprite's frame, by which a mirrored frame is moved. */
	public int getFrameWidth() {
		return deck.getImage(frame).getWidth();
	}

	/** The camera window of the photo screen: width, height, x and y. */
	public static final class Metrics {

		public int getWidth() {
			return 240;
		}

		public int getHeight() {
			return 180;
		}

		public int getX() {
			return 40;
		}

		public int getY() {
			return 30;
		}
	}
}
