/*
 * Drives level 1's blocks through the running game and reads the shared Level and Player fields
 * until the expected state appears. Setup stores tutorialFinished, sets the renderer's start field
 * to "level", waits for game mode 1 and then waits for the player and the crate to rest. Each test
 * moves or adds blocks, then waits on those fields. The helpers add a block and wait for it to
 * land, fill a cell overhead, or hold the stick right until a condition holds, and the After
 * method stops both threads.
 */
package net.obretec.hanksadventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.obretec.hanksadventure.Blocks.AirConditioner;
import net.obretec.hanksadventure.Blocks.Cloud;
import net.obretec.hanksadventure.Blocks.Pot;
import net.obretec.hanksadventure.Blocks.Teleporter;

/**
 * The blocks' jobs in level 1 (flat floor, start (4,1,4), a crate at (6,1,4)), played with the
 * game loop running. Blocks the level file does not hold are added as the editor adds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class BlockJobsTest {

	/**
	 * Made fresh in startLevelOne for each test and read by every test and helper.
	 */
	private GameHost host;
	private Level level;
	private Player player;

	@Before
	public void startLevelOne() {
		// Stored before the host starts, the state in which Play opens level select rather than
		// the tutorial, as MenuJobsTest checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("tutorialFinished", true).commit();
		host = new GameHost();
		// Waits out the opening fade and menu transition before the start request is made.
		host.settle();
		// The test then polls gameMode until it reaches 1, the level mode, as PlayGame's screen
		// text names it.
		host.render.start = "level";
		host.waitFor(() -> host.render.gameMode == 1);
		host.settle();
		level = host.render.level;
		player = level.player;
		// Blocks.get(0) is level 1's crate; waiting until both it and the player are grounded
		// means no position check is taken mid-fall.
		host.waitFor(() -> player.grounded && level.Blocks.get(0).grounded);
	}

	@After
	public void stop() throws Exception {
		// Stops the GL thread and the game loop, so neither thread keeps running once this test
		// ends.
		host.stop();
	}

	/**
	 * Puts the block straight into the engine's list and returns it only once it reports grounded;
	 * a block that never lands makes waitFor fail after 15 seconds.
	 */
	private Block add(Block block) {
		level.blockEngine.allBlocks.add(block);
		host.waitFor(() -> block.grounded);
		return block;
	}

	/**
	 * Sets both entries of cell (x, y, z) to 1 and raises refreshLevel; the tests use it to put a
	 * cell above a block before adding that block.
	 */
	private void roof(int x, int y, int z) {
		level.levelData[x][y][z][0] = 1;
		level.levelData[x][y][z][1] = 1;
		level.refreshLevel = true;
	}

	/**
	 * Holds the stick dragged 100 pixels right until done holds, then lets go; in level 1's first
	 * view that walks toward +x, as PlayJobsTest shows.
	 */
	private void walkRight(java.util.function.BooleanSupplier done) {
		host.drag(PlayJobsTest.STICK_X, PlayJobsTest.STICK_Y, PlayJobsTest.STICK_X + 100, PlayJobsTest.STICK_Y, done);
	}

	@Test
	public void grabTakesTheCrateAndPutsItWhereTheGhostWas() {
		Block crate = level.Blocks.get(0);
		assertEquals(2, crate.type);
		// Grab needs the player beside the crate, so walking stops once x passes 5.7, just short
		// of the crate's cell at 6.
		walkRight(() -> player.position.x > 5.7f);
		host.tap(PlayJobsTest.GRAB_X, PlayJobsTest.GRAB_Y);
		host.waitFor(() -> player.blockHeld == crate);
		assertEquals(0, level.levelData[6][1][4][0]);

		// The held crate's set-down place must come back to column 6 at height 1 before the second
		// tap lets it go.
		host.waitFor(() -> crate.groundPosition.x == 6);
		assertEquals(1, crate.groundPosition.y, 0);
		// The second grab tap releases the crate, which must land at that place and fill entry 0
		// of cell (6,1,4) again.
		host.tap(PlayJobsTest.GRAB_X, PlayJobsTest.GRAB_Y);
		host.waitFor(() -> crate.grounded && !crate.held);
		assertNull(player.blockHeld);
		assertEquals(6, crate.position.x, 0);
		assertEquals(1, crate.position.y, 0);
		assertEquals(1, level.levelData[6][1][4][0]);
		// the column's put-down marker is taken off once the crate lands
		host.waitFor(() -> level.playArea[6][4] == 0);
	}

	@Test
	public void aLongPushSlidesTheCrateOneCell() {
		Block crate = level.Blocks.get(0);
		// Walking into the crate without grabbing pushes it; the drag holds until it reaches x 7,
		// sliding is back at -1 and it is grounded, then its cell must have moved from 6 to 7.
		walkRight(() -> crate.position.x >= 7 && crate.sliding == -1 && crate.grounded);
		assertEquals(7, crate.position.x, 0);
		assertEquals(1, level.levelData[7][1][4][0]);
		assertEquals(0, level.levelData[6][1][4][0]);
	}

	@Test
	public void thePlantOverAShadedPotIsClimbed() {
		// The roof sits at height 5, four above the pot at height 1; with it the pot must report
		// shadow and hold 4 in entry 1 at heights 2 and 4.
		roof(8, 5, 8);
		Pot pot = (Pot)add(new Pot(new Vector3(8, 1, 8), level.blockEngine));
		assertTrue(pot.shadow);
		assertEquals(4, level.levelData[8][2][8][1]);
		assertEquals(4, level.levelData[8][4][8][1]);

		// The player stands on the pot at the cell's centre, and special is set directly rather
		// than through a button.
		player.position.set(8.5f, 2, 8.5f);
		host.waitFor(() -> player.grounded);
		player.special = true;
		host.waitFor(() -> player.climbing == 4);
		// holding on to the plant, the stick does not walk him off
		host.touch(android.view.MotionEvent.ACTION_DOWN, PlayJobsTest.STICK_X, PlayJobsTest.STICK_Y);
		host.touch(android.view.MotionEvent.ACTION_MOVE, PlayJobsTest.STICK_X + 100, PlayJobsTest.STICK_Y);
		// Twenty frames with the stick held give walking time to act, yet x must stay at 8.5
		// within 0.01 and climbing at 4.
		host.frames(20);
		host.touch(android.view.MotionEvent.ACTION_UP, PlayJobsTest.STICK_X + 100, PlayJobsTest.STICK_Y);
		assertEquals(8.5f, player.position.x, 0.01f);
		assertEquals(4, player.climbing);
	}

	@Test
	public void anAirConditionerUnderARoofLiftsThePlayer() {
		// The roof at height 6 stands over the air conditioner at (9,1,9); a player put on top
		// must be blown above height 3.
		roof(9, 6, 9);
		add(new AirConditioner(new Vector3(9, 1, 9), level.blockEngine));
		assertEquals(6, level.levelData[9][2][9][1]);
		player.position.set(9.5f, 2, 9.5f);
		host.waitFor(() -> player.blowing && player.position.y > 3);
	}

	@Test
	public void aCloudSetDownStaysInTheAirAndHoldsThePlayer() {
		// The cloud sits one cell right of the start, so a walk past x 4.7 brings the player
		// beside it.
		Cloud cloud = (Cloud)add(new Cloud(new Vector3(5, 1, 4), level.blockEngine));
		walkRight(() -> player.position.x > 4.7f);
		host.tap(PlayJobsTest.GRAB_X, PlayJobsTest.GRAB_Y);
		host.waitFor(() -> player.blockHeld == cloud);
		// Unlike the crate, the cloud's set-down place comes back at height 2, one above the
		// floor.
		host.waitFor(() -> cloud.groundPosition.x == 5);
		assertEquals(2, cloud.groundPosition.y, 0);

		host.tap(PlayJobsTest.GRAB_X, PlayJobsTest.GRAB_Y);
		host.waitFor(() -> cloud.grounded && !cloud.held);
		// Ten more frames give any fall time to show, yet the cloud must stay at y 2, with cell
		// (5,2,4) full and (5,1,4) empty.
		host.frames(10);
		assertEquals(2, cloud.position.y, 0);
		assertEquals(1, level.levelData[5][2][4][0]);
		assertEquals(0, level.levelData[5][1][4][0]);

		// Dropped from 3.3 over the cloud, the player must come to rest on its top at y 3, within
		// 0.05.
		player.position.set(5.5f, 3.3f, 4.5f);
		host.waitFor(() -> player.grounded && player.position.y < 3.1f);
		host.frames(10);
		assertEquals(3, player.position.y, 0.05f);
	}

	@Test
	public void teleportersMoveThePlayerToThePartner() {
		// The first is built with a null partner and the second names the first; once both have
		// landed, first.partner must be the second, so the link runs both ways.
		Teleporter first = (Teleporter)add(new Teleporter(new Vector3(3, 1, 10), null, level.blockEngine));
		Teleporter second = (Teleporter)add(new Teleporter(new Vector3(11, 1, 3), first, level.blockEngine));
		assertSame(second, first.partner);
		// Both must be teleActive before the player steps on; special then sends him to (11.5,
		// 3.5), standing at height 2.
		host.waitFor(() -> first.teleActive && second.teleActive);
		player.position.set(3.5f, 2, 10.5f);
		host.waitFor(() -> player.grounded);
		player.special = true;
		host.waitFor(() -> player.position.x == 11.5f && player.position.z == 3.5f);
		assertEquals(2, player.position.y, 0.05f);
	}
}
