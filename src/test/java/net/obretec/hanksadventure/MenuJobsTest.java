/*
 * Checks the main menu by tapping fixed screen points through GameHost and reading the renderer's
 * and the menu's public fields. Each test builds its own host through start, which also settles
 * it. Preferences written through the application context before start set the state the menu is
 * tested from. Some tests read preferences or a fresh ButtonEngine afterwards to check what was
 * saved.
 */
package net.obretec.hanksadventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main menu's jobs, played through SuperBlock's touches on a 1280 x 752 screen, where the
 * menu layout maps one to one onto the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class MenuJobsTest {

	// main menu buttons, level select arrows and first tile, options back and Reset
	static final float PLAY_X = 640, PLAY_Y = 375, CONFIGURE_Y = 560;
	/**
	 * All points are pixels of the 1280 x 752 surface GameHost sets up; BACK_X and NEXT_X lie near
	 * the left and right edges at ARROW_Y.
	 */
	static final float BACK_X = 64, ARROW_Y = 360, NEXT_X = 1216;
	/**
	 * The first tile opens level 1, as PlayJobsTest's setup shows; a point 256 right and 256 down
	 * from it opens level 6.
	 */
	static final float TILE_X = 256, TILE_Y = 296, RESET_Y = 690;

	private GameHost host;

	private Context context() {
		// Gives the application context, through which the tests preset and read the settings,
		// levelData and buttonData preferences.
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each call makes a new host, so a test may stop one and start another to check what a restart
	 * keeps.
	 */
	private GameHost start() {
		host = new GameHost();
		host.settle();
		return host;
	}

	@After
	public void stop() throws Exception {
		// host stays null if the GameHost constructor throws, and calling stop then would hide
		// that failure under a NullPointerException.
		if (host != null)
			host.stop();
	}

	@Test
	public void startShowsMainMenuFromTheRenderer() {
		start();
		// Once settled, the renderer's graphics data must be ready, in "menu" mode, on page 1 with
		// no fade running.
		assertTrue(host.render.mGd.ready);
		assertEquals(8, host.render.mGd.buffers.length);
		assertEquals("menu", host.render.mGd.graphicsMode);
		assertEquals(0, host.render.gameMode);
		assertEquals(1, host.render.menu.currentPage);
		assertEquals(-1, host.render.blackOutMode);
	}

	@Test
	public void playStartsTheTutorialTheFirstTime() {
		start();
		// With no tutorialFinished stored, Play goes to game mode 2, run by the renderer's
		// tutorial at level number 0.
		host.tap(PLAY_X, PLAY_Y);
		host.waitFor(() -> host.render.gameMode == 2);
		host.settle();
		assertEquals("game", host.render.mGd.graphicsMode);
		assertEquals(0, host.render.tutorial.levelNumber);
	}

	@Test
	public void playOpensLevelSelectOnceTheTutorialIsFinished() {
		context().getSharedPreferences("settings", 0).edit().putBoolean("tutorialFinished", true).commit();
		start();
		// With the flag stored, the same tap stays in game mode 0 and turns to menu page 2, level
		// select.
		host.tap(PLAY_X, PLAY_Y);
		host.settle();
		assertEquals(2, host.render.menu.currentPage);
		assertEquals(0, host.render.gameMode);
	}

	@Test
	public void configureOpensOptionsWithTheControlsShown() {
		start();
		// Configure opens page 3, the options page, where the pan button must be shown.
		host.tap(PLAY_X, CONFIGURE_Y);
		host.settle();
		assertEquals(3, host.render.menu.currentPage);
		assertTrue(host.render.mBe.panButton.visible);
	}

	@Test
	public void muteIsKeptForTheNextStart() throws Exception {
		start();
		// (1216, 50) near the top right toggles mute; one tap must set it on the renderer, the
		// sound manager and the menu.
		host.tap(1216, 50);
		assertTrue(host.render.mute);
		assertTrue(host.game.mSoundManager.off);
		assertTrue(host.render.menu.muted);
		// A new host builds a new activity, which must read mute back as on; a second tap turns it
		// off, and the stored "mute" must read false, so the default of true in getBoolean cannot
		// pass by chance.
		host.stop();

		start();
		assertTrue(host.render.mute);
		assertTrue(host.game.mSoundManager.off);
		host.tap(1216, 50);
		assertFalse(context().getSharedPreferences("settings", 0).getBoolean("mute", true));
	}

	@Test
	public void levelSelectNextPageLocksBelowSevenFinishedLevels() {
		context().getSharedPreferences("settings", 0).edit().putBoolean("tutorialFinished", true).commit();
		// Six finished levels, indices 0 to 5, stay below the seven needed to open level select's
		// next page.
		for (int i = 0; i < 6; i++)
			context().getSharedPreferences("levelData", 0).edit().putBoolean("levelFinished" + i, true).commit();
		start();
		host.tap(PLAY_X, PLAY_Y);
		host.settle();
		host.tap(NEXT_X, ARROW_Y);
		// After 30 frames slidingPage must still be 0, so the locked arrow did nothing.
		host.frames(30);
		assertEquals(0, host.render.menu.slidingPage);

		// Raising levelCount to 7 in memory unlocks the arrow without more saved levels; the page
		// must then slide to 1 and the graphics page must follow.
		host.render.menu.levelCount = 7;
		host.tap(NEXT_X, ARROW_Y);
		host.waitFor(() -> host.render.menu.slidingPage == 1);
		host.waitFor(() -> host.render.mGd.currentMenuPage == 1);

		// back slides to the previous page, then back again leaves level select
		host.settle();
		host.tap(BACK_X, ARROW_Y);
		host.waitFor(() -> host.render.menu.slidingPage == 0);
		host.settle();
		host.tap(BACK_X, ARROW_Y);
		host.settle();
		assertEquals(1, host.render.menu.currentPage);
	}

	@Test
	public void aLevelTileStartsItsLevel() {
		context().getSharedPreferences("settings", 0).edit().putBoolean("tutorialFinished", true).commit();
		start();
		host.tap(PLAY_X, PLAY_Y);
		host.settle();
		// A tile 256 pixels right and down from the first opens level 6, and the renderer and the
		// new Level must agree on the number.
		host.tap(TILE_X + 256, TILE_Y + 256);
		host.waitFor(() -> host.render.gameMode == 1);
		assertEquals(6, host.render.levelNumber);
		assertEquals(6, host.render.level.levelNumber);
	}

	@Test
	public void optionsMoveGrowResetAndSaveTheControls() {
		start();
		host.tap(PLAY_X, CONFIGURE_Y);
		host.settle();
		ButtonEngine be = host.render.mBe;
		// cpy keeps the starting place, the one Reset is later checked against.
		Vector2 jump = be.jumpButton.getLocation().cpy();
		int size = be.jumpButton.getSize();

		// short taps step the size through its cycle, 10 to 20 then to 5, the biggest
		host.tap(jump.x, jump.y);
		assertEquals(20, be.jumpButton.sizeModifier);
		host.tap(jump.x, jump.y);
		assertTrue(be.jumpButton.getSize() > size);

		// a held drag moves it
		host.touch(MotionEvent.ACTION_DOWN, jump.x, jump.y);
		// Eight moves after the press make it a held drag, after which the button's x must be 700.
		for (int i = 0; i < 8; i++)
			host.touch(MotionEvent.ACTION_MOVE, 700, 400);
		host.touch(MotionEvent.ACTION_UP, 700, 400);
		assertEquals(700, be.jumpButton.getLocation().x, 0.01f);

		// back saves the layout, and a new engine reads it
		host.tap(BACK_X, ARROW_Y);
		// Height comes first here, then width, the reverse of GameHost's WIDTH, HEIGHT order.
		ButtonEngine saved = new ButtonEngine(GameHost.HEIGHT, GameHost.WIDTH, context());
		assertEquals(700, saved.jumpButton.getLocation().x, 0.01f);
		assertEquals(be.jumpButton.getSize(), saved.jumpButton.getSize());
		// the special button, hidden while saved, keeps its place
		saved.specialButton.visible = true;
		assertEquals(1184, saved.specialButton.getLocation().x, 0.01f);

		// Reset puts the defaults back
		host.settle();
		host.tap(PLAY_X, CONFIGURE_Y);
		host.settle();
		// Reset on the options page must put the jump button back at the place and size noted
		// before the first tap, read through the menu's own mBe.
		host.tap(640, RESET_Y);
		assertEquals(jump.x, host.render.menu.mBe.jumpButton.getLocation().x, 0.01f);
		assertEquals(size, host.render.menu.mBe.jumpButton.getSize());
	}

	@Test
	public void closingTheGameEndsItsLoop() throws Exception {
		start();
		// gameLoop is read by reflection as a public field; after pause, stop and destroy, that
		// thread must end within the two-second join.
		Thread loop = (Thread)SuperBlock.class.getField("gameLoop").get(host.game);
		host.controller.pause().stop().destroy();
		loop.join(2000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void theHiddenSequenceUnlocksAllLevels() {
		start();
		host.tap(PLAY_X, CONFIGURE_Y);
		host.settle();
		// press back, slide onto Reset, lift; press back, slide onto Reset, release on back
		host.touch(MotionEvent.ACTION_DOWN, BACK_X, ARROW_Y);
		host.touch(MotionEvent.ACTION_MOVE, 640, RESET_Y);
		// The first release lands at y 500, away from both buttons; the second gesture slides back
		// onto Back before lifting, and only then must levelCount read 48.
		host.touch(MotionEvent.ACTION_UP, 640, 500);
		host.touch(MotionEvent.ACTION_DOWN, BACK_X, ARROW_Y);
		host.touch(MotionEvent.ACTION_MOVE, 640, RESET_Y);
		host.touch(MotionEvent.ACTION_MOVE, BACK_X, ARROW_Y);
		host.touch(MotionEvent.ACTION_UP, BACK_X, ARROW_Y);
		assertEquals(48, host.render.menu.levelCount);
	}

	@Test
	public void backKeyOnEachMenuPage() {
		// Stored first so Play opens level select, which gives Back a page to leave.
		context().getSharedPreferences("settings", 0).edit().putBoolean("tutorialFinished", true).commit();
		start();
		host.tap(PLAY_X, PLAY_Y);
		host.settle();
		// Back must be handled, returning true, on both level select and options, each time
		// landing on page 1; leaving options this way must also store isReady in buttonData.
		assertTrue(host.back());
		host.settle();
		assertEquals(1, host.render.menu.currentPage);

		host.tap(PLAY_X, CONFIGURE_Y);
		host.settle();
		assertTrue(host.back());
		host.settle();
		assertEquals(1, host.render.menu.currentPage);
		assertTrue(context().getSharedPreferences("buttonData", 0).getBoolean("isReady", false));

		// on the main menu page Back is left to the activity
		host.back();
		// The result of Back is not checked; after five frames the game must still be on page 1 in
		// mode 0.
		host.frames(5);
		assertEquals(1, host.render.menu.currentPage);
		assertEquals(0, host.render.gameMode);
	}
}
