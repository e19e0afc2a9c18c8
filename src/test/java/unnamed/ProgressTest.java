package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Player level, cups and rank panel, daily task, level cleared and failed: one player's path
 * through the first level (s1..s4 in that order), four hands.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {

	@BeforeClass
	public static void start() {
		Phone.toMainMenu();
	}

	@Test
	public void s1_specialPlayRaisesThePlayerLevel() throws Exception {
		Phone.press(Phone.FIRE); // 进入游戏: the first run opens level 1's story
		// The first hand deals seat 0 the rocket, and the guide makes it bid 3: seat 0 leads.
		drive("seat 0 leads", 60, () -> Phone.mode() == 9 && myTurn() && !board().hasPlayed(1) && !board().hasPlayed(2));
		// Arranged: one point short of level 1 (20), as after a few hands; the rocket (8) fills it.
		set("experience", LevelConfig.expForLevel(0) - 1);
		for (int i = 0; i < 20 && (Integer) get("cursorIndex") != 0; i++)
			Phone.press(Phone.K6); // to the first card, the big joker (the cursor wraps)
		Phone.press(Phone.K2);
		Phone.press(Phone.K6);
		Phone.press(Phone.K2);
		Phone.press(Phone.K5); // rocket
		drive("the level-up screen", 20, () -> Phone.mode() == 42);
		assertEquals(1, get("currentRank"));
		assertEquals("地主奖 unlocks at level 1", 1, get("activeCupIndex"));
		await("the buttons", 5, () -> (Integer) get("endTimer") == 12);
		Phone.press(Phone.SOFT_LEFT); // 上传积分: trial version, nothing happens
		Phone.frames(5);
		assertEquals(42, Phone.mode());
		assertEquals("no online page", 6, Draw.state);
		Phone.press(Phone.SOFT_RIGHT); // 继续
		drive("the saved result sheet", 90, () -> Phone.mode() == 12 && (Integer) get("settleTicks") > 30);
		assertEquals(1, stored(1265, 0));
		assertEquals(get("experience"), stored(1282, 0));
	}

	@Test
	public void s2_cupsAndRankPanelBeforeAHand() throws Exception {
		Phone.press(Phone.SOFT_LEFT); // 下一局: level 1 reached, so the cup page comes first
		await("the award", 10, () -> Phone.mode() == 35 && PopupDialog.isActive());
		assertTrue(popup(), popup().contains("恭喜获得|03地主奖"));
		assertEquals(1, stored(689, 1));
		closePopup(Phone.K5);
		Phone.press(Phone.K5); // 使用
		assertTrue("tick", Achievements.equipped[1]);
		Phone.press(Phone.K6);
		Phone.press(Phone.K5); // 票房奖 is locked; buying is offered
		assertTrue(popup(), popup().contains("尚未开启，无法使用！是否立即解锁全部奖杯？"));
		closePopup(Phone.SOFT_RIGHT); // 否
		assertEquals(35, Phone.mode());
		assertFalse(Achievements.equipped[2]);
		// Arranged: two more cups unlocked, as at level 5 (many hands away), to try a third.
		Achievements.unlocked[5] = Achievements.unlocked[0] = true;
		Phone.press(Phone.K6, 3);
		Phone.press(Phone.K5); // 护身奖
		Phone.press(Phone.K6); // wraps to 和平奖
		Phone.press(Phone.K5);
		assertEquals("奖杯使用数量已达上限，无法使用其它奖杯", popup());
		closePopup(Phone.K5);
		assertTrue(Achievements.equipped[1] && Achievements.equipped[5] && !Achievements.equipped[0]);
		Phone.press(Phone.K3); // to the rank panel
		Phone.frames(10);
		assertEquals(-320, get("cupOffsetX"));
		assertFalse((Boolean) get("showFirstPage"));
		Phone.press(Phone.K1); // back
		Phone.frames(10);
		assertEquals(0, get("cupOffsetX"));
		assertTrue((Boolean) get("showFirstPage"));
		Phone.press(Phone.SOFT_RIGHT); // 继续
		await("the deal", 5, () -> Phone.mode() == 2);
		drive("the bidding", 20, () -> Phone.mode() == 5);
		assertEquals("地主奖 gives seat 0 the first bid", 0, board().firstBidder);
	}

	@Test
	public void s3_dailyTaskAnnouncedCheckedAndRewarded() throws Exception {
		drive("the result sheet", 90, () -> Phone.mode() == 12 && (Integer) get("settleTicks") > 30);
		Phone.press(Phone.SOFT_RIGHT); // 返回: with level 2 still locked, the main menu
		await("the main menu", 10, () -> (Draw.state == 2 || Draw.state == 0) && !Transition.active);
		Phone.press(Phone.FIRE); // 进入游戏
		await("level select", 10, () -> Phone.mode() == 33 && !Transition.active);
		Phone.frames(5);
		Phone.press(Phone.FIRE); // 确定 on level 1, which has a hand record
		Phone.frames(8);
		Phone.press(Phone.FIRE); // 继续本关
		await("the goal popup", 10, () -> Phone.mode() == 39);
		Phone.frames(8);
		Phone.press(Phone.SOFT_RIGHT);
		await("the daily task", 10, () -> Phone.mode() == 37);
		int task = AchievementScreen.dailyTask;
		assertTrue("a task of the first tier", task >= 0 && task < 8);
		assertEquals(task, stored(1313, 0));
		assertEquals(Phone.engine().getDay(), stored(1377, 0));
		// Arranged: the pick is random; task 0 "以地主身份获胜" (win as landlord). 地主奖 gives seat 0
		// the first bid and the driver bids 3; the computer seats get the game's assist turns (they
		// pass when following), so the landlord's leads win this hand.
		AchievementScreen.dailyTask = 0;
		drive("the bidding", 30, () -> Phone.mode() == 5);
		int[] assist = (int[]) get("assistCount");
		assist[1] = assist[2] = 99;
		drive("the check after the hand", 120, () -> Phone.mode() == 38 || Phone.mode() == 12);
		assertEquals("task met", 38, Phone.mode());
		assertTrue(AchievementScreen.dailyTaskDone);
		Phone.frames(10);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.frames(8);
		assertEquals("only key 0 closes it", 38, Phone.mode());
		int points = (Integer) get("totalExp");
		Phone.press(Phone.K0);
		await("the reward", 5, () -> Phone.mode() == 52);
		drive("the result sheet", 30, () -> Phone.mode() == 12 && (Integer) get("settleTicks") > 30);
		assertEquals("the reward", points + DailyTask.cashReward(0), get("totalExp"));
		assertEquals(1, stored(1345, 0));
	}

	@Test
	public void s4_levelClearedThenLevelFailed() throws Exception {
		assertEquals("third hand played", 3, AchievementScreen.round);
		Phone.press(Phone.SOFT_RIGHT); // 继续: the goal (more than 2 hands) is met
		await("level cleared", 10, () -> Phone.mode() == 40);
		assertEquals(1, stored(209, 0));
		await("the buttons", 5, () -> (Integer) get("endTimer") == 12);
		Phone.press(Phone.SOFT_RIGHT);
		await("level select", 10, () -> Phone.mode() == 33 && !Transition.active);
		assertEquals(1, AchievementScreen.level);
		assertEquals("level 2 unlocked and saved", 1, stored(113, 1));
		await("the unlock notice", 10, () -> PopupDialog.isActive());
		assertTrue(popup(), popup().endsWith("关已开启"));
		closePopup(Phone.K5);
		for (int i = 0; i < 6 && (Integer) get("selectedLevel") != 0; i++) {
			Phone.press(Phone.K4);
			await("the slide", 5, () -> !(Boolean) get("levelSliding"));
		}
		Phone.press(Phone.FIRE); // replay level 1
		drive("the deal", 30, () -> Phone.mode() == 2);
		// Arranged: little money left, as after many lost hands; any lost point empties it. Dealt
		// again with the bombs and the rocket on the computer seats. 地主奖 gives seat 0 the first
		// bid, the driver bids 3 and, as landlord, leads once and passes: the farmers win.
		((int[]) get("money"))[0] = 1;
		Board b = board();
		b.random = new java.util.Random(1);
		b.startDeal(false, false, 1, 100, 100, 0, 4, 4);
		b.shuffle();
		b.deal();
		drive("the result sheet", 120, () -> Phone.mode() == 12 && (Integer) get("settleTicks") > 30);
		assertEquals("the hand was lost", 0, ((int[]) get("money"))[0]);
		Phone.press(Phone.SOFT_RIGHT); // 继续
		await("level failed", 10, () -> Phone.mode() == 41); // with no money: "金钱输光了"
		assertEquals(0, AchievementScreen.round);
		assertEquals(0, stored(786, 0));
		Phone.frames(10);
		Phone.press(Phone.SOFT_RIGHT); // 返回
		await("level select", 10, () -> Phone.mode() == 33);
	}

	// ---- helpers ----

	/** Plays on with keys, as a user would, until the condition holds: bids 3, leads its lowest card, passes. */
	private static void drive(String what, int seconds, BooleanSupplier until) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!until.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out playing until " + what + " (mode " + Phone.mode() + ")");
			if ((Boolean) get("guideActive") || PopupDialog.isActive()) {
				Phone.press(Phone.K5);
				continue;
			}
			switch (Phone.mode()) {
			case 2:
			case 3:
			case 11:
				Phone.press(Phone.K5);
				break;
			case 5:
				if (myTurn()) {
					Board b = board();
					int top = Math.max(0, Math.max(b.bids[1], b.bids[2]));
					int last = 3 - top - (b.bidRound == 0 ? 1 : 0);
					for (int i = 0; i < 4 && (Integer) get("bidCursor") != last; i++)
						Phone.press(Phone.K6);
					Phone.press(Phone.K5);
				}
				Phone.frames(1);
				break;
			case 9:
				if (myTurn() && !(Boolean) get("expAnimating")) {
					if (!board().hasPlayed(1) && !board().hasPlayed(2)) {
						Phone.press(Phone.K2); // leads the card under the cursor
						Phone.press(Phone.K5);
					} else {
						Phone.press(Phone.K3); // pass
					}
				}
				Phone.frames(1);
				break;
			case 42:
			case 43:
			case 39:
			case 37:
			case 35:
				Phone.press(Phone.SOFT_RIGHT);
				Phone.frames(8);
				break;
			default:
				Phone.frames(1);
			}
		}
		Phone.settle();
	}

	private static void await(String what, int seconds, BooleanSupplier condition) {
		try {
			Phone.waitFor(what, seconds, condition);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " (mode " + Phone.mode() + ", popup " + popup() + ")");
		}
	}

	private static boolean myTurn() {
		return (Integer) get("currentPlayer") == 0 && (Integer) get("idleTimer") == 0 && !(Boolean) get("bombCountdown")
				&& !(Boolean) get("guideActive") && !PopupDialog.isActive();
	}

	private static Board board() {
		return (Board) get("board");
	}

	private static Object get(String field) {
		return Phone.get(AchievementScreen.class, Phone.screen(), field);
	}

	private static void set(String field, Object value) throws Exception {
		Field f = AchievementScreen.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(Phone.screen(), value);
	}

	/** Waits until the shown message has opened, answers it with key and waits until it has gone. */
	private static void closePopup(int key) {
		await("the message opens", 5, () -> (Boolean) Phone.get(PopupDialog.class, null, "fullyOpen"));
		Phone.press(key);
		await("the message closes", 5, () -> !PopupDialog.isActive());
	}

	private static String popup() {
		return PopupDialog.isActive() ? (String) Phone.get(MenuBox.class, Phone.get(PopupDialog.class, null, "layout"), "text") : null;
	}

	/** A value as the phone stored it (the record store, not the game's copy in memory). */
	private static int stored(int key, int which) throws Exception {
		RecordStore rs = RecordStore.openRecordStore("starlord2012_v19", false);
		byte[] d = rs.getRecord(1);
		rs.closeRecordStore();
		int size = key & 15, pos = (key >> 4) + which * size, v = 0;
		for (int i = size - 1; i >= 0; i--)
			v = v << 8 | d[pos + i] & 255;
		return size == 1 ? (byte) v : size == 2 ? (short) v : v;
	}
}
