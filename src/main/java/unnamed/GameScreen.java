package unnamed;

import javax.microedition.lcdui.Graphics;

/** The online screen as the engine drives it: entries, the page shown each frame and its soft keys. */
public interface GameScreen {

	void onEnter(int arg);

	void startChallenge(int score, String key, String value);

	void loadRanking();

	void onMessage(int pageId);

	void paintPage(int pageId, Graphics g);

	void onSoftKey(int key);

	void paintNotice(Graphics g);

	void setCommandsVisible(boolean visible);
}
