package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Main menu, first-run guide, level select: one first run, in the user's order
 * (s1..s3).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuLevelTest {

	@BeforeClass
	public static void start() {
		Phone.toMainMenu();
	}

	static Object f(String name) {
		return Phone.get(AchievementScreen.class, Phone.screen(), name);
	}

	static boolean guide() {
		return (Boolean) f("guideActive");
	}

	static String popup() {
		return PopupDialog.isActive() ? (String) Phone.get(MenuBox.class, Phone.get(PopupDialog.class, null, "layout"), "text") : null;
	}

	/** Closes the open tip: 5, pressed again until the text is out and the tip goes. */
	static void closeGuide() {
		Phone.waitFor("the tip panel", 20, () -> (Integer) f("stepIndex") == 6);
		for (int i = 0; i < 40 && (Integer) f("stepIndex") == 6; i++) {
			Phone.press(Phone.K5);
			Phone.frames(2);
		}
		Phone.waitFor("the tip closes", 5, () -> !guide());
	}

	/** Closes a shown message with 5 once it has opened. */
	static void closePopup() {
		Phone.waitFor("the message opens", 5, () -> (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"));
		Phone.press(Phone.K5);
		Phone.waitFor("the message closes", 5, () -> !PopupDialog.isActive());
	}

	static void waitMode(int mode) {
		Phone.waitFor("mode " + mode, 20, () -> Phone.mode() == mode);
	}

	@Test
	public void s1_mainMenuLeadsToPhotoRankingAndGame() {
		Phone.press(Phone.DOWN); // 大头贴
		Phone.press(Phone.FIRE);
		waitMode(44);
		Phone.waitFor("the photo tip", 5, () -> guide());
		closeGuide();
		Phone.waitFor("the preset-face note", 5, () -> "当前为游戏预设形象，可随时拍照替换".equals(popup()));
		closePopup();
		Phone.press(Phone.SOFT_RIGHT); // 返回
		Phone.waitFor("the main menu", 10, () -> Draw.state == 2 && !Transition.active); // 0 and 2 both show the menu
		Phone.press(Phone.DOWN); // 积分排行榜
		Phone.press(Phone.FIRE);
		assertEquals(7, Draw.state);
		Phone.frames(40);
		Phone.press(Phone.SOFT_RIGHT); // 返回
		assertEquals(2, Draw.state);
		Phone.press(Phone.UP, 2); // 进入游戏
		Phone.press(Phone.FIRE);
		waitMode(43);
		assertEquals(0, AchievementScreen.level);
	}

	@Test
	public void s2_firstRunGuideAndForcedBid() {
		Phone.press(Phone.SOFT_RIGHT); // 跳过 the story
		waitMode(39);
		Phone.frames(6); // the goal popup opens
		Phone.press(Phone.SOFT_RIGHT); // 继续: the first run deals at once
		waitMode(2);
		Phone.waitFor("the deal tip", 5, () -> guide());
		assertEquals(0, f("tutorialIndex"));
		assertEquals(DataTables.tipTexts[0], Phone.get(MenuBox.class, f("subPanel"), "text"));
		Phone.waitFor("the tip panel", 5, () -> (Integer) f("stepIndex") == 6);
		Phone.press(Phone.K5); // the text is still appearing
		Phone.frames(3);
		assertTrue("5 before the text is out keeps the tip", guide() && (Integer) f("stepIndex") == 6);
		closeGuide();
		waitMode(5);
		Phone.waitFor("the bid tip", 10, () -> guide());
		assertEquals(1, f("tutorialIndex"));
		closeGuide();
		Phone.waitFor("our turn to bid", 10, () -> (Integer) f("currentPlayer") == 0 && (Integer) f("idleTimer") == 0);
		while ((Integer) f("bidCursor") > 0)
			Phone.press(Phone.K4); // to the first option, which is not 3分
		Phone.press(Phone.K5);
		Phone.waitFor("the forced-bid note (mode " + Phone.mode() + ", bids " + java.util.Arrays.toString(((Board) f("board")).bids) + ", cursor " + f("bidCursor") + ")", 5, () -> "请选择3分".equals(popup()));
		closePopup();
		assertEquals(5, Phone.mode());
		Phone.press(Phone.K4); // wraps round to the last option, 3分
		Phone.press(Phone.K5);
		Phone.waitFor("the bid is taken", 5, () -> Phone.mode() != 5);
		assertEquals(3, ((Board) f("board")).bids[0]);
	}

	/** Plays the rest of the hand: leads with the first card, passes when following, until the result sheet. */
	static void playToResult() {
		long end = System.currentTimeMillis() + 90000;
		while (!(Phone.mode() == 12 && (Integer) f("settleTicks") > 30)) {
			assertTrue("the hand ends", System.currentTimeMillis() < end);
			Board b = (Board) f("board");
			if (guide())
				closeGuide();
			else if (PopupDialog.isActive() && (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"))
				Phone.press(Phone.K5);
			else if (Phone.mode() == 11)
				Phone.press(Phone.K5);
			else if (Phone.mode() == 9 && (Integer) f("currentPlayer") == 0 && (Integer) f("idleTimer") == 0) {
				if (b.hasPlayed(1) || b.hasPlayed(2))
					Phone.press(Phone.K3);
				else {
					Phone.press(Phone.K2);
					Phone.press(Phone.K5);
				}
			} else
				Phone.frames(1);
		}
	}

	@Test
	public void s3_levelSelectLockedLevelThenEnter() {
		playToResult();
		Phone.press(Phone.SOFT_RIGHT); // 返回: level 2 still locked, so back to the main menu
		Phone.waitFor("the main menu", 10, () -> Draw.state == 2 && !Transition.active);
		Phone.press(Phone.FIRE); // 进入游戏, no longer a first run
		waitMode(33);
		Phone.frames(3);
		Phone.press(Phone.K6);
		Phone.waitFor("the slide", 5, () -> !(Boolean) f("levelSliding"));
		assertEquals(1, f("selectedLevel"));
		Phone.press(Phone.K5);
		Phone.waitFor("the locked-level note", 5, () -> popup() != null && popup().startsWith("当前关卡尚未开放，请按顺序完成第"));
		closePopup();
		assertEquals(33, Phone.mode());
		Phone.press(Phone.K4);
		Phone.waitFor("the slide", 5, () -> !(Boolean) f("levelSliding"));
		Phone.press(Phone.SOFT_LEFT); // 确定 on level 1 with a hand played: 继续本关 / 初始化本关
		Phone.waitFor("the options", 5, () -> (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"));
		Phone.press(Phone.K5); // 继续本关
		waitMode(39);
		Phone.frames(6);
		Phone.press(Phone.SOFT_RIGHT); // 继续
		Phone.waitFor("into the hand", 10, () -> Phone.mode() == 37 || Phone.mode() == 35 || Phone.mode() == 2);
	}
}
