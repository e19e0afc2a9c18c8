package unnamed;

/** What ChallengeRankCanvas asks of the engine: backgrounds, soft-key labels, pages and the way back. */
public interface KeyHandler {

	void paintBackground();

	void paintOverlayBackground();

	void setVisible(boolean visible);

	void setLeftLabel(String label, int style);

	void setRightLabel(String label, int style);

	void selectTab(int tab);

	void showPage(int pageId);

	void returnToMenu();

	void returnToGame();

	void resumeGame();

	void exitUpload();

	void onPaymentSuccess();
}
