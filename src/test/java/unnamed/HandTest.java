package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One hand from the first run to the result sheet, the in-hand menu, then save and continue (s1..s3 in that order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HandTest {

	/** The money on the result sheet of the finished hand, which the continued game starts from. */
	private static int[] savedMoney;

	@BeforeClass
	public static void start() {
		Phone.toMainMenu();
	}

	@Test
	public void s1_playOneHandToTheResultSheet() {
		Phone.press(Phone.FIRE); // 进入游戏: the first run opens level 1's story
		Phone.waitFor("the story intro", 10, () -> Phone.mode() == 43);
		Phone.press(Phone.SOFT_RIGHT); // 跳过
		Phone.waitFor("the goal popup", 10, () -> Phone.mode() == 39);
		pressOnFrame(Phone.SOFT_RIGHT); // 继续
		Phone.waitFor("the deal", 10, () -> Phone.mode() == 2);
		int[] before = ((int[]) f("money")).clone();
		Board board = (Board) f("board");
		toMyTurnInPlay(true);
		assertEquals("the tutorial makes you landlord with 3 points", 3, board.bids[0]);
		assertEquals(0, board.ownerIndex);
		assertEquals(20, board.cardCounts[0]);

		// Leading: 5 with nothing raised is refused.
		Phone.press(Phone.K5);
		assertEquals("不能过牌！", closeMessage());
		// Raise cards (2 auto-completes) moving with 6 until they form no play; 5 then refuses them.
		Phone.press(Phone.K2);
		for (int i = 0; i < 20 && Board.typeOf(raised(board)) > 0; i++) {
			Phone.press(Phone.K6);
			Phone.press(Phone.K2);
		}
		Phone.press(Phone.K5);
		assertEquals("选牌失误 无法出牌", f("messageText"));
		assertTrue((Boolean) f("showHint"));
		assertEquals("the selection is cleared", 0L, raised(board));
		assertEquals(20, board.cardCounts[0]);
		// A tap on the hand row raises the card under it. A tap beside the row leaves no card under
		// the cursor; 8 then clears the selection and 2 raises nothing.
		int w = Draw.cardSize(0)[0], step = Math.min((300 - w) / 19, w - 10), left = 320 - (step * 19 + w) >> 1;
		Phone.tap(left + 3 * step + 1, 215);
		assertEquals(3, f("cursorIndex"));
		assertTrue("the tapped card is raised", board.hand[3] < 0);
		Phone.tap(160, 100);
		Phone.press(Phone.K8);
		Phone.press(Phone.K2);
		assertEquals(0L, raised(board));
		Phone.press(Phone.K6); // onto the first card

		Phone.waitFor("a seat empties its hand", 120, () -> {
			if (!myTurn()) {
				Phone.frames(1);
			} else if (!board.hasPlayed(1) && !board.hasPlayed(2)) {
				int cards = board.cardCounts[0];
				Phone.press(Phone.K2);
				Phone.press(Phone.K5);
				if (board.cardCounts[0] == cards)
					Phone.press(Phone.K6); // refused: try the next card
			} else {
				Phone.press(Phone.K3); // pass
			}
			return Phone.mode() == 11;
		});
		assertTrue("a seat emptied its hand", board.cardCounts[0] == 0 || board.cardCounts[1] == 0 || board.cardCounts[2] == 0);
		long held = board.hands[0] | board.hands[1] | board.hands[2];
		assertEquals("no card both held and played", 0L, held & board.playedCards());
		assertEquals("all 54 cards", 54, board.cardCounts[0] + board.cardCounts[1] + board.cardCounts[2]
				+ Board.countCards(board.playedCards(), true));
		assertEquals(54, Board.countCards(held | board.playedCards(), true));

		Phone.frames(26);
		Phone.press(Phone.K5); // any key ends the opponents' comments
		Phone.waitFor("the result sheet", 10, () -> Phone.mode() == 12);
		Phone.waitFor("游戏记录成功", 15, () -> (Boolean) f("savedBannerShown"));
		int[] delta = (int[]) f("moneyDelta"), after = (int[]) f("moneyAfter"), money = (int[]) f("money");
		int stake = LevelConfig.getStake(0);
		boolean won = board.cardCounts[0] == 0;
		assertEquals("the landlord wins or loses twice what each farmer does", won ? 2 : -2, board.roundScores[0] / board.roundScores[1]);
		assertEquals(board.roundScores[1], board.roundScores[2]);
		for (int i = 0; i < 3; i++) {
			assertEquals(board.roundScores[i] * stake, delta[i]);
			assertEquals(before[i] + delta[i], after[i]);
			assertEquals(after[i], money[i]);
			assertEquals("saved", money[i], GameCanvas.readRecordValue(1060, i));
		}
		assertEquals("what the winners get the losers pay", 0, delta[0] + delta[1] + delta[2]);
		assertEquals(1, AchievementScreen.round);
		assertEquals(1, GameCanvas.readRecordValue(786, 0));
		savedMoney = money.clone();
	}

	@Test
	public void s2_inHandMenuResumesAndReturnsToMainMenu() {
		pressOnFrame(Phone.SOFT_LEFT); // 下一局
		toMyTurnInPlay(false);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(10, Phone.mode());
		pressOnFrame(Phone.K5); // the first row: resume
		Phone.waitFor("the hand again", 5, () -> Phone.mode() == 9);
		toMyTurnInPlay(false);
		Phone.press(Phone.SOFT_LEFT);
		Phone.frames(6);
		Phone.press(Phone.K2); // wraps to the last row
		Phone.press(Phone.K5);
		Phone.waitFor("the confirm", 5, () -> (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"));
		assertEquals("是否返回主菜单？", popup());
		Phone.press(Phone.SOFT_RIGHT); // 否
		Phone.waitFor("the confirm closes", 5, () -> popup() == null);
		Phone.frames(3);
		assertEquals("否 keeps the menu", 10, Phone.mode());
		assertEquals(6, Draw.state);
		Phone.press(Phone.K5);
		Phone.waitFor("the confirm", 5, () -> (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"));
		Phone.press(Phone.SOFT_LEFT); // 是
		// The way back from the game lands on the main menu's state 2 (0 is the one after the start).
		Phone.waitFor("the main menu", 10, () -> Draw.state == 2 && !Transition.active);
	}

	@Test
	public void s3_continueRestoresTheSavedHand() {
		// A restart of the phone app starts these static fields empty; one class cannot restart its
		// JVM, so the test empties them as a restart would.
		int[] money = (int[]) f("money");
		java.util.Arrays.fill(money, 0);
		AchievementScreen.round = 0;
		Phone.press(Phone.FIRE); // 进入游戏
		Phone.waitFor("level select", 10, () -> Phone.mode() == 33);
		// 5 on the current level (and on any guide before it) opens the choice
		Phone.waitFor("the choice", 10, () -> {
			Phone.press(Phone.K5);
			return popup() != null;
		});
		Phone.waitFor("the choice opens", 5, () -> (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"));
		assertArrayEquals(new String[] { "继续本关", "初始化本关" }, (String[]) Phone.get(PopupDialog.class, null, "options"));
		Phone.press(Phone.K5); // 继续本关
		Phone.waitFor("the goal popup", 10, () -> Phone.mode() == 39);
		assertArrayEquals(savedMoney, money);
		assertEquals(1, AchievementScreen.round);
	}

	/** Plays keys up to seat 0's turn in mode 9: skips the deal, answers guides, bids. */
	private static void toMyTurnInPlay(boolean bidMistake) {
		boolean[] mistake = { bidMistake };
		Phone.waitFor("seat 0's turn in the hand", 60, () -> {
			int m = Phone.mode();
			if (m == 9 && myTurn()) {
				return true;
			} else if (guide()) {
				Phone.press(Phone.K5);
			} else if (m == 5 && myTurn()) {
				if (mistake[0]) {
					while ((Integer) f("bidCursor") != 0)
						Phone.press(Phone.K6); // on to the first option, wrapping
					Phone.press(Phone.K5);
					assertEquals("请选择3分", closeMessage());
					Phone.press(Phone.K4); // wraps to the last option, 3 points
					mistake[0] = false;
				}
				Phone.press(Phone.K5);
			} else if ((m == 2 || m == 3 || m == 35) && popup() == null) {
				Phone.press(m == 35 ? Phone.SOFT_RIGHT : Phone.K5); // 5 skips the shuffle and the deal; 继续 on the cup page
			} else {
				Phone.frames(1);
			}
			return false;
		});
	}

	private static boolean myTurn() {
		return (Integer) f("currentPlayer") == 0 && (Integer) f("idleTimer") == 0 && popup() == null && !guide();
	}

	private static long raised(Board board) {
		long mask = 0;
		for (int i = 0; i < board.hand.length; i++)
			if (board.hand[i] < 0)
				mask |= 1L << (-board.hand[i] - 1);
		return mask;
	}

	private static boolean guide() {
		return (Boolean) f("guideActive");
	}

	/** The text of the popup on screen, or null. */
	private static String popup() {
		return (Boolean) Phone.get(PopupDialog.class, null, "visible")
				? (String) Phone.get(MenuBox.class, Phone.get(PopupDialog.class, null, "layout"), "text") : null;
	}

	/** Waits until the message is fully open, closes it with 5 and returns its text. */
	private static String closeMessage() {
		Phone.waitFor("the message opens", 5, () -> (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"));
		String text = popup();
		Phone.press(Phone.K5);
		Phone.waitFor("the message closes", 5, () -> popup() == null);
		return text;
	}

	/** A mode's popup frame takes keys once it has grown open. */
	private static void pressOnFrame(int key) {
		Phone.frames(7);
		Phone.press(key);
	}

	private static Object f(String name) {
		return Phone.get(AchievementScreen.class, Phone.screen(), name);
	}
}
