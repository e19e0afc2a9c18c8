package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.tencent.mbox.cp.MBoxApi;
import com.tencent.mbox.cp.UserInfo;

import st.STA;

/**
 * Upload, ranking, challenge and give-up, against the MBox stand-in whose table is
 * players.txt: 阿强 900, 小美 2500, 老王 4200, 晓晓 6800.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {

	@BeforeClass
	public static void start() {
		Phone.toMainMenu();
	}

	private static Object page(String field) {
		return Phone.get(ChallengeRankCanvas.class, Phone.engine().online, field);
	}

	private static String text() {
		StringBuffer sb = new StringBuffer();
		String[] lines = (String[]) page("lines");
		for (int i = 0; i < lines.length; i++)
			sb.append(lines[i]);
		return sb.toString();
	}

	@Test
	public void s1_uploadFromTheLevelUpScreen() {
		ShopTest.toHand();
		// Arranged, as after many hands: one experience point short of rank 1, a score of 1500,
		// a bomb held; the upload button is live in the full version only.
		ShopTest.set("experience", 19);
		ShopTest.set("totalExp", 1500);
		ShopTest.set("itemsEnabled", true);
		AchievementScreen.bombItemCount = 1;
		Draw.fullVersion = true;
		ShopTest.toMyTurn(Boolean.TRUE);
		Phone.press(Phone.SOFT_RIGHT); // the bomb's 5 experience points
		Phone.waitFor("the level-up screen", 20, () -> Phone.mode() == 42);
		Phone.waitFor("its soft keys", 10, () -> {
			if ((Boolean) ShopTest.get("guideActive"))
				Phone.press(Phone.K5);
			return (Integer) ShopTest.get("endTimer") == 12 && !(Boolean) ShopTest.get("guideActive");
		});
		Phone.press(Phone.SOFT_LEFT); // 上传积分: not signed in, so it uploads at once
		Phone.waitFor("the upload result", 5, () -> (Integer) page("state") == 3);
		assertEquals("恭喜您成功打破了自己的最高积分记录。", text());
		assertEquals(20, AchievementScreen.reward);
		assertEquals(1505, page("myScore"));
		Phone.frames(6);
		Phone.press(Phone.SOFT_RIGHT); // 继续
		Phone.waitFor("back in the game", 10, () -> Draw.state == 6);
		Phone.waitFor("the hand again", 20, () -> Phone.mode() == 9);
	}

	@Test
	public void s2_rankingFromTheMainMenuStopsAtTheLastRow() {
		ShopTest.toMainMenu();
		Phone.press(Phone.DOWN, 2); // 积分排行榜
		Phone.press(Phone.FIRE);
		Phone.waitFor("the rows", 5, () -> (Integer) page("listState") == 2);
		assertEquals("[6800|晓晓, 4200|老王, 2500|小美, 1505|玩家, 900|阿强]", java.util.Arrays.toString((String[]) page("lines")));
		Phone.press(Phone.DOWN, 3);
		assertEquals("all five rows stay on the one page", 0, page("scrollOffset"));
		Phone.press(Phone.SOFT_LEFT); // QQ社区: the SDK's own page
		Display display = Display.getDisplay(STA.instance);
		assertEquals("QQ社区", display.getCurrent().getTitle());
		display.setCurrent(Phone.canvas); // its 返回
		Phone.press(Phone.SOFT_LEFT); // 继续游戏 on the pause screen
		assertFalse("resumed on the ranking page", GameCanvas.paused);
		Phone.press(Phone.SOFT_RIGHT); // 返回
		assertTrue(Draw.state == 2 || Draw.state == 0);

		// Three more players: the list scrolls to its last row. A later answer shows from its top.
		Vector players = (Vector) table().clone();
		for (int i = 1; i <= 3; i++) {
			UserInfo u = new UserInfo();
			u.uid = "2000" + i;
			u.nickName = "新人" + i;
			u.score = 100 * i;
			table().addElement(u);
		}
		Phone.press(Phone.FIRE);
		Phone.waitFor("the rows", 5, () -> (Integer) page("listState") == 2);
		Phone.press(Phone.DOWN, 3);
		assertEquals("stops at the last row", 2, page("scrollOffset"));
		Phone.press(Phone.SOFT_RIGHT);
		table().removeAllElements(); // no ranking on the server
		Phone.press(Phone.FIRE);
		Phone.waitFor("the message", 5, () -> (Integer) page("listState") == 3);
		assertEquals("无排行榜数据", text());
		assertEquals(0, page("scrollOffset"));
		Phone.press(Phone.SOFT_RIGHT);
		table().addAll(players);
	}

	private static Vector table() {
		return (Vector) Phone.get(MBoxApi.class, null, "table");
	}

	@Test
	public void s3_challengeOnlyAHigherScoreThenGiveUp() {
		// No other player on the server: the list is empty, and 挑战 does nothing.
		Vector players = (Vector) table().clone();
		table().removeAllElements();
		Phone.press(Phone.DOWN); // 在线挑战: signed in by the upload
		Phone.press(Phone.FIRE);
		Phone.waitFor("the empty list", 5, () -> (Integer) page("viewMode") == 1);
		Phone.frames(2);
		assertEquals("", Phone.errors(() -> Phone.press(Phone.SOFT_LEFT)));
		assertEquals(1, page("viewMode"));
		Phone.press(Phone.SOFT_RIGHT); // 返回
		table().addAll(players);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the player list", 5, () -> (Integer) page("viewMode") == 1);
		Phone.frames(2);
		Phone.press(Phone.SOFT_LEFT); // 挑战 阿强 (900), the nearest score
		assertEquals("请选择分数比你高的对手开始挑战。", ShopTest.answer(Phone.K5));
		Phone.press(Phone.DOWN); // 小美 (2500)
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("恭喜你，宣战成功。请前往主菜单[进入游戏]，并在本日内超越对手！", ShopTest.answer(Phone.K5));
		assertEquals(1, page("challengeStep")); // the challenge info page
		MBoxSession session = (MBoxSession) page("session");
		assertEquals("小美", session.oppInfo.nickName);
		assertEquals(1, session.api.getUserInfo().status);

		Phone.press(Phone.SOFT_LEFT); // 切换对手
		Phone.press(Phone.DOWN, 2); // 老王 (4200)
		Phone.press(Phone.SOFT_LEFT);
		assertEquals("already challenging 小美", 3, page("challengeStep"));
		Phone.press(Phone.SOFT_RIGHT); // 放弃
		assertEquals(1, page("giveupStep")); // 放弃成功
		assertEquals(0, session.api.getUserInfo().status);
	}
}
