/*
 * Drives one running game, started once through Phone, with simulated key presses and checks
 * Draw.state and GameCanvas fields after each press. JUnit runs the tests by name, s1 to s5, so
 * each test begins where the previous one left off. As a result s2 runs before s3 although it is
 * declared after s4, and the menu cursor moves add up from test to test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, pause, help, sound, exit (s1..s5 in that order): the engine's own states, driven by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void s1_logoLoadingTipThenSoundPrompt() {
		Phone.waitFor("the loading screen with a tip", 30, () -> Draw.state == 5 && Draw.textBox != null);
		assertEquals(15, DataTables.tipTexts.length);
		// The tip on screen is read from the text box's text field through Phone.get and must be
		// one of the table's tips.
		assertTrue(java.util.Arrays.asList(DataTables.tipTexts).contains(Phone.get(MenuBox.class, Draw.textBox, "text")));
		Phone.waitFor("the sound prompt", 60, () -> Draw.state == 4);
		assertTrue("the loading stages ran", DataTables.taskTexts.length == 40 && DataTables.cupNames.length == 6);
		Phone.press(Phone.K8); // ignored on the prompt
		assertEquals(4, Draw.state);
		Phone.press(Phone.SOFT_RIGHT); // 否
		assertEquals(0, GameCanvas.soundGain);
		Phone.waitFor("the main menu", 10, () -> Draw.state == 0);
	}

	@Test
	public void s3_helpPageAndBack() {
		// The cursor is still on the first item because the downs pressed in s2 while paused did
		// not reach the menu.
		Phone.press(Phone.DOWN, 4); // 游戏帮助
		Phone.press(Phone.FIRE);
		assertEquals(13, Draw.state);
		Phone.press(Phone.FIRE); // only 返回 leaves
		assertEquals(13, Draw.state);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, Draw.state);
	}

	@Test
	public void s4_soundPageTurnsSoundOn() {
		// One step down from the help item where s3 left the cursor.
		Phone.press(Phone.DOWN); // 声音设置
		Phone.press(Phone.FIRE);
		assertEquals(3, Draw.state);
		Phone.press(Phone.SOFT_LEFT); // 是
		assertEquals(20, GameCanvas.soundGain);
		assertEquals(0, Draw.state);
	}

	@Test
	public void s2_pauseResumesOnlyOnLeftSoftKey() {
		// Pauses the game through the canvas callback a phone calls when the canvas is hidden.
		Phone.canvas.hideNotify();
		Phone.press(Phone.DOWN); // reaches nothing while paused
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get(GameCanvas.class, null, "paused"));
		Phone.press(Phone.SOFT_LEFT);
		assertFalse((Boolean) Phone.get(GameCanvas.class, null, "paused"));
		assertEquals(0, Draw.state);
	}

	@Test
	public void s5_exitEndsTheProgram() {
		Phone.press(Phone.DOWN); // 退出游戏
		Phone.canvas.keyPressed(Phone.FIRE);
		Phone.waitFor("the game loop stops", 5, () -> (Boolean) Phone.get(GameCanvas.class, null, "stopped"));
		// Draw.timer must not change over half a second, which shows no frame is drawn after the
		// loop stops.
		int frame = Draw.timer;
		Phone.sleep(500);
		assertEquals("no frame after exit", frame, Draw.timer);
	}
}
