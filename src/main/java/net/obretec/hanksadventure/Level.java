/*
 * Reads one level from a text file in which each line is a keyword (bounds, start, goal, ground or
 * block) followed by integers, filling levelData, the shared block list and the start and goal
 * positions. The constructor then derives playArea and levelCenter from the bounds and hands the
 * player references to this level's arrays, so player and level work on the same data. Each game
 * tick update eases the camera, recomputes the held block's landing ghost and checks the goal;
 * reaching it saves progress and starts the slide to menu page 2. draw renders the world back to
 * the overlay and advances the menu transition, and getButtonPress hit-tests touches against the
 * same button layout drawMenuPage uses.
 */
package net.obretec.hanksadventure;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.openglesbook.common.ESShapes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import net.obretec.hanksadventure.Blocks.AirConditioner;
import net.obretec.hanksadventure.Blocks.Cloud;
import net.obretec.hanksadventure.Blocks.Crate;
import net.obretec.hanksadventure.Blocks.CrateDouble;
import net.obretec.hanksadventure.Blocks.IronBlock;
import net.obretec.hanksadventure.Blocks.Ladder;
import net.obretec.hanksadventure.Blocks.Pot;
import net.obretec.hanksadventure.Blocks.SlidingBlock;
import net.obretec.hanksadventure.Blocks.StickyBlock;
import net.obretec.hanksadventure.Blocks.Teleporter;

/**
 * One playable level, read from assets/levels. The game loop calls update, the GL thread draw.
 * levelData, playArea and the block list are shared with the player and the block engine.
 */
public class Level {

	// labels of the in-level menu pages: 1 is opened by the menu button, 2 by the goal
	private static final String[][] pages = {{}, {"Main Menu", "Reset", "Close"}, {"Main Menu", "Next Level"}};

	protected SimpleVertexShaderRenderer renderer;

	public Player player;
	public BlockEngine blockEngine;
	public List<Block> Blocks;
	public ParticleEngine mPe;
	/**
	 * Indexed [x][y][z][layer]; "ground" sets both layers to 1. Every axis is 32 cells, so any
	 * file coordinate outside 0..31 throws ArrayIndexOutOfBoundsException while loading.
	 */
	public int[][][][] levelData = new int[32][32][32][2];
	/**
	 * Indexed [x][z]: -1 outside the x/z bounds, 0 inside, filled once the file has been read.
	 */
	public int[][] playArea = new int[32][32];
	public int xMin, yMin, zMin, xMax, yMax, zMax;
	public Vector3 levelCenter = new Vector3();
	public Vector3 goalPosition = new Vector3();

	// camera: changeAngle counts quarter turns, angle eases toward angleGoal in degrees
	public float angle = 0;
	public float angleGoal = 0;
	public int changeAngle = 0;

	// in-level menu
	public boolean menu = false;
	/**
	 * menuTransition is -1 when idle and 1 once finish starts a slide. currentPage and nextPage
	 * index pages, with -1 meaning none; currentButton is 1-based, with -1 meaning none.
	 */
	public int menuTransition = -1;
	public int menuTransitionTimer = 0;
	public int currentPage = -1;
	public int nextPage = -1;
	public int currentButton = -1;
	private Vector2 point = new Vector2();

	public int levelNumber;
	public int levelCount;
	public boolean editing = false;
	public boolean editor = false;
	public boolean refreshLevel = true;
	public boolean refreshBuffers = false;

	public float fps2 = 0;
	public int fpsCount2 = 0;
	public float fpsTotal2 = 0;
	/**
	 * Shadow widths, divided by 64 before drawPlayer passes them to the player shader.
	 */
	public int shadowLeft = 0;
	public int shadowRight = 0;

	private ESShapes terrain = new ESShapes();
	private float[] viewMatrix = new float[16];
	private float goalSpin = 0;

	public Level(Context context, SimpleVertexShaderRenderer renderer, int levelNumber) {
		// Level 3, for example, reads "levels/level3.txt".
		this(context, renderer, levelNumber, "levels/level" + levelNumber + ".txt");
	}

	protected Level(Context context, SimpleVertexShaderRenderer renderer, int levelNumber, String file) {
		this.renderer = renderer;
		this.levelNumber = levelNumber;
		editor = renderer.editing;
		blockEngine = new BlockEngine(context, renderer.mGd);
		// Blocks is the engine's own list, so blocks added while loading are the ones blockEngine
		// updates and draws.
		Blocks = blockEngine.allBlocks;
		mPe = new ParticleEngine(renderer.mHeight, renderer.mWidth);
		player = new Player(renderer.mSoundManager, renderer.mWidth);

		Teleporter unpaired = null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));
			String line;
			while ((line = br.readLine()) != null) {
				// The first word is the keyword and every later word must be an integer. A
				// non-numeric word throws NumberFormatException, which the IOException handler
				// does not catch, and a blank line matches no keyword.
				String[] words = line.trim().split("\\s+");
				int[] v = new int[words.length - 1];
				for (int i = 0; i < v.length; i++)
					v[i] = Integer.parseInt(words[i + 1]);
				// Six values in the order xMin yMin zMin xMax yMax zMax, all inclusive.
				if (words[0].equals("bounds")) {
					xMin = v[0]; yMin = v[1]; zMin = v[2];
					xMax = v[3]; yMax = v[4]; zMax = v[5];
				} else if (words[0].equals("start")) {
					// Centres the player in the cell in x and z: "start 4 1 7" gives (4.5, 1,
					// 7.5).
					player.position.set(v[0] + 0.5f, v[1], v[2] + 0.5f);
				} else if (words[0].equals("goal")) {
					goalPosition.set(v[0], v[1], v[2]);
				} else if (words[0].equals("ground")) {
					// Fills an inclusive box; "ground 0 0 0 3 0 3" makes 4 x 1 x 4 = 16 solid
					// cells.
					for (int x = v[0]; x <= v[3]; x++)
						for (int y = v[1]; y <= v[4]; y++)
							for (int z = v[2]; z <= v[5]; z++) {
								levelData[x][y][z][0] = 1;
								levelData[x][y][z][1] = 1;
							}
				} else if (words[0].equals("block")) {
					// Block lines are "block type x y z", so v[0] is the type and v[1..3] the
					// cell.
					Vector3 p = new Vector3(v[1], v[2], v[3]);
					if (v[0] == 7) {
						// teleporters pair in file order
						Teleporter t = new Teleporter(p, unpaired, blockEngine);
						// The first teleporter is made with a null partner and becomes the
						// unpaired one. The second is made with the first and clears it, and a
						// third starts a new pair.
						unpaired = (unpaired == null) ? t : null;
						Blocks.add(t);
					} else {
						Blocks.add(newBlock(v[0], p));
					}
				}
			}
			br.close();
		} catch (IOException e) {
			// A missing or unreadable file aborts construction with an unchecked exception.
			throw new RuntimeException("cannot read " + file, e);
		}

		for (int x = 0; x < playArea.length; x++)
			for (int z = 0; z < playArea[0].length; z++)
				playArea[x][z] = (x < xMin || x > xMax || z < zMin || z > zMax) ? -1 : 0;
		// The division is by 2f, so bounds 0..9 give a centre of 4.5, not 4.
		levelCenter.set((xMin + xMax) / 2f, (yMin + yMax) / 2f, (zMin + zMax) / 2f);

		// Wiring comes after loading so that the player sees the filled levelData and the complete
		// block list.
		player.level = this;
		player.setCollision(levelData);
		player.playArea = playArea;
		player.blocks = Blocks;
		levelCount = countFinished(context);
	}

	private Block newBlock(int type, Vector3 p) {
		// Types 7 and below other than 3 and 5, and any unknown type, become a plain Crate; type 7
		// never reaches here, because the caller handles it first.
		switch (type) {
		case 3: return new Pot(p, blockEngine);
		case 5: return new AirConditioner(p, blockEngine);
		case 9: return new Ladder(p, blockEngine);
		case 10: return new Cloud(p, blockEngine);
		case 11: return new IronBlock(p, blockEngine);
		case 12: return new StickyBlock(p, blockEngine);
		case 13: return new CrateDouble(p, blockEngine);
		case 14: return new SlidingBlock(p, blockEngine);
		default: return new Crate(p, blockEngine);
		}
	}

	/**
	 * The number of levels saved as finished, as Menu counts them.
	 */
	private static int countFinished(Context context) {
		SharedPreferences saveData = context.getSharedPreferences("levelData", Context.MODE_PRIVATE);
		int count = 0;
		// Counts the keys levelFinished0 through levelFinished47, the same keys finish writes.
		for (int i = 0; i < 48; i++)
			if (saveData.getBoolean("levelFinished" + i, false))
				count++;
		return count;
	}

	/**
	 * One game loop tick: camera easing, particle rate, the held block's ghost and the goal.
	 */
	public void update(Context context, SoundManager mSoundManager) {
		// Moves 15% of the remaining gap each tick and snaps once within 0.01 so it settles. From
		// 0 toward 90 it goes 13.5, then 24.975, and so on.
		if (Math.abs(angleGoal - angle) < 0.01f)
			angle = angleGoal;
		else
			angle += (angleGoal - angle) * 0.15f;

		mPe.fps = (int)fps2;

		// Recomputed every tick because the ghost drawing reads groundPosition, and the player or
		// camera may have moved.
		if (player.blockHeld != null)
			player.blockHeld.putDownPosition(this, player);

		// Compares truncated cell coordinates while standing on ground. The finished check makes
		// this fire once per level.
		if (!player.finished && player.grounded && (int)player.position.x == (int)goalPosition.x
				&& (int)player.position.y == (int)goalPosition.y && (int)player.position.z == (int)goalPosition.z) {
			player.finished = true;
			player.frozen = true;
			// Locks the particle list as drawParticles does, so the GL thread never draws a list
			// being changed.
			synchronized (mPe.particles) {
				mPe.win(player.position, changeAngle);
			}
			mSoundManager.playSound(3);
			finish(context);
		}
	}

	/**
	 * Saves the level as finished and opens page 2 of the in-level menu.
	 */
	protected void finish(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("levelData", Context.MODE_PRIVATE).edit();
		// Levels are numbered from 1 but keys from 0: level 1 is stored as levelFinished0.
		editor.putBoolean("levelFinished" + (levelNumber - 1), true);
		// commit writes synchronously, so the following countFinished already sees the new key.
		editor.commit();
		levelCount = countFinished(context);

		menu = true;
		// With no current page only page 2 slides in; at 4 per frame the timer of 100 runs out
		// after 25 frames.
		currentPage = -1;
		nextPage = 2;
		menuTransition = 1;
		menuTransitionTimer = 100;
	}

	/**
	 * Maps the touch into the 1280 x 752 layout as Menu does and sets currentButton to the button
	 * under it on the current page, or -1.
	 */
	public void getButtonPress(MotionEvent event) {
		Menu m = renderer.menu;
		// Maps the touch from pixels to layout units, subtracting half of the overflow when the
		// screen's aspect differs from the layout's. With both inverse scales at 1 the overflow is
		// 0 and x is simply fraction of width times targetWidth.
		point.set(event.getX() / renderer.mWidth * m.scaledWidthInverse * Menu.targetWidth - ((Menu.targetWidth * m.scaledWidthInverse) - Menu.targetWidth) / 2,
				Menu.targetHeight * (event.getY() / renderer.mHeight * m.scaledHeightInverse) - ((Menu.targetHeight * m.scaledHeightInverse) - Menu.targetHeight) / 2);
		currentButton = -1;
		// Covers both -1 (no menu page) and page 0, whose label list is empty.
		if (currentPage < 1)
			return;
		int count = pages[currentPage].length;
		for (int i = 0; i < count; i++) {
			float y = buttonY(i, count);
			// The box passed is 300..965 and 75 either side of the button centre from buttonY.
			// Buttons are 150 apart, so at most edge touches can match two, and the later one
			// wins.
			if (m.insideSquare(point, 300, 965, y - 75, y + 75))
				currentButton = i + 1;
		}
	}

	// centre of a menu button in the layout's downward y
	private float buttonY(int i, int count) {
		// With count 3 and a height of 752, the centres are 226, 376 and 526, spaced 150 apart
		// around the middle.
		return Menu.targetHeight / 2 + (i - (count - 1) / 2f) * 150;
	}

	/**
	 * Draws the terrain, blocks, goal, player, particles, controls and the in-level menu.
	 */
	public void draw() {
		GraphicsData gd = renderer.mGd;
		// refreshLevel starts true, so the first draw builds the terrain mesh. Other code can set
		// either flag to rebuild it after levelData changes.
		if (refreshLevel || refreshBuffers) {
			terrain.genLevel(1, levelData);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gd.buffers[1]);
			// capacity counts floats, so times 4 gives the size in bytes.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, terrain.mBuffer.capacity() * 4, terrain.mBuffer, GLES20.GL_STATIC_DRAW);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			refreshLevel = false;
			refreshBuffers = false;
		}

		// The view looks down at the player, or at the panned point, from the side given by
		// angle: 0 looks toward -z, 90 toward -x.
		float aspect = renderer.mWidth / (float)renderer.mHeight;
		gd.perspective.matrixLoadIdentity();
		// Orthographic: 12 world units tall, with the width scaled by the aspect ratio.
		gd.perspective.ortho(-6 * aspect, 6 * aspect, -6, 6, -100, 100);
		float tx = player.position.x, ty = player.position.y + 0.5f, tz = player.position.z;
		if (player.panning) {
			tx = levelCenter.x;
			ty = levelCenter.y + player.panCamera.y;
			tz = levelCenter.z;
			// Horizontal pan runs along x for quarter turns 0 and 2 and along z otherwise,
			// following which world axis lies across the screen.
			if (changeAngle == 0 || changeAngle == 2)
				tx += player.panCamera.x;
			else
				tz += player.panCamera.x;
		}
		double rad = Math.toRadians(angle);
		// The eye sits 20 units out horizontally and 12 up from the target, so the view keeps the
		// same tilt at every angle.
		Matrix.setLookAtM(viewMatrix, 0, tx + 20 * (float)Math.sin(rad), ty + 12, tz + 20 * (float)Math.cos(rad), tx, ty, tz, 0, 1, 0);

		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_BLEND);

		// terrain
		GLES20.glUseProgram(gd.mBlockProgram);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gd.buffers[1]);
		// Same interleaved layout as the blocks: 32-byte stride, with normal at byte 12 and
		// texcoord at byte 24.
		GLES20.glVertexAttribPointer(gd.mBlockPositionLoc, 3, GLES20.GL_FLOAT, false, 32, 0);
		GLES20.glEnableVertexAttribArray(gd.mBlockPositionLoc);
		GLES20.glVertexAttribPointer(gd.mBlockNormalLoc, 3, GLES20.GL_FLOAT, false, 32, 12);
		GLES20.glEnableVertexAttribArray(gd.mBlockNormalLoc);
		GLES20.glVertexAttribPointer(gd.mBlockTexCoordLoc, 2, GLES20.GL_FLOAT, false, 32, 24);
		GLES20.glEnableVertexAttribArray(gd.mBlockTexCoordLoc);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glUniform1i(gd.mBlockTexSamplerLoc, 2);
		GLES20.glUniform1i(gd.mBlockTexSamplerLoc2, 1);
		GLES20.glUniform3f(gd.mBlockLightLoc, 0, 1, -1);
		GLES20.glUniform1i(gd.mBlockShadedLoc, 0);
		GLES20.glUniform4f(gd.mBlockColorLoc, 0, 0, 0, 0);
		// Terrain vertices are already in world cells, so model and texture matrices stay
		// identity.
		gd.modelview.matrixLoadIdentity();
		Matrix.setIdentityM(gd.mMVPTextureMatrix, 0);
		setMatrices(gd, gd.mBlockMVPLoc, gd.mBlockMVPTextureLoc, viewMatrix);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, terrain.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, terrain.getIndices());

		// Drawn after the terrain with the depth test already on. Blocks rebind their own state,
		// as the terrain left mLastId untouched.
		blockEngine.draw(gd.perspective, gd.modelview, viewMatrix);

		// goal ring, turning slowly
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUseProgram(gd.mSpriteProgram2);
		GLES20.glVertexAttribPointer(gd.mSpritePositionLoc2, 3, GLES20.GL_FLOAT, false, 0, gd.mRing.getVertices());
		GLES20.glEnableVertexAttribArray(gd.mSpritePositionLoc2);
		GLES20.glVertexAttribPointer(gd.mSpriteTexCoordLoc2, 2, GLES20.GL_FLOAT, false, 0, gd.mRing.getTexCoords());
		GLES20.glEnableVertexAttribArray(gd.mSpriteTexCoordLoc2);
		GLES20.glUniform1i(gd.mSpriteTexSamplerLoc2, 6);
		GLES20.glUniform4f(gd.mSpriteColorLoc2, 0, 0, 0, 0);
		// Advances per drawn frame, not per tick, so the spin speed follows the frame rate.
		goalSpin += 1;
		gd.modelview.matrixLoadIdentity();
		// Translating to the cell centre, rotating, then shifting back half a cell spins the ring
		// about its own middle.
		gd.modelview.translate(goalPosition.x + 0.5f, goalPosition.y + 0.05f, goalPosition.z + 0.5f);
		gd.modelview.rotate(goalSpin, 0, 1, 0);
		gd.modelview.translate(-0.5f, 0, -0.5f);
		Matrix.setIdentityM(gd.mMVPTextureMatrix, 0);
		Matrix.scaleM(gd.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1);
		// Cell (3, 1) of the sprite sheet's 4 x 4 grid.
		Matrix.translateM(gd.mMVPTextureMatrix, 0, 3, 1, 0);
		setMatrices(gd, gd.mSpriteMVPLoc2, gd.mSpriteMVPTextureLoc2, viewMatrix);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, gd.mRing.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, gd.mRing.getIndices());

		drawPlayer(gd);
		drawParticles(gd);

		// controls and menu are flat on the screen, drawn with the sprite program and quad that
		// drawParticles left bound
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// A fresh zeroed array that drawControls fills with the screen view drawStick uses next.
		float[] screenView = new float[16];
		if (!menu) {
			renderer.menu.drawControls(screenView);
			drawStick(gd, screenView);
		} else {
			drawMenu(gd);
		}
	}

	private void setMatrices(GraphicsData gd, int mvpLoc, int textureLoc, float[] view) {
		Matrix.multiplyMM(gd.mMVPMatrix, 0, view, 0, gd.modelview.get(), 0);
		Matrix.multiplyMM(gd.mMVPMatrix, 0, gd.perspective.get(), 0, gd.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpLoc, 1, false, gd.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(textureLoc, 1, false, gd.mMVPTextureMatrix, 0);
	}

	/**
	 * The player is a sprite turned toward the camera: column animframeOut of the 8 x 8 sprite
	 * sheet, rows 4 to 6 by animframey, mirrored by facex, with the shadow widths from checkShadows.
	 */
	private void drawPlayer(GraphicsData gd) {
		GLES20.glUseProgram(gd.mProgramObjectPlayer);
		GLES20.glVertexAttribPointer(gd.mPlayerPositionLoc, 3, GLES20.GL_FLOAT, false, 0, gd.mSprite.getVertices());
		GLES20.glEnableVertexAttribArray(gd.mPlayerPositionLoc);
		GLES20.glVertexAttribPointer(gd.mPlayerTextureLoc, 2, GLES20.GL_FLOAT, false, 0, gd.mSprite.getTexCoords());
		GLES20.glEnableVertexAttribArray(gd.mPlayerTextureLoc);
		GLES20.glUniform1i(gd.mPlayerTexSamplerLoc, 6);
		GLES20.glUniform1f(gd.mPlayerShadowLeft, shadowLeft / 64f);
		GLES20.glUniform1f(gd.mPlayerShadowRight, shadowRight / 64f);
		GLES20.glUniform1f(gd.mPlayerShadowStrength, 0.5f);
		GLES20.glUniform1f(gd.mPlayerFrontLoc, 1);
		GLES20.glUniform1f(gd.mPlayerAlphaLoc, player.transparency);

		gd.modelview.matrixLoadIdentity();
		gd.modelview.translate(player.position.x, player.position.y, player.position.z);
		gd.modelview.rotate(angle, 0, 1, 0);
		gd.modelview.translate(-0.5f, 1, 0);
		// Translating 1 before scaling x by -1 mirrors the sprite while keeping it over the same
		// span.
		if (player.facex == 0) {
			gd.modelview.translate(1, 0, 0);
			gd.modelview.scale(-1, 1, 1);
		}
		Matrix.setIdentityM(gd.mMVPTextureMatrix, 0);
		Matrix.scaleM(gd.mMVPTextureMatrix, 0, 0.125f, 0.125f, 1);
		// Scaling by 1/8 selects a cell of the 8 x 8 sheet: column animframeOut, row 4 plus
		// animframey.
		Matrix.translateM(gd.mMVPTextureMatrix, 0, player.animframeOut, 4 + player.animframey, 0);
		setMatrices(gd, gd.mPlayerMVPLoc, gd.mPlayerMVPTextureLoc, viewMatrix);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, gd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, gd.mSprite.getIndices());
	}

	/**
	 * Particles are sorted back to front and drawn as sprites, under the lock the game loop takes
	 * while it updates them.
	 */
	private void drawParticles(GraphicsData gd) {
		GLES20.glUseProgram(gd.mProgramObjectSprite);
		GLES20.glVertexAttribPointer(gd.mSpritePositionLoc, 3, GLES20.GL_FLOAT, false, 0, gd.mSprite.getVertices());
		GLES20.glEnableVertexAttribArray(gd.mSpritePositionLoc);
		GLES20.glVertexAttribPointer(gd.mSpriteTextureLoc, 2, GLES20.GL_FLOAT, false, 0, gd.mSprite.getTexCoords());
		GLES20.glEnableVertexAttribArray(gd.mSpriteTextureLoc);
		GLES20.glUniform1i(gd.mSpriteTexSamplerLoc, 6);
		// Additive blending for particles; the normal alpha blend is restored after the loop.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		synchronized (mPe.particles) {
			mPe.sort();
			for (int i = 0; i < mPe.particles.size(); i++) {
				// Only entries with id 0 are drawn as Particle; every other id is skipped.
				if (mPe.particles.get(i).id != 0)
					continue;
				Particle p = (Particle)mPe.particles.get(i);
				gd.modelview.matrixLoadIdentity();
				gd.modelview.translate(p.position.x, p.position.y, p.position.z);
				gd.modelview.rotate(angle, 0, 1, 0);
				gd.modelview.scale(p.size, p.size, p.size);
				// Rotates by p.rotation about the point (0.5, -0.5) of the scaled quad instead of
				// its corner.
				gd.modelview.translate(0.5f, -0.5f, 0);
				gd.modelview.rotate(p.rotation, 0, 0, 1);
				gd.modelview.translate(-0.5f, 0.5f, 0);
				Matrix.setIdentityM(gd.mMVPTextureMatrix, 0);
				// 1/32 cells of the texture, with p.frame picking the column in row 0.
				Matrix.scaleM(gd.mMVPTextureMatrix, 0, 0.03125f, 0.03125f, 1);
				Matrix.translateM(gd.mMVPTextureMatrix, 0, p.frame, 0, 0);
				setMatrices(gd, gd.mSpriteMVPLoc, gd.mSpriteMVPTextureLoc, viewMatrix);
				GLES20.glUniform1f(gd.mAlphaLoc, p.opacity);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, gd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, gd.mSprite.getIndices());
			}
		}
		// Resets the alpha uniform so the flat overlay sprites drawn later start from 0.
		GLES20.glUniform1f(gd.mAlphaLoc, 0);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * The analog stick: overlay cell (2,0) where the finger went down, the knob, cell (3,0), where
	 * it is shown. The screen view was set up by Menu.drawControls.
	 */
	private void drawStick(GraphicsData gd, float[] screenView) {
		ButtonEngine be = renderer.mBe;
		// A start x of 0 or less means no finger is on the stick, so nothing is drawn.
		if (be.analogStart.x <= 0)
			return;
		GLES20.glUniform1i(gd.mSpriteTexSamplerLoc, 4);
		float size = player.analogSize;
		for (int i = 0; i < 2; i++) {
			Vector2 at = (i == 0) ? be.analogStart : be.analogEndShow;
			// The knob is drawn at half the base's size.
			float s = (i == 0) ? size : size / 2;
			gd.modelview.matrixLoadIdentity();
			// Screen y is negated, because the touch coordinates run downward.
			gd.modelview.translate(at.x - s / 2, -(at.y - s / 2), 0);
			gd.modelview.scale(s, s, 1);
			Matrix.setIdentityM(gd.mMVPTextureMatrix, 0);
			Matrix.scaleM(gd.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1);
			Matrix.translateM(gd.mMVPTextureMatrix, 0, 2 + i, 0, 0);
			setMatrices(gd, gd.mSpriteMVPLoc, gd.mSpriteMVPTextureLoc, screenView);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, gd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, gd.mSprite.getIndices());
		}
	}

	/**
	 * The in-level menu in Menu's 1280 x 752 layout. A transition slides the next page in and the
	 * current one out, the timer falling by 4 a frame; nextPage -1 closes the menu.
	 */
	private void drawMenu(GraphicsData gd) {
		Menu m = renderer.menu;
		float width = Menu.targetWidth * m.scaledWidth;
		gd.perspective.matrixLoadIdentity();
		gd.perspective.ortho((Menu.targetWidth - width) / 2, width + (Menu.targetWidth - width) / 2,
				-(Menu.targetHeight * m.scaledHeight) + ((Menu.targetHeight * m.scaledHeight) - Menu.targetHeight) / 2,
				((Menu.targetHeight * m.scaledHeight) - Menu.targetHeight) / 2, -1, 100);
		if (menuTransition != -1) {
			// The next page's camera sits at -slide, so that page is offset right by slide. At
			// timer 100 it is a full width off-screen while the current page stays in place, and
			// at 0 the current page has left to the left.
			float slide = (menuTransitionTimer / 100f) * width;
			if (nextPage > 0)
				drawMenuPage(gd, nextPage, -slide);
			if (currentPage > 0)
				drawMenuPage(gd, currentPage, width - slide);
			// Falls from 100 to 0 in 25 frames; overshooting below 1 is clamped to 0 before the
			// pages are swapped.
			menuTransitionTimer -= 4;
			if (menuTransitionTimer < 1) {
				menuTransitionTimer = 0;
				menuTransition = -1;
				currentPage = nextPage;
				nextPage = -1;
				// A nextPage of -1 means the menu was closing, so the overlay ends with the slide.
				if (currentPage == -1)
					menu = false;
			}
		} else if (currentPage > 0) {
			drawMenuPage(gd, currentPage, 0);
		}
	}

	private void drawMenuPage(GraphicsData gd, int page, float cameraTransition) {
		float[] view = new float[16];
		// The camera moves along x instead of the quads, so each page slides as a whole.
		Matrix.setLookAtM(view, 0, cameraTransition, 0, 1, cameraTransition, 0, 0, 0, 1, 0);
		GLES20.glUniform1i(gd.mSpriteTexSamplerLoc, 7);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		int count = pages[page].length;
		for (int i = 0; i < count; i++) {
			float y = buttonY(i, count);
			gd.modelview.matrixLoadIdentity();
			gd.modelview.translate(Menu.targetWidth / 2 - 384, -y + 128, 0);
			gd.modelview.scale(768, 256, 1);
			// the same button art as the main menu's, highlighted under the finger
			Matrix.setIdentityM(gd.mMVPTextureMatrix, 0);
			Matrix.scaleM(gd.mMVPTextureMatrix, 0, 3f / 8f, 0.25f, 1);
			// Cells are 3/8 wide and 1/4 tall, and the x offset picks the highlighted art when
			// this button is the one under the finger.
			Matrix.translateM(gd.mMVPTextureMatrix, 0, (currentButton == i + 1) ? 1.666f : 0.333f, 3, 0);
			setMatrices(gd, gd.mSpriteMVPLoc, gd.mSpriteMVPTextureLoc, view);
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, gd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, gd.mSprite.getIndices());
			renderer.menu.drawText(pages[page][i], new Vector2(Menu.targetWidth / 2, -y + 48), 96f, 1, 0, view);
		}
	}
}
