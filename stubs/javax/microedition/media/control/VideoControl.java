/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator lacks: the members CameraCapture calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Extends Control, not GUIControl as in JSR-135, and omits most members.
 */
public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	void setDisplayFullScreen(boolean fullScreen) throws MediaException;

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	byte[] getSnapshot(String imageType) throws MediaException;
}
