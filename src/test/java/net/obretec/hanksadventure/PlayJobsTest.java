/*
 * Plays level 1 and the tutorial through the game's touches. Setup stores tutorialFinished, taps
 * Play and then the first level tile, and waits for game mode 1 with the player grounded. Tests
 * then tap, drag and press Back through GameHost, and check the player's position, the in-level
 * menu's fields and the preferences written when a level or the tutorial is won. Reset and next
 * level put a new Level in the renderer, so level() reads it anew on each call instead of keeping
 * one.
 */
package net.obretec.hanksadventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Playing the tutorial and the levels through SuperBlock's touches, with the game loop and the GL
 * thread running. Level 1 is a flat 2..12 floor, start (4,1,4), goal (10,1,10), a crate at (6,1,4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class PlayJobsTest {

	// on-screen controls at their default places on a 1280 x 752 screen
	static final float JUMP_X = 1040, JUMP_Y = 656, GRAB_X = 1184, GRAB_Y = 512;
	static final float CAM_RIGHT_X = 1184, CAM_RIGHT_Y = 224, PAN_X = 96, PAN_Y = 96, MENU_X = 1184, MENU_Y = 48;
	/**
	 * Drags start at this stick point and move 100 pixels to steer.
	 */
	static final float STICK_X = 300, STICK_Y = 400;
	// in-level menu buttons: page 1 main menu, reset, close; page 2 main menu, next level
	static final float MENU_BUTTON_X = 640, PAGE1_MAIN = 226, PAGE1_RESET = 376, PAGE1_CLOSE = 526, PAGE2_NEXT = 451;

	private GameHost host;
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startLevelOne() {
		context.getSharedPreferences("settings", 0).edit().putBoolean("tutorialFinished", true).commit();
		host = new GameHost();
		host.settle();
		host.tap(MenuJobsTest.PLAY_X, MenuJobsTest.PLAY_Y);
		host.settle();
		// This path opens level 1 from the menu, not through the renderer's start field.
		host.tap(MenuJobsTest.TILE_X, MenuJobsTest.TILE_Y);
		host.waitFor(() -> host.render.gameMode == 1);
		host.settle();
		host.waitFor(() -> level().player.grounded);
	}

	@After
	public void stop() throws Exception {
		host.stop();
	}

	private Level level() {
		// Read anew each call because reset and next level replace the renderer's Level object.
		return host.render.level;
	}

	@Test
	public void stickJumpCameraAndPan() {
		Player player = level().player;
		assertEquals(1, host.render.levelNumber);
		// 4.5 is the centre of start cell x 4.
		assertEquals(4.5f, player.position.x, 0.01f);

		// dragging right walks toward +x, dragging down toward +z
		host.drag(STICK_X, STICK_Y, STICK_X + 100, STICK_Y, () -> player.position.x > 5.2f);
		host.drag(STICK_X, STICK_Y, STICK_X, STICK_Y + 100, () -> player.position.z > 5.2f);
		assertEquals(1, player.position.y, 0.05f);

		// The jump must lift him above 1.5, then land him back at 1 within 0.05.
		host.tap(JUMP_X, JUMP_Y);
		host.waitFor(() -> player.position.y > 1.5f);
		host.waitFor(() -> player.grounded);
		assertEquals(1, player.position.y, 0.05f);

		host.tap(CAM_RIGHT_X, CAM_RIGHT_Y);
		// One camera tap sets changeAngle to 1 at once, while angle reaches 90 only over later
		// frames.
		assertEquals(1, level().changeAngle);
		host.waitFor(() -> level().angle == 90);
		// in view 1, dragging right walks toward -z
		float z = player.position.z;
		host.drag(STICK_X, STICK_Y, STICK_X + 100, STICK_Y, () -> player.position.z < z - 0.3f);

		// In pan mode a diagonal drag must move panCamera on both axes while x stays within 0.001,
		// so the stick no longer walks.
		host.tap(PAN_X, PAN_Y);
		assertTrue(player.panning);
		float x = player.position.x;
		host.drag(STICK_X, STICK_Y, STICK_X + 100, STICK_Y + 100, () -> player.panCamera.x != 0 && player.panCamera.y != 0);
		assertEquals(x, player.position.x, 0.001f);
	}

	@Test
	public void inLevelMenuClosesResetsAndLeaves() {
		host.tap(MENU_X, MENU_Y);
		host.settle();
		assertTrue(level().menu);
		assertEquals(1, level().currentPage);

		host.tap(MENU_BUTTON_X, PAGE1_CLOSE);
		host.settle();
		assertFalse(level().menu);

		// before marks the old Level: reset puts a new one in place whose player is back at x 4.5,
		// though the old player was moved to 8.5.
		Level before = level();
		before.player.position.x = 8.5f;
		host.tap(MENU_X, MENU_Y);
		host.settle();
		host.tap(MENU_BUTTON_X, PAGE1_RESET);
		host.waitFor(() -> level() != before);
		host.settle();
		assertEquals(4.5f, level().player.position.x, 0.01f);
		assertEquals(1, level().levelNumber);

		host.tap(MENU_X, MENU_Y);
		host.settle();
		host.tap(MENU_BUTTON_X, PAGE1_MAIN);
		// gameMode is read straight after the tap, so the switch to 0 must be immediate; the
		// graphics mode is read only after settling.
		assertEquals(0, host.render.gameMode);
		host.settle();
		assertEquals("menu", host.render.mGd.graphicsMode);
	}

	@Test
	public void winningSavesAndNextLevelStartsTheNext() {
		Level one = level();
		// The player is set onto the goal (10,1,10) directly; the win must finish and freeze him,
		// store levelFinished0 for level 1 and open the menu on page 2.
		one.player.position.set(10.5f, 1, 10.5f);
		host.waitFor(() -> one.menu);
		assertTrue(one.player.finished);
		assertTrue(one.player.frozen);
		assertTrue(context.getSharedPreferences("levelData", 0).getBoolean("levelFinished0", false));
		assertEquals(1, one.levelCount);
		host.settle();
		assertEquals(2, one.currentPage);

		// Next level on page 2 must bring a new Level numbered 2 while staying in mode 1.
		host.tap(MENU_BUTTON_X, PAGE2_NEXT);
		host.waitFor(() -> level() != one);
		assertEquals(2, host.render.levelNumber);
		assertEquals(2, level().levelNumber);
		assertEquals(1, host.render.gameMode);
	}

	@Test
	public void theEditorTakesTwoFingersLiftedInTurn() {
		// With editing on, fingers 0 and 1 go down, finger 0 lifts at index 0, then finger 1 lifts
		// alone, now at index 0; the game must still be in mode 1.
		level().editing = true;
		host.fingers(MotionEvent.ACTION_DOWN, 0, 0);
		host.fingers(MotionEvent.ACTION_POINTER_DOWN, 1, 0, 1);
		host.fingers(MotionEvent.ACTION_POINTER_UP, 0, 0, 1);
		host.fingers(MotionEvent.ACTION_UP, 0, 1);
		assertEquals(1, host.render.gameMode);
	}

	@Test
	public void backKeyOpensAndClosesTheLevelMenu() {
		// Back must be handled both times, opening the level menu and then closing it.
		assertTrue(host.back());
		host.settle();
		assertTrue(level().menu);
		assertTrue(host.back());
		host.settle();
		assertFalse(level().menu);
	}

	@Test
	public void tutorialGoalSavesAndReturnsToTheMainMenu() {
		// Cleared after setup, so Play from the main menu opens the tutorial this time.
		context.getSharedPreferences("settings", 0).edit().putBoolean("tutorialFinished", false).commit();
		host.tap(MENU_X, MENU_Y);
		host.settle();
		host.tap(MENU_BUTTON_X, PAGE1_MAIN);
		host.settle();
		// the main menu is still on level select, where the level was chosen
		host.back();
		host.settle();
		host.tap(MenuJobsTest.PLAY_X, MenuJobsTest.PLAY_Y);
		host.waitFor(() -> host.render.gameMode == 2);
		host.settle();

		// walk toward the step, jump onto it, then walk to the goal at (6,2,8)
		Tutorial tutorial = host.render.tutorial;
		Player player = tutorial.player;
		// The drags end on conditions rather than times: z past 5.7 before the jump, height 2 with
		// z past 8.2 after it, and gameMode 0 for the last, which Tutorial.Update sets once the
		// fade is full.
		host.drag(STICK_X, STICK_Y, STICK_X, STICK_Y + 100, () -> player.position.z > 5.7f);
		host.tap(JUMP_X, JUMP_Y);
		host.drag(STICK_X, STICK_Y, STICK_X, STICK_Y + 100, () -> player.position.y >= 2 && player.grounded && player.position.z > 8.2f);
		host.drag(STICK_X, STICK_Y, STICK_X + 100, STICK_Y, () -> host.render.gameMode == 0);
		host.settle();
		// The stored flag and the menu's tutorialFinished must both be true, so the next Play
		// opens page 2.
		assertTrue(context.getSharedPreferences("settings", 0).getBoolean("tutorialFinished", false));
		assertTrue(host.render.menu.tutorialFinished);

		host.tap(MenuJobsTest.PLAY_X, MenuJobsTest.PLAY_Y);
		host.settle();
		assertEquals(2, host.render.menu.currentPage);
	}

	@Test
	public void backKeyInTheTutorialReturnsToTheMainMenu() {
		// Back opens the level menu and its main menu button leaves; setting start to "tutorial"
		// then opens the tutorial directly.
		host.back();
		host.settle();
		host.tap(MENU_BUTTON_X, PAGE1_MAIN);
		host.settle();
		host.render.start = "tutorial";
		host.waitFor(() -> host.render.gameMode == 2);
		host.settle();
		// In the tutorial, Back must switch to mode 0 at once, and the menu graphics must be back
		// once settled.
		host.back();
		assertEquals(0, host.render.gameMode);
		host.settle();
		assertEquals("menu", host.render.mGd.graphicsMode);
	}
}
