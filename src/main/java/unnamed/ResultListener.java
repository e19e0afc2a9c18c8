package unnamed;

/** The answer of a request that runs on its own thread, such as an SMS payment: 1 done, -1 failed. */
public interface ResultListener {

	void onResult(int result);
}
