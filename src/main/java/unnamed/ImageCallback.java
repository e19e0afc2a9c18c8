package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

/**
 * The photo screen: the camera picture with the star laid over it. A shot is cut to the star's
 * face and handed to the game screen as onEvent(1, face); a failed shot as onEvent(0, null).
 */
public final class ImageCallback {

	private static final String NUMERALS = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d";

	private final AchievementScreen owner;
	private CameraCapture camera;
	private Image overlay;
	private int starX, starY;
	private int faceX, faceY, faceW, faceH;
	private int winX, winY, winW, winH;
	private boolean shooting;

	public ImageCallback(AchievementScreen owner) {
		this.owner = owner;
	}

	/** (cx, cy): where the star stands; (fx, fy, fw, fh): its face from there; the rest: the camera window. */
	public void configure(int cx, int cy, int ww, int wh, int fx, int fy, int fw, int fh, int wx, int wy) {
		starX = cx;
		starY = cy;
		winW = ww;
		winH = wh;
		faceX = fx;
		faceY = fy;
		faceW = fw;
		faceH = fh;
		winX = wx;
		winY = wy;
	}

	public void setSource(Image overlay) {
		this.overlay = overlay;
	}

	public void start() {
		shooting = false;
		camera = new CameraCapture(this);
		camera.startPreview((Canvas) Display.getDisplay(STA.instance).getCurrent());
	}

	/** Starts the camera again after a photo was turned down. */
	public void open(int p) {
		start();
	}

	public void update() {
		if (shooting) {
			return;
		}
		switch (GameCanvas.prevKey) {
			case -6:
			case -5:
			case 103:
				shooting = true;
				camera.takeSnapshot();
				break;
			case -7:
				CameraCapture.releasePlayer();
				owner.switchScreen(44);
		}
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		if (overlay != null) {
			g.drawImage(overlay, starX, starY, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.setColor(0xFFFF00);
		g.drawRect(starX + faceX, starY + faceY, faceW - 1, faceH - 1);
		Draw.drawSoftKeys(!shooting, true, "\u62cd\u7167", "\u8fd4\u56de", Draw.leftSoftKey(), Draw.rightSoftKey());
	}

	/** Called on the camera's thread with the shot, or null when none was taken. */
	public void onCapture(Image img) {
		if (img == null) {
			owner.onEvent(0, null);
			return;
		}
		Image shown = CameraCapture.scaleImage(img, winW, winH);
		owner.onEvent(1, CameraCapture.cropImage(shown, starX + faceX - winX, starY + faceY - winY, faceW, faceH));
	}

	/** The point t of steps on the way from (x0, y0) to (x1, y1). */
	public static int[] pathPoint(int x0, int y0, int x1, int y1, int steps, int t) {
		return new int[] { x0 + (x1 - x0) * t / steps, y0 + (y1 - y0) * t / steps };
	}

	/** The numeral of level n (1..6). */
	public static String levelName(int n) {
		return n >= 1 && n <= NUMERALS.length() ? NUMERALS.substring(n - 1, n) : String.valueOf(n);
	}
}
