/*
 * Shows a live camera preview on a canvas, captures one still frame on a background thread and
 * passes it to a callback, and adds crop and nearest-neighbour scale helpers. The player, video
 * control, snapshot and callback are static, so all instances share one camera. startPreview has
 * to succeed before takeSnapshot, because run only captures while the player exists. After
 * capturing, run hides the video and stops the player. stopPlayer and restartPlayer pause and
 * resume that player, and releasePlayer closes it and drops both references.
 */
package unnamed;

import device.Camera;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCapture implements Runnable
{
	public final boolean isReady()
	{
		return false;
	}

	private static VideoControl videoControl = null;

	private static Player player = null;

	private static Image snapshot = null;
	
	private static ImageCallback callback;
	
	private boolean started = false;
	
	/**
	 * Gains " 1 " plus the exception message when setup fails, and " 2 " plus the message when
	 * positioning or starting fails.
	 */
	private static String errorLog = " 0 ";

	public CameraCapture(ImageCallback callback)
	{
		CameraCapture.callback = callback;
		started = false;
	}

	public final void startPreview(Canvas screen)
	{
		// Release a previously started camera
		if (player != null)
		{
			player.close();
			player = null;
			videoControl = null;
		}
		try
		{
			player = Camera.createPlayer("capture://video");
			player.realize();
			player.prefetch();
			// Grab the video control and set it to the current graphics context
			videoControl = (VideoControl) player.getControl("VideoControl");
			// if videoControl get failed
			if (videoControl == null)
			{
				releasePlayer();
			}
			else
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,
						screen);
		}
		catch (Exception ex)
		{
			releasePlayer();
			ex.printStackTrace();
			errorLog = errorLog + " 1 " + ex.getMessage();
		}
		// Shows the preview in a 240 by 180 window with its top-left corner at (40, 30), then
		// starts playback.
		try
		{
			videoControl.setVisible(true);
			videoControl.setDisplayFullScreen(false);
			videoControl.setDisplayLocation(40, 30);
			videoControl.setDisplaySize(240, 180);
			player.start();
			
		}
		catch (Exception ex)
		{
			releasePlayer();
			errorLog = errorLog + " 2 " + ex.getMessage();
		}
		
	}
	
	
	public static void stopPlayer()
	{
		if(player != null)
		{
			try
			{
				player.stop();
			}
			catch(MediaException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void restartPlayer()
	{

		if(player != null)
		{
			try
			{
				player.start();
			}
			catch(MediaException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void releasePlayer()
	{
		if (player != null)
		{
			try
			{
				player.close();
			}
			catch (Exception ex)
			{
			}
			player = null;
		}

		if (videoControl != null)
			videoControl = null;
	}

	/**
	 * Capture runs on its own thread so getSnapshot does not block the caller; the image arrives
	 * later through the callback.
	 */
	public final void takeSnapshot()
	{
		new Thread(this).start();
		
	}

	/**
	 * Decodes the captured bytes into an Image, hides and stops the preview, then calls the
	 * callback with that image. The callback gets null when no player existed or decoding failed.
	 * Clearing snapshot afterwards stops one frame from being delivered twice.
	 */
	public final void run()
	{
		if (player != null)
		{
			try
			{
				byte[] shot = videoControl.getSnapshot(null);
				snapshot = Image.createImage(shot, 0, shot.length);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			try
			{
				if (videoControl != null)
					videoControl.setVisible(false);
				player.stop();
			}
			catch (Exception ex)
			{
				releasePlayer();
				ex.printStackTrace();
			}
		}
		if (callback == null)
			System.out.println("shot is null");
		else
			callback.onCapture(snapshot);
		snapshot = null;
		
		
	}
	
	/**
	 * Copies the width by height region at (x, y) by drawing src shifted by (-x, -y) into a new
	 * mutable image, which clips everything outside that region.
	 */
	public static Image cropImage(Image  src, int x, int y, int width, int height) 
 	{ 
     Image dest= Image.createImage(width, height); 
     Graphics g = dest.getGraphics(); 
     g.drawImage(src, -x, -y, Graphics.LEFT | Graphics.TOP); 
 
     return dest; 
 	}

	/**
	 * Nearest-neighbour scale to dest_height rows and a fixed 240 columns, returned with alpha.
	 * Two counter passes first record which source row and column each output row and column
	 * samples.
	 */
	public static Image scaleImage(Image src, int dest_width, int dest_height)
	{
		// source image width and height
		int src_width = src.getWidth();
		int src_height = src.getHeight();

		int[] src_rgb = new int[src_width * src_height];
		src.getRGB(src_rgb, 0, src_width, 0, 0, src_width,
				src_height);

		int[] src_rows = new int[dest_height];
		int[] src_cols = new int[240];

		int src_pos = 0;
		int dest_pos = 0;
		int src_acc = 0;
		int dest_acc = 0;
		// span is the larger length. Each step adds one length to each accumulator and moves that
		// index on when its accumulator exceeds span. Example: src_height 120 and dest_height 240
		// map output rows 0, 1, 2, 3 to source rows 0, 0, 1, 1.
		int span = (src_height > dest_height ? src_height : dest_height);
		for (int step = 0; step <= span; step++)
		{
			src_rows[dest_pos] = src_pos;
			src_acc = src_acc + src_height;
			dest_acc = dest_acc + dest_height;
			
			if (src_acc > span)
			{
				src_acc = src_acc - span;
				src_pos++;
			}
			
			if (dest_acc > span)
			{
				dest_acc = dest_acc - span;
				dest_pos++;
			}
		}

		src_pos = 0;
		dest_pos = 0;
		src_acc = 0;
		dest_acc = 0;
		span = (src_width > 240 ? src_width : 240);
		for (int step = 0; step <= span; step++)
		{
			src_cols[dest_pos] = (short)src_pos;
			src_acc = src_acc + src_width;
			dest_acc = dest_acc + 240;
			
			if (src_acc > span)
			{
				src_acc = src_acc - span;
				src_pos++;
			}
			
			if (dest_acc > span)
			{
				dest_acc = dest_acc - span;
				dest_pos++;
			}
		}

		int[] dest_rgb = new int[dest_height * 240];

		int src_offset = -src_width;
		int k = 0;
		int last_src_row = -1;
		for (int y = 0; y < dest_height; y++)
		{
			// An output row that samples the same source row as the row before it is copied from
			// the previous 240 pixels instead of being sampled again.
			if (last_src_row == src_rows[y])
			{
				System.arraycopy(dest_rgb, k - 240, dest_rgb, k, 240);
			}
			else
			{
				// Advances the source offset by the number of source rows skipped times the row
				// width, so it points at this output row's source row.
				src_offset = src_offset
						+ (src_rows[y] - last_src_row) * src_width;
				for (int x = 0; x < 240; x++)
				{
					dest_rgb[k + x] = src_rgb[src_offset + src_cols[x]];
				}
			}
			last_src_row = src_rows[y];
			k += 240;
		}
		
		
		return Image.createRGBImage(dest_rgb, 240, dest_height,
				true);
		
	}
	
}
