package unnamed;

/** Runs one loading stage of SplashScreen off the paint thread, then marks it loaded. */
public final class LoaderThread implements Runnable {

	public final void run() {
		SplashScreen.loadPending();
		SplashScreen.finishLoad();
	}
}
