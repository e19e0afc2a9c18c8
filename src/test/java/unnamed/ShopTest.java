package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Bomb item, shop, activation, photo (s1..s4 in that order): one player's path through a first hand and the paid features. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

	@BeforeClass
	public static void start() {
		Phone.toMainMenu();
	}

	@Test
	public void s1_bombOnlyInFullVersionAndOnlyWhenFollowing() {
		toHand();
		// Bombs are given in the 2nd level's scripted finale; held ones are set here.
		set("itemsEnabled", true);
		AchievementScreen.bombItemCount = 3;
		Phone.press(Phone.SOFT_RIGHT); // trial version: nothing
		assertEquals(9, Phone.mode());
		assertNull(popup());
		assertEquals(3, AchievementScreen.bombItemCount);

		Draw.fullVersion = true; // paid, as a test may set it
		try {
			toMyTurn(Boolean.TRUE);
			int multiplier = board().multiplier;
			Phone.press(Phone.SOFT_RIGHT);
			assertEquals(15, Phone.mode());
			Phone.waitFor("the bomb cut-scene ends", 20, () -> Phone.mode() == 9);
			assertEquals(2, AchievementScreen.bombItemCount);
			assertEquals(multiplier * 2, board().multiplier);
			toMyTurn(Boolean.FALSE); // the bomb cleared the table: the player leads
			Phone.press(Phone.SOFT_RIGHT);
			assertEquals("炸弹只能在跟牌时使用", answer(Phone.K5));
			assertEquals(2, AchievementScreen.bombItemCount);
		} finally {
			Draw.fullVersion = false; // back to the trial for the jobs that follow
		}
	}

	@Test
	public void s2_shopBuysBySmsWhichFailsThenRetryAndBack() {
		int held = GameCanvas.readRecordValue(900, 0);
		Phone.press(Phone.SOFT_LEFT); // the in-hand menu
		assertEquals(10, Phone.mode());
		Phone.frames(6);
		Phone.press(Phone.DOWN); // 商店
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the shop", 5, () -> Phone.mode() == 55);
		Phone.frames(6);
		Phone.press(Phone.DOWN); // 99枚炸弹
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("道具-炸弹持有数量上限为99，是否继续购买？", answer(Phone.SOFT_LEFT)); // 是
		Phone.waitFor("the payment page", 5, () -> Phone.mode() == 48);
		assertEquals("是否购买99枚炸弹？", answer(Phone.SOFT_LEFT)); // 确定: the SMS goes out
		assertEquals("购买失败，是否重试？", answer(Phone.SOFT_LEFT)); // 重试
		Phone.waitFor("the payment page again", 5, () -> Phone.mode() == 48);
		assertEquals("是否购买99枚炸弹？", answer(Phone.SOFT_LEFT));
		assertEquals("购买失败，是否重试？", answer(Phone.SOFT_RIGHT)); // 返回: back in the hand
		Phone.waitFor("the hand", 5, () -> Phone.mode() == 9);
		assertEquals(2, AchievementScreen.bombItemCount);
		assertEquals(held, GameCanvas.readRecordValue(900, 0));
	}

	@Test
	public void s3_trialGateAtLevelTwoCancelLandsOnLevelSelect() {
		toMainMenu();
		// Level 1 cleared and level 2 open, as a saved game has it after some hands of play.
		GameCanvas.writeRecordValue(1, 81, 0);
		GameCanvas.writeRecordValue(1, 97, 0);
		GameCanvas.writeRecordValue(1, 113, 1);
		GameCanvas.writeRecordValue(1, 209, 0);
		GameCanvas.writeRecordValue(0, 786, 0);
		Phone.press(Phone.FIRE); // 进入游戏
		Phone.waitFor("level select", 5, () -> Phone.mode() == 33);
		Phone.frames(5);
		Phone.press(Phone.SOFT_LEFT); // 确定 on the 2nd level
		Phone.waitFor("the story intro", 5, () -> Phone.mode() == 43);
		Phone.press(Phone.SOFT_RIGHT); // 跳过
		Phone.waitFor("the payment page", 5, () -> Phone.mode() == 48);
		assertEquals("是否购买正式版本？", answer(Phone.SOFT_RIGHT)); // 返回
		Phone.waitFor("level select", 5, () -> Phone.mode() == 33);
		assertFalse(Draw.fullVersion);
		assertEquals(0, GameCanvas.readRecordValue(49, 0));
	}

	@Test
	public void s4_photoNeedsFullVersionThenShootSaveAndEnable() throws Exception {
		Phone.press(Phone.SOFT_RIGHT); // level select 返回
		Phone.waitFor("the main menu", 10, () -> Draw.state == 2 && !Transition.active);
		Phone.press(Phone.DOWN); // 大头贴
		Phone.press(Phone.FIRE);
		assertEquals(44, Phone.mode());
		for (int quiet = 0; quiet < 5; quiet++) { // the photo guide and its tip
			Phone.frames(1);
			if ((Boolean) get("guideActive") || PopupDialog.isActive()) {
				Phone.press(Phone.K5);
				quiet = 0;
			}
		}
		Phone.press(Phone.SOFT_LEFT); // 拍照 in the trial
		assertEquals("激活正式版本后，大头贴功能将免费使用！", answer(Phone.K5));
		Image preset = Card.customImages[5];

		Draw.fullVersion = true; // paid, as a test may set it
		Phone.press(Phone.SOFT_LEFT); // 拍照
		Phone.waitFor("the camera preview", 5, () -> Phone.mode() == 45);
		Phone.press(Phone.SOFT_LEFT); // the shot
		Phone.waitFor("the photo preview", 5, () -> Phone.mode() == 47);
		Image photo = Card.customImages[5];
		assertNotSame(preset, photo);
		Phone.press(Phone.SOFT_LEFT); // 保存
		assertEquals("是否覆盖之前的自定义形象？", answer(Phone.SOFT_LEFT)); // 确定
		Phone.waitFor("saved, back on the star", 10, () -> Phone.mode() == 44);
		byte[] face = RecordStore.openRecordStore("faces", false).getRecord(5 + 1);
		assertEquals(photo.getWidth(), face[0]);
		assertEquals(photo.getHeight(), face[1]);
		int[] pixel = new int[1];
		photo.getRGB(pixel, 0, 1, photo.getWidth() / 2, photo.getHeight() / 2, 1, 1);
		int at = 2 + (photo.getHeight() / 2 * photo.getWidth() + photo.getWidth() / 2) * 3;
		assertEquals(pixel[0] & 0xFFFFFF, face[at] & 255 | (face[at + 1] & 255) << 8 | (face[at + 2] & 255) << 16);
		assertEquals(1, GameCanvas.readRecordValue(1441, 5));
		assertSame(photo, Card.customImages[5]);

		Phone.press(Phone.SOFT_LEFT); // 开启
		assertEquals("自定义角色已启用，可在原明星出现的关卡看到自定义效果", answer(Phone.K5));
		assertTrue(Card.shown[5]);
		assertEquals(1, GameCanvas.readRecordValue(1601, 5));
	}

	// --- helpers, also used by OnlineTest ---

	/** From a hand: the in-hand menu's last row, 是否返回主菜单？ 是. */
	static void toMainMenu() {
		toMyTurn(null);
		Phone.press(Phone.SOFT_LEFT);
		Phone.frames(6);
		Phone.press(Phone.UP, 1 + (Integer) get("menuCursor")); // up from the first row wraps to the last
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("是否返回主菜单？", answer(Phone.SOFT_LEFT));
		Phone.waitFor("the main menu", 10, () -> (Draw.state == 2 || Draw.state == 0) && !Transition.active);
	}

	/** Waits for a popup to open, answers it with key, and returns its text. */
	static String answer(int key) {
		Phone.waitFor("a popup", 10, () -> (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"));
		String text = popup();
		Phone.press(key);
		Phone.waitFor("the popup closes", 5, () -> !(Boolean) Phone.get(PopupDialog.class, null, "visible"));
		return text;
	}

	/** The text of the popup on screen, or null. */
	static String popup() {
		return (Boolean) Phone.get(PopupDialog.class, null, "visible")
				? (String) Phone.get(MenuBox.class, Phone.get(PopupDialog.class, null, "layout"), "text") : null;
	}

	static Object get(String field) {
		return Phone.get(AchievementScreen.class, Phone.screen(), field);
	}

	/** Sets a field of the game screen, to arrange what play would reach too slowly. */
	static void set(String field, Object value) {
		try {
			Field f = AchievementScreen.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(Phone.screen(), value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Board board() {
		return (Board) get("board");
	}

	/** From the main menu on a first run: 进入游戏, skip the story, close the guides, bid 3 as the guide asks. */
	static void toHand() {
		Phone.press(Phone.FIRE);
		assertEquals(43, Phone.mode());
		Phone.press(Phone.SOFT_RIGHT); // 跳过
		toMyTurn(null);
	}

	/** Plays on until it is the player's turn in a hand: following another seat's cards, leading, or either (null). */
	static void toMyTurn(Boolean following) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Phone.frames(1);
			boolean mine = (Integer) get("currentPlayer") == 0 && !(Boolean) get("guideActive") && popup() == null;
			if (popup() != null || (Boolean) get("guideActive")) {
				Phone.press(Phone.K5);
			} else if (Phone.mode() == 39) {
				Phone.press(Phone.SOFT_RIGHT); // 继续; a key during the closing delay would start it again
				Phone.frames(8);
			} else if (Phone.mode() == 5 && mine) {
				Phone.press(Phone.K4); // the last option, 3 points
				Phone.press(Phone.K5);
			} else if (Phone.mode() == 9 && mine) {
				boolean others = board().hasPlayed(1) || board().hasPlayed(2);
				if (following == null || others == following.booleanValue())
					return;
				if (others) {
					Phone.press(Phone.K3); // pass
				} else {
					Phone.press(Phone.K2); // lead the card under the cursor
					Phone.press(Phone.K5);
				}
			}
		}
		throw new AssertionError("no turn in a hand; mode " + Phone.mode() + ", seat " + get("currentPlayer") + ", table "
				+ java.util.Arrays.toString(board().lastPlays) + ", guide " + get("guideActive") + ", popup " + popup());
	}
}
