package unnamed;

/** Events that the photo screen sends back to the game screen: 0 capture failed, 1 a photo (the payload Image). */
public interface Screen2 {

	void onEvent(int event, Object payload);
}
