package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * One pack of images, read from the jar as /<pack>/<index>.png on first use and cached until
 * released. A missing file gives a blank transparent image, so a caller never gets null.
 */
public final class ImageSet {

	private static Hashtable packs = new Hashtable();
	private static Image blank;

	/** The last image any getter returned. */
	public Image image;
	private final String name;
	private final Hashtable cache = new Hashtable();

	private ImageSet(String name) {
		this.name = name;
	}

	/** The mode of a pack tells nothing to plain PNG files, so it is not kept. */
	public static ImageSet load(String name, int mode) {
		return new ImageSet(name);
	}

	/** Numbered packs (the stars' images, the preset faces) are shared through a cache. */
	public static ImageSet open(int id) {
		Integer key = new Integer(id);
		ImageSet set = (ImageSet) packs.get(key);
		if (set == null) {
			set = new ImageSet(String.valueOf(id));
			packs.put(key, set);
		}
		return set;
	}

	public static void clearCache() {
		packs.clear();
	}

	public Image getImage(int i) {
		Integer key = new Integer(i);
		image = (Image) cache.get(key);
		if (image == null) {
			try {
				image = Image.createImage("/" + name + "/" + i + ".png");
			} catch (Exception ex) {
				if (blank == null) {
					blank = Image.createRGBImage(new int[24 * 24], 24, 24, true);
				}
				image = blank;
			}
			cache.put(key, image);
		}
		return image;
	}

	public Image selectFrame(int i, byte tint) {
		return getImage(i, tint, 100);
	}

	/**
	 * A variant of image i: tint -1 keeps the colours, 100 darkens them and any other value
	 * brightens them; alpha is a percentage of each pixel's opacity.
	 */
	public Image getImage(int i, byte tint, int alpha) {
		if (tint == -1 && alpha >= 100) {
			return getImage(i);
		}
		Integer key = new Integer(i | (tint & 255) << 16 | alpha << 24);
		Image variant = (Image) cache.get(key);
		if (variant == null) {
			Image base = getImage(i);
			int w = base.getWidth();
			int h = base.getHeight();
			int[] rgb = new int[w * h];
			base.getRGB(rgb, 0, w, 0, 0, w, h);
			for (int p = 0; p < rgb.length; p++) {
				int c = rgb[p] & 0xFFFFFF;
				if (tint == 100) {
					c = c >> 1 & 0x7F7F7F;
				} else if (tint != -1) {
					c = c + ((0xFFFFFF - c) >> 1 & 0x7F7F7F);
				}
				rgb[p] = ((rgb[p] >>> 24) * alpha / 100) << 24 | c;
			}
			variant = Image.createRGBImage(rgb, w, h, true);
			cache.put(key, variant);
		}
		image = variant;
		return variant;
	}

	/** Text entry i of a text pack, /<pack>/<i>.txt in UTF-8; "" when it is missing. */
	public String getText(int i) {
		try {
			return MenuBox.readText(getClass().getResourceAsStream("/" + name + "/" + i + ".txt"));
		} catch (Exception ex) {
			return "";
		}
	}

	/** Drops every cached image; the pack stays usable and reloads on the next access. */
	public void release(boolean all) {
		cache.clear();
		image = null;
	}
}
