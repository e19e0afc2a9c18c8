/*
 * Stand-in for the phone's camera, which MicroEmulator lacks (its Manager gives no player for "capture://video").
 * createPlayer asks Manager first and, for a capture locator it has no player for, returns this player, whose
 * VideoControl shows no video and whose snapshot is the photo snapshot.png beside this class.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class Camera implements Player, VideoControl {

	private int state = UNREALIZED;

	public static Player createPlayer(String locator) throws IOException, MediaException {
		Player player = Manager.createPlayer(locator);
		if (player == null && locator.startsWith("capture://video")) {
			player = new Camera();
		}
		return player;
	}

	public void realize() {
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public void prefetch() {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public void start() {
		prefetch();
		state = STARTED;
	}

	public void stop() {
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	public void deallocate() {
		stop();
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		state = CLOSED;
	}

	public int getState() {
		return state;
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") && state != UNREALIZED && state != CLOSED ? this : null;
	}

	public Control[] getControls() {
		return new Control[] { getControl("VideoControl") };
	}

	/** The photo the lens sees: snapshot.png (a PNG whatever type is asked for); a closed camera takes none. */
	public byte[] getSnapshot(String imageType) throws MediaException {
		InputStream in = Camera.class.getResourceAsStream("/device/snapshot.png");
		if (state == CLOSED || in == null) {
			throw new MediaException("no snapshot");
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	public void setDisplayFullScreen(boolean fullScreen) {
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/raw";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}
}
