package unnamed;

/** Events that the photo screen sends back to the game screen: 0 capture failed, 1 a photo (the payload Image). */
public interface PhotoListener {

	void onEvent(int event, Object payload);
}
