/*
 * Tests level 1's game rules under Robolectric, with no GL thread, by asserting on the level's
 * grids, blocks, player, particles, menu and buttons. The @Before method builds a fresh Level
 * before every test, so edits a test makes to levelData or playArea never reach another test. Many
 * tests drive a block with repeated update calls through settle until it lands, then check what
 * landing wrote into the shared grids. levelData is indexed [x][y][z][slot] and playArea [x][z].
 */
package net.obretec.hanksadventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Random;

import net.obretec.hanksadventure.Blocks.Crate;
import net.obretec.hanksadventure.Blocks.CrateDouble;
import net.obretec.hanksadventure.Blocks.Pot;
import net.obretec.hanksadventure.Blocks.StickyBlock;
import net.obretec.hanksadventure.Blocks.Teleporter;

/**
 * The rules under the jobs, on level 1 (flat 2..12 floor at y 0) loaded without a GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class RulesTest {

	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * One sound manager is shared by the renderer and every block or engine update call in the
	 * tests.
	 */
	private SoundManager sounds = new SoundManager();
	private Level level;

	@Before
	public void loadLevelOne() {
		// The sound manager gets its context and sound id 1 before the renderer takes it and
		// before the Level is built with that renderer.
		sounds.initSounds(context);
		sounds.addSound(1, R.raw.thud);
		SimpleVertexShaderRenderer render = new SimpleVertexShaderRenderer(context);
		render.mSoundManager = sounds;
		// These sizes match the 1280 x 752 screen set by the @Config qualifiers.
		render.mWidth = 1280;
		render.mHeight = 752;
		level = new Level(context, render, 1);
	}

	/**
	 * Stops after 100 updates even if the block never lands, so a stuck block fails its assertions
	 * instead of hanging the test.
	 */
	private void settle(Block block) {
		for (int i = 0; i < 100 && !block.grounded; i++)
			block.update(level, sounds);
	}

	@Test
	public void levelFileFillsGroundBoundsAndBlocks() {
		assertEquals(2, level.xMin);
		assertEquals(12, level.zMax);
		// Slot 0 of 1 marks a solid cell: the floor at y 0 is solid and the cell above it is
		// empty.
		assertEquals(1, level.levelData[2][0][12][0]);
		assertEquals(0, level.levelData[2][1][12][0]);
		// A playArea value of -1 is outside the level and 0 is ground at floor height; x 1 and x
		// 13 sit just past the 2..12 bounds.
		assertEquals(-1, level.playArea[1][5]);
		assertEquals(0, level.playArea[12][12]);
		assertEquals(-1, level.playArea[13][12]);
		assertEquals(2, level.Blocks.size());
		assertSame(level.Blocks, level.player.blocks);
		assertSame(level.levelData, level.player.collisionMap);
		assertEquals(4.5f, level.player.position.x, 0);
		assertEquals(10, level.goalPosition.z, 0);
	}

	@Test
	public void aBlockFallsLandsAndMarksItsCell() {
		Crate crate = new Crate(new Vector3(5, 4, 5), level.blockEngine);
		crate.update(level, sounds);
		// One update drops a falling crate by 0.075, from y 4 to 3.925.
		assertEquals(3.925f, crate.position.y, 0.001f);
		settle(crate);
		assertEquals(1, crate.position.y, 0);
		assertTrue(crate.ready);
		assertEquals(1, level.levelData[5][1][5][0]);
		// Landing marks the cell solid in slot 0 and writes 2 into slot 1 for a crate.
		assertEquals(2, level.levelData[5][1][5][1]);
		assertTrue(crate.resetPlayArea);
		assertEquals(-1, crate.aboveHeight);
		assertFalse(crate.shadow);
	}

	@Test
	public void aboveHeightFollowsWhatIsOverhead() {
		level.levelData[5][5][5][0] = 1;
		Crate crate = new Crate(new Vector3(5, 1, 5), level.blockEngine);
		settle(crate);
		// With the roof at y 5 over a crate at y 1, aboveHeight is 5 - 1 = 4; a block at y 2 makes
		// it 2 - 1 = 1.
		assertEquals(4, crate.aboveHeight);
		assertTrue(crate.shadow);

		// something set on top is noticed, and taking it away clears it again
		level.levelData[5][2][5][0] = 1;
		crate.update(level, sounds);
		assertTrue(crate.covered);
		assertEquals(1, crate.aboveHeight);
		level.levelData[5][2][5][0] = 0;
		crate.update(level, sounds);
		assertFalse(crate.covered);
		assertEquals(4, crate.aboveHeight);

		level.levelData[5][5][5][0] = 0;
		// Reset lifts the block off the ground and clears its overhead state, so it must settle
		// again.
		crate.reset(level.levelData);
		assertFalse(crate.grounded);
		assertEquals(-1, crate.aboveHeight);
		assertFalse(crate.shadow);
	}

	@Test
	public void putDownPositionIsInvalidOffTheLevelOrUnderARoof() {
		// Level 1's first block is expected to be a Crate; otherwise the null leads to an
		// exception on the next crate call.
		Crate crate = level.Blocks.get(0) instanceof Crate ? (Crate)level.Blocks.get(0) : null;
		Player player = level.player;
		player.position.set(6.5f, 1, 6.5f);
		// The player at cell 6 faces +x, so the crate would go down in cell 7 at y 1.
		player.direction.set(7.5f, 1, 6.5f);
		crate.putDownPosition(level, player);
		assertEquals(7, crate.groundPosition.x, 0);
		assertEquals(1, crate.groundPosition.y, 0);

		level.levelData[7][2][6][0] = 1;
		crate.putDownPosition(level, player);
		// A groundPosition x of -999 marks a put-down that is refused, here because of the roof at
		// y 2 in the target cell.
		assertEquals(-999, crate.groundPosition.x, 0);

		player.position.set(12.5f, 1, 6.5f);
		player.direction.set(13.5f, 1, 6.5f);
		crate.putDownPosition(level, player);
		assertEquals(-999, crate.groundPosition.x, 0);
	}

	@Test
	public void getBlockFindsBothCellsOfADoubleCrate() {
		BlockEngine engine = level.blockEngine;
		CrateDouble tall = new CrateDouble(new Vector3(8, 1, 8), engine);
		engine.allBlocks.add(tall);
		// The bottom cell reports sizeTouching 2 and the top cell 1, and isBlock is false for the
		// top cell though getBlock finds it.
		assertSame(tall, engine.getBlock(8, 1, 8));
		assertEquals(2, tall.sizeTouching);
		assertSame(tall, engine.getBlock(8, 2, 8));
		assertEquals(1, tall.sizeTouching);
		assertNull(engine.getBlock(8, 3, 8));
		assertFalse(engine.isBlock(8, 2, 8));

		settle(tall);
		// After landing, the top half's cell is marked solid with 13 in slot 1.
		assertEquals(13, level.levelData[8][2][8][1]);
		assertEquals(1, level.levelData[8][2][8][0]);
		// its own top half is not something overhead
		assertFalse(tall.shadow);
		assertEquals(-1, tall.aboveHeight);
	}

	@Test
	public void removingABlockRebuildsTheOthersAndTheMarkerLeaves() {
		BlockEngine engine = level.blockEngine;
		for (Block block : level.Blocks)
			settle(block);
		Block gone = level.Blocks.get(0), kept = level.Blocks.get(1);
		// Adds 100 to playArea[7][7] so the test can see the second engine update bring that cell
		// back to 0.
		level.playArea[7][7] += 100;
		engine.removeBlock = gone;
		engine.update(level.player);
		assertFalse(level.Blocks.contains(gone));
		assertFalse(kept.grounded);
		assertEquals(0, level.levelData[(int)kept.position.x][1][(int)kept.position.z][0]);
		settle(kept);
		engine.update(level.player);
		assertEquals(0, level.playArea[7][7]);
	}

	@Test
	public void aLongPushAtTheMapEdgeIsRefused() {
		Player player = level.player;
		// floor and play area reach both edges of the map on row z 5
		for (int x : new int[] {0, 1, 30, 31}) {
			level.levelData[x][0][5][0] = 1;
			level.playArea[x][5] = 0;
		}
		// crate in the first column pushed toward -x, crate in the last column pushed toward +x
		for (int[] push : new int[][] {{0, 1, 100}, {31, 30, -100}}) {
			Crate crate = new Crate(new Vector3(push[0], 1, 5), level.blockEngine);
			level.blockEngine.allBlocks.add(crate);
			settle(crate);
			player.position.set(push[1] + 0.5f, 1, 5.5f);
			for (int i = 0; i < 100; i++) {
				// Grounded is forced before every move call, so each of the 100 moves counts as a
				// push from the ground.
				player.grounded = true;
				player.move(new Vector2(push[2], 0), sounds, new Vector2(push[2], 0), 0, level.blockEngine);
			}
			// The push builds up past 50, yet the crate neither slides nor leaves its edge column.
			assertTrue(player.pushingTimer > 50);
			assertEquals(-1, crate.sliding);
			assertEquals(push[0], crate.position.x, 0);
		}
	}

	@Test
	public void blocksDrawFromWholeTilesAndTheirGhostRebinds() {
		GraphicsData gd = new GraphicsData(context);
		// Eight buffer names are enough for these draws to bind without a real GL context.
		gd.buffers = new int[8];
		float[] view = new float[16];
		android.opengl.Matrix.setIdentityM(view, 0);
		// the sticky block and the pot plant's second quad each sample one tile of a 4 x 4 sheet
		new StickyBlock(new Vector3(5, 1, 5), level.blockEngine).draw(gd.perspective, gd.modelview, view, gd);
		// Element 12 is the texture offset along u; a multiple of 0.25 means the draw starts on a
		// whole tile of the 4 x 4 sheet.
		assertEquals(0, gd.mMVPTextureMatrix[12] % 0.25f, 0);
		new Pot(new Vector3(6, 1, 6), level.blockEngine).draw(gd.perspective, gd.modelview, view, gd);
		// A 0.25 scale with offsets 0.5 and 0.25 picks the tile in column 2, row 1.
		assertEquals(0.25f, gd.mMVPTextureMatrix[0], 0);
		assertEquals(0.5f, gd.mMVPTextureMatrix[12], 0);
		assertEquals(0.25f, gd.mMVPTextureMatrix[13], 0);
		// a teleporter draws from another buffer than its ghost, so the ghost binds its own
		Teleporter teleporter = new Teleporter(new Vector3(7, 1, 7), null, level.blockEngine);
		teleporter.draw(gd.perspective, gd.modelview, view, gd);
		assertFalse(gd.mLastId == teleporter.type);
	}

	@Test
	public void menuFillsAScreenTallerThanItsLayout() {
		Menu menu = new Menu(null, 960, 1280, context, null, false);
		// a 4:3 screen shows more of the layout's height, and touches map through the same scale
		assertTrue(menu.scaledHeight > 1);
		// Both menu scale values are asserted equal within 0.0001.
		assertEquals(menu.scaledHeightInverse, menu.scaledHeight, 0.0001f);
	}

	@Test
	public void buttonEdgesMiss() {
		Button round = new Button(new Vector2(100, 100), 10, 0, 0, 1280);
		// A size of 192 gives a radius of 96, so a touch 95.9 from the centre hits and 96 misses.
		assertEquals(192, round.getSize());
		assertTrue(round.isTouched(new Vector2(195.9f, 100)));
		assertFalse(round.isTouched(new Vector2(196, 100)));

		Button word = new Button(new Vector2(100, 100), 10, 3, 0, 1280);
		word.circle = false;
		word.text = "Menu";
		// The text button hits up to x 195 and y 123 from its corner at 100, 100, and an empty
		// text makes it untouchable.
		assertTrue(word.isTouched(new Vector2(195, 123)));
		assertFalse(word.isTouched(new Vector2(196, 100)));
		assertFalse(word.isTouched(new Vector2(100, 124)));
		word.text = "";
		assertFalse(word.isTouched(new Vector2(100, 100)));

		round.visible = false;
		assertFalse(round.isTouched(new Vector2(100, 100)));
		// A hidden button reports its location as -9999 and takes no touches.
		assertEquals(-9999, round.getLocation().x, 0);
	}

	@Test
	public void buttonEngineReadsTheSavedLayoutOnlyOnceSaved() {
		context.getSharedPreferences("buttonData", 0).edit().putFloat("0x", 300).commit();
		ButtonEngine fresh = new ButtonEngine(752, 1280, context);
		// The saved 300 is ignored until isReady is true, so the default 1040 is used.
		assertEquals(1040, fresh.jumpButton.getLocation().x, 0);

		context.getSharedPreferences("buttonData", 0).edit().putBoolean("isReady", true).commit();
		ButtonEngine saved = new ButtonEngine(752, 1280, context);
		assertEquals(300, saved.jumpButton.getLocation().x, 0);
		// a key never written falls back to -1 and the modifier to 40
		assertEquals(-1, saved.grabButton.getLocation().x, 0);
		assertEquals(40, saved.grabButton.sizeModifier);
		assertEquals(48, saved.grabButton.getSize());

		saved.grabButton.increaseSize();
		// Growing the button from modifier 40 wraps it round to 10.
		assertEquals(10, saved.grabButton.sizeModifier);
	}

	@Test
	public void particlesAgeFadeAndDie() {
		// A fixed seed makes the particle's random start the same on every run.
		Particle particle = new Particle(new Random(1));
		particle.opacity = 0.2f;
		particle.opacityGoal = 1;
		particle.TTL = 102;
		particle.update();
		// One update moves opacity from 0.2 to 0.208 toward its goal and lowers TTL by 1.
		assertEquals(0.208f, particle.opacity, 0.0001f);
		assertEquals(101, particle.TTL);
		particle.TTL = 50;
		float before = particle.opacity;
		particle.update();
		// At TTL 50 the opacity is scaled by 1.01 per update instead.
		assertEquals(before * 1.01f, particle.opacity, 0.0001f);

		// spawned heights run from 5 below the player up, and those at -1 or lower are dropped
		ParticleEngine engine = level.mPe;
		Vector3 high = new Vector3(5, 10, 5);
		int count = engine.particles.size();
		engine.fps = 30;
		engine.particleDelayTimer = 100;
		engine.update(high, 2, 12, 2, 12, 0);
		// At 30 fps nothing spawns, while at 60 fps exactly one particle is added.
		assertEquals(count, engine.particles.size());

		engine.fps = 60;
		engine.update(high, 2, 12, 2, 12, 0);
		assertEquals(count + 1, engine.particles.size());
		Particle spawned = (Particle)engine.particles.get(count);
		assertFalse(spawned.position.x < 12 && spawned.position.x > 2 && spawned.position.z < 15 && spawned.position.z > -1);

		spawned.TTL = 0;
		engine.update(high, 2, 12, 2, 12, 0);
		// A particle whose TTL reaches 0 is removed on the next engine update.
		assertFalse(engine.particles.contains(spawned));

		engine.win(new Vector3(5, 1, 5), 0);
		assertTrue(engine.won);
		assertTrue(engine.particles.size() >= 40);
	}

	@Test
	public void playerCollidesWithWallsFloorsAndTheLevelEdge() {
		Player player = level.player;
		// y 1.1 clears the floor, y 0.5 is inside it, x 1.5 is outside the play area and x -0.5 is
		// off the array.
		assertTrue(player.notColliding(5.5f, 1.1f, 5.5f, level));
		assertFalse(player.notColliding(5.5f, 0.5f, 5.5f, level));
		assertFalse(player.notColliding(1.5f, 1.1f, 5.5f, level));
		assertFalse(player.notColliding(-0.5f, 1.1f, 5.5f, level));
		// Raising that cell's ground to 3 makes y 1.1 collide while y 3.1 stays clear.
		level.playArea[5][5] = 3;
		assertFalse(player.notColliding(5.5f, 1.1f, 5.5f, level));
		assertTrue(player.notColliding(5.5f, 3.1f, 5.5f, level));
	}

	@Test
	public void superBlockKeepsCollisionInsideTheLevelBox() {
		// The activity is only constructed, with no lifecycle calls, since notColliding needs just
		// the level passed to it.
		SuperBlock game = org.robolectric.Robolectric.buildActivity(SuperBlock.class).get();
		level.levelData[5][4][5][0] = 1;
		assertTrue(game.notColliding(6, 1, 5, level));
		assertFalse(game.notColliding(5, 0, 5, level));
		// x 13 is just past the level's bounds and x 40 is past the array's.
		assertFalse(game.notColliding(13, 1, 5, level));
		assertFalse(game.notColliding(40, 1, 5, level));
	}
}
