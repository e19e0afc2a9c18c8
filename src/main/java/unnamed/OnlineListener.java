package unnamed;

import com.tencent.mbox.cp.MBoxListener;

/**
 * The online pages as MBoxSession and ListScroller see them: request results from the session,
 * SDK answers through onResponse, and the painting of one list cell.
 */
public interface OnlineListener extends MBoxListener {

	void onRequestResult(int request, boolean error, String data);

	void drawPlayerRow(int x, int y, int width, int index, int column, boolean selected, int mode);
}
