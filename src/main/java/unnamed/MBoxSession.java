package unnamed;

import com.tencent.mbox.cp.MBoxApi;
import com.tencent.mbox.cp.UserInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The game's session over the MBox SDK: api is the SDK client, and the caches userInfo, oppInfo
 * and players are read and written by ChallengeRankCanvas. Upload and ranking answer through
 * listener.onRequestResult (2 upload, 3 ranking), the SDK's own requests through onResponse.
 * The client answers before each call returns, so no wait is ever shown or timed out.
 */
public final class MBoxSession {

	/** 0 before an upload, 1 before a data request. */
	public static int requestMode;

	public MBoxApi api;
	public UserInfo userInfo;
	public UserInfo oppInfo;
	public UserInfo[] players;

	private OnlineListener listener;

	/**
	 * The display and the parent are for the SDK's own pages, which go back to the parent. The
	 * soft-key codes, screen size, line height, icon and hint style them; the stand-in client
	 * draws its page plainly.
	 */
	public MBoxSession(MIDlet midlet, Display display, Displayable parent, int leftKey,
			int rightKey, int width, int height, OnlineListener listener, int lineHeight,
			int iconId, String hint) {
		this.listener = listener;
		api = new MBoxApi(listener, display, parent);
	}

	public void uploadScore(int score, String dataKey, String dataValue, String extra) {
		api.uploadScore(score, dataKey, dataValue);
		listener.onRequestResult(2, false, "");
	}

	public void requestRanking() {
		listener.onRequestResult(3, false, api.ranking());
	}

	public void startWaiting(int id) {
	}

	public void updateWaiting() {
	}

	public void openCommunity() {
		api.openCommunity();
	}

	public void close() {
	}
}
