package unnamed;

/**
 * The packs of images the screens draw from. Every pack exists from the start and loads its
 * images on first use; the load calls fetch a screen's images ahead, the unload calls free them.
 */
public final class ResourceBank {

	/** The main UI pack. */
	public static ImageSet uiImages = ImageSet.load("ui", 0);
	public static ImageSet effectImages = ImageSet.load("effect", 0);
	public static ImageSet cardImages = ImageSet.load("card", 0);
	public static ImageSet titles = ImageSet.load("title", 0);
	public static ImageSet intro = ImageSet.load("intro", 0);
	public static ImageSet payScreen = ImageSet.load("pay", 0);
	public static ImageSet custom = ImageSet.load("custom", 0);
	public static ImageSet menuSprite = ImageSet.load("menu", 0);
	/** The photo screen's pack. */
	public static ImageSet sprites = ImageSet.load("photo", 0);
	public static ImageSet gutLoader = ImageSet.load("gutpic", 5);
	public static ImageSet bannerPack = ImageSet.load("banner", 0);
	public static ImageSet gameSprite, backgroundSprite;
	/** The soft-key labels. */
	public static ImageSet buttons = ImageSet.load("softkey", 0);
	public static ImageSet tipImages = ImageSet.load("tip", 0);
	/** The stars' role cards: 0..9 small, 10..19 big. */
	public static ImageSet roles = ImageSet.load("role", 0);

	public static void load() {
		fetch(roles, 0, 10);
	}

	public static void unload() {
		roles.release(true);
	}

	public static void loadUiImages() {
		fetch(tipImages, 1, 2);
		fetch(custom, 10, 12);
	}

	public static void unloadUiImages() {
		tipImages.release(true);
		custom.release(true);
	}

	public static void loadMenuImages() {
		fetch(titles, 0, 9);
		fetch(intro, 6, 9);
	}

	public static void unloadMenuImages() {
		titles.release(true);
		intro.release(true);
	}

	public static void loadExtraImages() {
		fetch(roles, 0, 20);
	}

	public static void unloadExtraImages() {
		roles.release(true);
	}

	public static void loadGameImages() {
		fetch(menuSprite, 0, 4);
	}

	public static void unloadGameImages() {
		menuSprite.release(true);
	}

	public static void loadTutorialImages() {
		fetch(sprites, 0, 13);
	}

	public static void loadBanner() {
		fetch(bannerPack, 0, 2);
	}

	public static void unloadBanner() {
		bannerPack.release(true);
	}

	private static void fetch(ImageSet set, int from, int to) {
		for (int i = from; i < to; i++) {
			set.getImage(i);
		}
	}
}
