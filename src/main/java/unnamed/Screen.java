package unnamed;

/** What Transition swaps to at full cover: the engine (Draw). */
public interface Screen {

	void changeScreen();
}
