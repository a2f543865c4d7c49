package net.obretec.hanksadventure;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs on the GL thread. Holds the graphics data, the main menu, the loaded level or tutorial and
 * the fade, and carries out the start requests that the touch thread leaves in start.
 */
public class SimpleVertexShaderRenderer implements GLSurfaceView.Renderer {

	public Context mContext;
	public GraphicsData mGd;
	public SoundManager mSoundManager;
	public ButtonEngine mBe;
	public Menu menu;
	public Level level;
	public Tutorial tutorial;
	public ArrayList<String> fileNames;

	// 0 main menu, 1 level, 2 tutorial
	public int gameMode = 0;
	public boolean mute = false;

	// -1 none, 1 fading to black, 2 fading back; the touch thread spins on these two
	public volatile int blackOutMode = -1;
	public volatile float blackOut = 0;

	// "level" or "tutorial", carried out on the next frame; null when nothing is asked
	public volatile String start = null;
	public int levelNumber = 1;

	// only used by the old file menu
	public int levelPage = 0;
	public boolean editing = false;
	public int freeSlot = 0;

	public int mWidth = 0;
	public int mHeight = 0;

	public SimpleVertexShaderRenderer(Context context) {
		mContext = context;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// onSurfaceCreated runs again whenever the GL context is made anew, so buffers and
		// textures are rebuilt here.
		mGd = new GraphicsData(mContext);
		mGd.buffers = new int[8];
		// Eight buffer names. buffers[1] to [3] serve the terrain, the air conditioner and the
		// crates.
		GLES20.glGenBuffers(8, mGd.buffers, 0);
		mGd.setUpVBOS();

		// A surface made anew after a pause: everything that draws takes the new data.
		if (menu != null)
			menu.mGd = mGd;
		if (level != null)
			level.blockEngine.mGd = mGd;
		if (tutorial != null)
			tutorial.blockEngine.mGd = mGd;
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		mWidth = width;
		mHeight = height;
		// Menu is made once, from the first size. Later size changes only update mWidth and
		// mHeight.
		if (menu == null)
			menu = new Menu(mGd, height, width, mContext, mBe, mute);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		// Levels are built here so that their GL uploads run on this thread.
		if (start != null) {
			if (start.equals("level")) {
				level = new Level(mContext, this, levelNumber);
				gameMode = 1;
			} else if (start.equals("tutorial")) {
				tutorial = new Tutorial(mContext, this);
				gameMode = 2;
			}
			// Cleared before the fade so each request runs once. The new mode is then revealed
			// from full black.
			start = null;
			blackOut = 1;
			blackOutMode = 2;
		}

		if (gameMode == 0) {
			// Texture sets are swapped only when the mode changes.
			if (!mGd.graphicsMode.equals("menu"))
				mGd.setUpMenuTextures(mContext);
			if (menu.slidingPage != mGd.currentMenuPage) {
				mGd.currentMenuPage = menu.slidingPage;
				mGd.loadMenuPage(mContext);
			}
			menu.Draw();
		} else {
			if (!mGd.graphicsMode.equals("game"))
				mGd.setUpGameTextures(mContext);
			if (gameMode == 1)
				level.draw();
			else
				tutorial.draw();
		}

		if (blackOutMode == 1) {
			// At 0.05 a frame, the screen takes 20 frames to reach full black.
			blackOut = Math.min(1f, blackOut + 0.05f);
		} else if (blackOutMode == 2) {
			blackOut -= 0.05f;
			if (blackOut <= 0) {
				blackOut = 0;
				blackOutMode = -1;
			}
		}
		// Drawn after everything else so it covers the whole frame.
		if (blackOut > 0)
			drawBlackOut();
	}

	/**
	 * Covers the screen with black at blackOut: the sprite shader's alpha is an amount of fade.
	 */
	private void drawBlackOut() {
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUseProgram(mGd.mProgramObjectSprite);
		GLES20.glVertexAttribPointer(mGd.mSpritePositionLoc, 3, GLES20.GL_FLOAT, false, 0, mGd.mSprite.getVertices());
		GLES20.glEnableVertexAttribArray(mGd.mSpritePositionLoc);
		GLES20.glVertexAttribPointer(mGd.mSpriteTextureLoc, 2, GLES20.GL_FLOAT, false, 0, mGd.mSprite.getTexCoords());
		GLES20.glEnableVertexAttribArray(mGd.mSpriteTextureLoc);
		GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);

		mGd.perspective.matrixLoadIdentity();
		// The view spans x 0..1 and y -1..0, the span the sprite quad covers, so one draw fills
		// the screen.
		mGd.perspective.ortho(0, 1, -1, 0, -1, 1);
		mGd.modelview.matrixLoadIdentity();
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.modelview.get(), 0);
		GLES20.glUniformMatrix4fv(mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		GLES20.glUniform1f(mGd.mBlackLoc, 1);
		// A blackOut of 0.3 passes 0.7.
		GLES20.glUniform1f(mGd.mAlphaLoc, 1 - blackOut);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices());
		// Both are set back to 0 so later sprite draws are unfaded.
		GLES20.glUniform1f(mGd.mBlackLoc, 0);
		GLES20.glUniform1f(mGd.mAlphaLoc, 0);
	}
}
