/*
 * Draws the game's three-page menu with OpenGL ES 2.0 and turns touches into button numbers. The
 * constructor reads level-completion flags and the tutorial flag from SharedPreferences. It also
 * works out scale factors that fit a 1280 by 752 design space onto the real screen; updateLevels
 * reloads the same flags later. Each Draw call paints a full-screen backdrop, background
 * particles, decorative art, edge strips and corner icons, then hands off to drawMenu1, drawMenu2
 * or drawMenu3 by currentPage, or draws two pages offset sideways while a page slide runs. Every
 * draw shares the sprite program, the quad geometry and the matrices held in the GraphicsData
 * object, so each quad rebuilds its modelview, texture and MVP matrices before its draw call.
 * getButtonPress maps touches into the same design space and sets currentButton, which the draw
 * methods read to choose highlighted frames.
 */
package net.obretec.hanksadventure;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

/**
 * Pages are numbered 1 to 3. Draw, the transition code and getButtonPress handle only those three
 * values, so any other currentPage draws no page content and ignores touches.
 */
public class Menu {
	/**
	 * Holds the sprite program, uniform and attribute locations, the shared quad, the projection
	 * and modelview stacks and the scratch MVP and texture matrices. Every method here overwrites
	 * those matrices, so nothing may rely on their contents from an earlier draw.
	 */
	public GraphicsData mGd;
	public ParticleEngine mPe;

	Vector3 eyePos = new Vector3(0,0,0);
	Vector3 eyePosGoal = new Vector3(0,0,0);
	
	Vector3 eyeLook = new Vector3(0,0,0);
	Vector3 eyeLookGoal = new Vector3(0,0,0);
	
	/**
	 * Screen size in pixels, set by the constructor. Draw and drawControls build their projections
	 * straight from these values, so the backdrop, strips, icons and controls are laid out in real
	 * pixels rather than design units.
	 */
	public float mHeight = -1;
	public float mWidth = -1;
	
	/**
	 * Only one axis is stretched. The other stays 1, and the stretched one is the screen aspect
	 * divided by the 1280:752 design aspect. The menu pages widen their projection by these
	 * factors, so extra screen space becomes margin around the centred design area.
	 */
	public float scaledHeight = 0;
	public float scaledWidth = 0; 
	/**
	 * Used by getButtonPress to turn touch fractions back into design units across the widened
	 * area.
	 */
	public float scaledHeightInverse = 0;
	public float scaledWidthInverse = 0;
	
	public int targetScale = -1;
	/**
	 * -1 means no page slide; 1 and 2 are the two slide directions handled in Draw. While a slide
	 * runs, both currentPage and nextPage are drawn.
	 */
	public int menuTransition = -1;
	/**
	 * Counts down by 4 on each Draw call during a slide, and the slide ends once it drops below 1.
	 * A start value of 100 therefore lasts 25 frames, and the offsets in Draw assume 100 means the
	 * start of the slide.
	 */
	public int menuTransitionTimer = 0;
	
	/**
	 * Number of the button under the last touch, or -1 for none. On page 1, 1 is Play and 2 is
	 * Configure. On page 2, 1 and 2 are the arrow buttons, 3 to 6 are the top row of level slots
	 * and 7 to 10 the bottom row. On page 3, 1 is the back arrow and 2 is Reset.
	 */
	public int currentButton = 0;
	public int currentPage = 1;
	/**
	 * Page being slid in. It goes back to -1 when the slide finishes and currentPage takes its
	 * value.
	 */
	public int nextPage = -1;
	
	/**
	 * Scratch vector reused by getButtonPress. It holds the last touch after conversion to design
	 * units, with y counted downward from the top edge.
	 */
	public Vector2 point = new Vector2(-1,-1);
	
	/**
	 * Which group of eight levels page 2 shows. Group g covers the levels shown as 8g+1 to 8g+8
	 * and the flag indexes 8g to 8g+7.
	 */
	public int slidingPage = 0;
	/**
	 * -1 idle, 1 slides to the next group and 2 to the previous one. drawMenu2 moves slidingPage
	 * by one only when the timer runs out.
	 */
	public int slidingTransition = -1;
	/**
	 * Counts down by 5 per drawMenu2 call during a group slide, so a start of 100 lasts about 21
	 * frames.
	 */
	public int slidingTransitionTimer = 0;
	
	/**
	 * Chooses which preview level RefreshLevel rebuilds: 1 selects menuLevel1 and buffer 7, 0
	 * selects menuLevel2 and buffer 6. Any other value makes RefreshLevel do nothing.
	 */
	public int currentLevel = -1;
	
	public float levelRotation1 = 0;
	public Vector3 levelPosition1 = new Vector3(0,0,0);
public int xMin1 = 0;
public int xMax1 = 0;
public int zMax1 = 0;
public int zMin1 = 0;
public int yMin1 = 0;
public int yMax1 = 0;
public int[][][][] levelData1;
public Vector3 goalPosition1 = new Vector3(0,0,0);

public float levelRotation2 = 0;
public Vector3 levelPosition2 = new Vector3(0,0,0);
public int xMin2 = 0;
public int xMax2 = 0;
public int zMax2 = 0;
public int zMin2 = 0;
public int yMin2 = 0;
public int yMax2 = 0;
public int[][][][] levelData2;
public Vector3 goalPosition2 = new Vector3(0,0,0);

public Vector2 backgroundTexture1 = new Vector2(0,0);
public Vector2 backgroundTexture2 = new Vector2(0,0);

public float angle = 0;
public float angleGoal = 0;

/**
 * Set to true only as the constructor's last step, after the flags, scale factors and button
 * engine are in place.
 */
public Boolean isReady = false;

/**
 * Draw checks this reference and its particle list for null each frame, so the menu can draw
 * before any particles exist.
 */
public ParticleBackgroundEngine backgroundEngine;
/**
 * Alpha uniform for the level preview pictures on page 2. A group slide forces it back to 1. Once
 * idle and mGd.currentMenuReady is true it drops by 0.05 per frame and is clamped at 0, so a full
 * fade takes 20 frames.
 */
public float iconOpacity = 1;

/**
 * One flag per level: 48 entries, six groups of eight on page 2. levelCount is the number of true
 * entries, and page 2 compares it against its per-group threshold.
 */
public boolean[] levelsCompleted = new boolean[48]; 
public int levelCount = 0;
/**
 * Picks which speaker cell Draw shows in the top-right corner: row 3 when muted, row 2 otherwise.
 */
public boolean muted = false;
public boolean tutorialFinished = false;
	
	/**
	 * Design resolution. All page layouts in drawMenu1 to drawMenu3 and all hit boxes in
	 * getButtonPress use these units, whatever the screen size.
	 */
	public static float targetWidth = 1280; 
	public static float targetHeight = 752;
	
	// glyph widths, indexed by character code minus 32
	public static float numberSize[] = {0.25f, 
		0.2890625f, 
		0.4765625f, 
		0.578125f, 
		0.6015625f, 
		0.8671875f, 
		0.6640625f, 
		0.28125f, 
		0.390625f, 
		0.3828125f, 
		0.4765625f, 
		0.609375f, 
		0.28125f, 
		0.375f, 
		0.28125f, 
		0.4375f,//slash 
		0.6015625f, 
		0.4765625f, 
		0.578125f, 
		0.5859375f, 
		0.6328125f, 
		0.578125f, 
		0.6015625f, 
		0.5859375f, 
		0.625f, 
		0.59375f, 
		0.296875f, 
		0.28125f,
		0.609375f, 
		0.609375f, 
		0.6015625f, 
		0.484375f, 
		0.765625f, 
		0.65625f, 
		0.625f, 
		0.640625f, 
		0.640625f, 
		0.59375f, 
		0.5625f, 
		0.6640625f, 
		0.6328125f, 
		0.28125f, 
		0.46875f, 
		0.6484375f, 
		0.546875f, 
		0.734375f, 
		0.640625f, 
		0.6796875f, 
		0.6015625f, 
		0.6953125f, 
		0.625f, 
		0.609375f, 
		0.609375f, 
		0.640625f, 
		0.6171875f, 
		0.8359375f, 
		0.625f, 
		0.609375f, 
		0.6015625f,//Z
		0.359375f, //bracket
		0.4453125f, 
		0.3671875f,
		0, //carrot
		0.5859375f, //underscore
		0.375f, 
		0.5234375f, //a 
		0.5625f, 
		0.53125f, 
		0.5625f, 
		0.5390625f, 
		0.421875f, 
		0.5703125f, 
		0.53125f, 
		0.2734375f, 
		0.34375f, 
		0.53125f, //k
		0.265625f, 
		0.765625f, 
		0.53125f, 
		0.546875f, 
		0.5546875f, 
		0.5546875f, 
		0.390625f, 
		0.4921875f, 
		0.4140625f, 
		0.53125f, 
		0.515625f, 
		0.703125f, 
		0.53125f, 
		0.53125f, 
		0.515625f, 
		0.3984375f, 
		0.2578125f, 
		0.390625f, //right
		0.5546875f, 
		0.4921875f,
		0.140625f,
		0.2734375f,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0.171875f,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0,
		0
	};
	
	/**
	 * Builds the menu for one screen size. Later size changes need a new instance, because the
	 * scale factors are computed only here.
	 */
	public Menu(GraphicsData gd, int height, int width, Context context, ButtonEngine be, boolean mute)
	{
		mGd = gd;
		mHeight = height;
		mWidth = width;
		 muted = mute;
		
		// Completion flags and the tutorial flag live in two separate private preference files.
		// Missing keys read as false.
		SharedPreferences saveData = context.getSharedPreferences("levelData", Context.MODE_PRIVATE);
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		tutorialFinished = settings.getBoolean("tutorialFinished", false);
		
		// Reads keys levelFinished0 to levelFinished47. levelCount needs no reset here because a
		// new instance starts it at 0.
		for(int i = 0; i < levelsCompleted.length; ++i)
		{
			if(saveData.getBoolean("levelFinished"+i, false))
			{
				levelsCompleted[i] = true;
				levelCount++;
			}
			else
			{
				levelsCompleted[i] = false;
			}
		}
		
		
		// Example: a 1920 by 1080 screen has aspect 1.778, which is above 1280/752 = 1.702, so
		// this branch runs. scaledWidth becomes 1.778 / 1.702, about 1.044, and scaledWidthInverse
		// (0.5875 / 0.5625) is the same 1.044.
		if((mWidth / mHeight) > (targetWidth / targetHeight))
		{
			//if the window is wider than before, scale the x axis.
			scaledHeight = 1;
			scaledWidth = (mWidth / mHeight) / (targetWidth / targetHeight);
			
			scaledHeightInverse = 1;
			scaledWidthInverse = (targetHeight / targetWidth) / (mHeight / mWidth);
		}
		else
		{
			//if the window is taller, scale the y axis
			scaledWidth = 1;
			// For example, a 1280 x 960 screen gives 1.702 / 1.333, about 1.277, on this branch.
			scaledHeight = (targetWidth / targetHeight) / (mWidth / mHeight);
			
			scaledWidthInverse = 1;
			// The same 1.277 as scaledHeight in the example, as on the wider branch.
			scaledHeightInverse = (targetWidth / targetHeight) / (mWidth / mHeight);
		}
		
		// The button engine's lists are locked and drawn by drawControls, so it must be set before
		// page 3 is shown.
		mBe = be;
		
		isReady = true;
	}
	
	/**
	 * Rereads the same flags as the constructor without touching the scale factors. levelCount is
	 * reset first, so repeated calls do not add up.
	 */
	public void updateLevels(Context context)
	{
		SharedPreferences saveData = context.getSharedPreferences("levelData", Context.MODE_PRIVATE);
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		tutorialFinished = settings.getBoolean("tutorialFinished", false);
		
		levelCount = 0;
		for(int i = 0; i < levelsCompleted.length; ++i)
		{
			if(saveData.getBoolean("levelFinished"+i, false))
			{
				levelsCompleted[i] = true;
				levelCount++;
			}
			else
			{
				levelsCompleted[i] = false;
			}
		}
	}
	
	/**
	 * Draws one frame of the menu and also advances any running page slide. Calling it more than
	 * once per frame would make slides run faster.
	 */
	public void Draw()
	{		
	    // Rotating a quad 180 degrees about z keeps its winding, so the flipped decorations and
	    // strips below still face front and survive culling.
	    GLES20.glFrontFace(GLES20.GL_CCW);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
		
		GLES20.glUseProgram ( mGd.mProgramObjectSprite );		
		
		mGd.perspective.matrixLoadIdentity();

		// Screen-pixel projection: x runs 0 to mWidth and y runs from -mHeight at the bottom to 0
		// at the top. This is why positions measured downward are negated throughout.
		mGd.perspective.ortho(0, mWidth, -mHeight, 0, -1, 100);
		
		float[] mViewMatrix = new float[16];
		// Camera at z = 1 looking at the origin with y up, so x and y pass through unchanged.
		Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
		// With depth testing off, draw order alone decides what covers what. Blending is off for
		// the opaque backdrop and turned back on after it.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
	    GLES20.glDisable(GLES20.GL_BLEND);
	    // Binds the shared sprite quad as client-side position and texture arrays. Every draw in
	    // this method and the page methods reuses this one quad with a different matrix.
	    GLES20.glVertexAttribPointer ( mGd.mSpritePositionLoc, 3, GLES20.GL_FLOAT, 
	    							 false, 
	    							 0, mGd.mSprite.getVertices() );
	    GLES20.glEnableVertexAttribArray ( mGd.mSpritePositionLoc );
	    GLES20.glVertexAttribPointer ( mGd.mSpriteTextureLoc, 2, GLES20.GL_FLOAT, 
	    							 false, 
	    							 0, mGd.mSprite.getTexCoords() );
	    GLES20.glEnableVertexAttribArray ( mGd.mSpriteTextureLoc );
	    // Backdrop texture comes from unit 2.
	    GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 2);
	    
	    mGd.modelview.matrixLoadIdentity();
		mGd.modelview.translate(0, 0, 0);//x, y, z
		// Stretches the unit quad over the whole screen.
		mGd.modelview.scale(mWidth, mHeight, 1);//x, y, z
		
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		// Both axes are divided by the same 0.1 * mWidth, so one texture unit covers a square of
		// that many pixels. On 1280 by 752 the coordinates span 10 across and 5.875 down.
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, mWidth/(mWidth*0.1f), mHeight /(mWidth*0.1f), 1);
		Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 0, 0);
		
	    // MVP = projection * view * modelview. The multiply order matters because the projection
	    // must be applied last.
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		
	    // Blending stays on for everything drawn after the backdrop.
	    GLES20.glEnable(GLES20.GL_BLEND);
	    //now do background particles
		if(backgroundEngine != null)
		{
			if(backgroundEngine.particles != null)
			{
				// Iterating while holding the list's own lock keeps code that synchronizes on the
				// same list from changing it mid-loop.
				synchronized(backgroundEngine.particles)
				{
					for(int i = 0; i < backgroundEngine.particles.size(); ++i)
					{
	    	    		// Particle art comes from unit 6.
	    	    		GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 6);
	    	    		
	    	    		mGd.modelview.matrixLoadIdentity();
	    	    		// Particle y is stored downward-positive, so it is negated to fit the
	    	    		// projection.
	    	    		mGd.modelview.translate(backgroundEngine.particles.get(i).position.x, -backgroundEngine.particles.get(i).position.y, 0);//x, y, z
	    	    		mGd.modelview.scale(((Particle)backgroundEngine.particles.get(i)).size, ((Particle)backgroundEngine.particles.get(i)).size, ((Particle)backgroundEngine.particles.get(i)).size);//x, y, z
	    	    		// Shift, rotate, shift back: this turns the quad about the point (0.5,
	    	    		// -0.5) of its unit square rather than its origin.
	    	    		mGd.modelview.translate(0.5f, -0.5f, 0);
	    	    		mGd.modelview.rotate(((Particle)backgroundEngine.particles.get(i)).rotation, 0, 0, 1);
	    	    		mGd.modelview.translate(-0.5f, 0.5f, 0);
	    	    		
	    	    	    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
	    	    	    // Particle atlas is 32 columns wide. Scaling first makes each unit of the
	    	    	    // following translate step one column, so frame picks the column.
	    	    	    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.03125f, 0.03125f, 1.0f);
	    	    	    Matrix.translateM(mGd.mMVPTextureMatrix, 0, ((Particle)backgroundEngine.particles.get(i)).frame, 0f, 0.0f);
	    	    	    
	    	    	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
	    	    	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    	    	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    	    	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    	    	    // Each particle sets its own alpha. The uniform is reset to 0 right after
	    	    	    // the draw so later sprites do not inherit it.
	    	    	    GLES20.glUniform1f(mGd.mAlphaLoc, ((Particle)backgroundEngine.particles.get(i)).opacity);

		 			    GLES20.glEnable(GLES20.GL_BLEND);
		 			    // Additive blending, so overlapping particles brighten each other instead
		 			    // of covering one another.
		 			    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
		 			   
		    	    	GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    	    	GLES20.glUniform1f(mGd.mAlphaLoc, 0);
					}
				}
			}
		}
		
		//now for background for each menu
		if(mGd.menuBackgroundMode == 0)
		{
			// Mode 0 draws one large decoration twice: first a copy from unit 1 shifted 3% of the
			// width right and down, then the version from unit 5 at the base position on top of
			// it. Both are 0.75 * mWidth square and hang partly off the left edge.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 1);
			GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			mGd.modelview.matrixLoadIdentity();
			// Example at 1280 wide: x = -224 + 38.4 = -185.6 and y = 38.4, so the quad starts
			// above and left of the screen corner and is 960 pixels square.
			mGd.modelview.translate(-mWidth*0.175f+(mWidth*0.03f), 0+(mWidth*0.03f), 0);//x, y, z
			mGd.modelview.scale(mWidth*0.75f, mWidth*0.75f, 1);//x, y, z
			
		    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    // Decoration sheets are 8 by 4 grids of 1/8 by 1/4 cells; translating by (4, 3) after
		    // the scale selects column 4, row 3.
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    
		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 5);
			GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(-mWidth*0.175f, 0, 0);//x, y, z
			mGd.modelview.scale(mWidth*0.75f, mWidth*0.75f, 1);//x, y, z
			
		    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 5, 0, 0.0f);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		}
		else if(mGd.menuBackgroundMode == 1)
		{
			// Mode 1 draws two decorations, each as an offset copy from unit 1 plus a copy from
			// unit 5. One sits at the bottom left. The other sits at the top right, turned 180
			// degrees.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 1);
			GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			mGd.modelview.matrixLoadIdentity();
			// Example at 1280 by 752: y = -752 + 960/1.15 + 38.4, about 121.2, so the quad's top
			// is above the screen and its body reaches down into the lower left.
			mGd.modelview.translate(-mWidth*0.3f+(mWidth*0.03f), -mHeight+mWidth*0.75f/1.15f+(mWidth*0.03f), 0);//x, y, z
			mGd.modelview.scale(mWidth*0.75f, mWidth*0.75f, 1);//x, y, z
			
		    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 3, 3, 0.0f);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );

		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 1);
			GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			mGd.modelview.matrixLoadIdentity();
			// x works out to 0.455 * mWidth, 582.4 at 1280 wide. The three steps after the scale
			// turn the quad half a turn about its centre.
			mGd.modelview.translate(mWidth-mWidth*0.75f+(mWidth*0.175f)+(mWidth*0.03f), 0+(mWidth*0.75f/2.5f)+(mWidth*0.03f), 0);//x, y, z
			mGd.modelview.scale(mWidth*0.75f, mWidth*0.75f, 1);//x, y, z
			mGd.modelview.translate(0.5f, -0.5f, 0);
			mGd.modelview.rotate(180, 0, 0, 1);
			mGd.modelview.translate(-0.5f, 0.5f, 0);
			
		    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 7, 3, 0.0f);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );

		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 5);
			GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(-mWidth*0.3f, -mHeight+mWidth*0.75f/1.15f, 0);//x, y, z
			mGd.modelview.scale(mWidth*0.75f, mWidth*0.75f, 1);//x, y, z
			
		    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 2, 3, 0.0f);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );

		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 5);
			GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(mWidth-mWidth*0.75f+(mWidth*0.175f), 0+(mWidth*0.75f/2.5f), 0);//x, y, z
			mGd.modelview.scale(mWidth*0.75f, mWidth*0.75f, 1);//x, y, z
			mGd.modelview.translate(0.5f, -0.5f, 0);
			mGd.modelview.rotate(180, 0, 0, 1);
			mGd.modelview.translate(-0.5f, 0.5f, 0);
			
		    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 0, 0.0f);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    
		}
		else if(mGd.menuBackgroundMode == 2)
		{
			// Mode 2 draws one decoration, offset copy from unit 1 then the unit 5 copy, at the
			// lower left.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 1);
			GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(-mWidth*0.2f+(mWidth*0.03f), -mHeight+mWidth*0.75f/1.5f+(mWidth*0.03f), 0);//x, y, z
			mGd.modelview.scale(mWidth*0.75f, mWidth*0.75f, 1);//x, y, z
			
		    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 6, 3, 0.0f);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );

		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 5);
			GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(-mWidth*0.2f, -mHeight+mWidth*0.75f/1.5f, 0);//x, y, z
			mGd.modelview.scale(mWidth*0.75f, mWidth*0.75f, 1);//x, y, z
			
		    Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1, 3, 0.0f);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		}
		else if(mGd.menuBackgroundMode == 3)
		{
			
		}
		
		
		// Mode 3 and any mode above 2 add no decoration. Next comes the top strip from unit 3:
		// mWidth * 0.1 / 4 tall (32 pixels at 1280 wide), placed 5 pixels above the top edge, with
		// its texture repeated 10 times across.
		GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 3);
		GLES20.glUniform1f(mGd.mAlphaLoc, 0);
	    mGd.modelview.matrixLoadIdentity();
		mGd.modelview.translate(0, 5, 0);//x, y, z
		mGd.modelview.scale(mWidth, mWidth*0.1f/4, 1);//x, y, z
		
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, (mWidth)/(mWidth*0.1f), 1, 1);
		Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 0, 0);
		
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
	    
	    mGd.modelview.matrixLoadIdentity();
		// Same strip along the bottom edge, raised so it ends 5 pixels below the screen, and
		// turned half a turn so it mirrors the top one.
		mGd.modelview.translate(0, -mHeight+mWidth*0.1f/4-5, 0);//x, y, z
		mGd.modelview.scale(mWidth, mWidth*0.1f/4, 1);//x, y, z
		mGd.modelview.translate(0.5f, -0.5f, 0);
		mGd.modelview.rotate(180, 0, 0, 1);
		mGd.modelview.translate(-0.5f, 0.5f, 0);
		
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, (mWidth)/(mWidth*0.1f), 1, 1);
		Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 0, 0);
		
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
	    
	    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    
	    // Pages other than 3 get a speaker icon in the top-right corner and a second icon in the
	    // bottom-right corner, each 10% of the width square.
	    if(currentPage != 3)
	    {
		    GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);
		    mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(mWidth-mWidth*0.1f, 0, 0);//x, y, z
			mGd.modelview.scale(mWidth*0.1f, mWidth*0.1f, 0);//x, y, z
			
			Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
			// Unit 4 is treated as an 8 by 8 grid here; column 1 with row 3 or row 2 depending on
			// muted.
			Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 1/8f, 1/8f, 1);
			if(muted)
			{
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1, 3, 0);	
				
			}
			else
			{
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1, 2, 0);	
			}
			
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    
		    GLES20.glEnable(GLES20.GL_BLEND);
		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    
		    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
		    mGd.modelview.matrixLoadIdentity();
			// y = -mHeight + 0.1 * mWidth puts the icon's top one icon height above the bottom
			// edge.
			mGd.modelview.translate(mWidth-mWidth*0.1f, -mHeight+mWidth*0.1f, 0);//x, y, z
			mGd.modelview.scale(mWidth*0.1f, mWidth*0.1f, 0);//x, y, z
	
			Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		    // Together the two scales give a cell of 0.495. The translate of (1, 0.5) in those
		    // units starts it at (0.495, 0.2475), a slightly inset half-size region.
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.5f, 0.5f, 1.0f);
		    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.99f, 0.99f, 1.0f);

		    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1f, 0.5f, 0.0f);
		    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mViewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    
		    GLES20.glEnable(GLES20.GL_BLEND);
		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
	    }
	    
	    
	    // Slide 1 moves pages left. With W = targetWidth * scaledWidth and timer t, nextPage's
	    // camera sits at -(t/100)W and currentPage's at (1 - t/100)W. At t = 60 and W = 1280 these
	    // are -768 and 512, so the new page comes in from the right as the old one leaves to the
	    // left.
	    if(menuTransition == 1)
		{
			switch(nextPage)
			{
			case 1:
				drawMenu1(-(menuTransitionTimer/100f)*(targetWidth*scaledWidth));
				break;
			case 2:
				drawMenu2(-(menuTransitionTimer/100f)*(targetWidth*scaledWidth));
				break;
			case 3:
				drawMenu3(-(menuTransitionTimer/100f)*(targetWidth*scaledWidth));
				break;
			}
			
			switch(currentPage)
			{
			case 1:
				drawMenu1((1-(menuTransitionTimer/100f))*(targetWidth*scaledWidth));
				break;
			case 2:
				drawMenu2((1-(menuTransitionTimer/100f))*(targetWidth*scaledWidth));
				break;
			case 3:
				drawMenu3((1-(menuTransitionTimer/100f))*(targetWidth*scaledWidth));
				break;
			}
			
			// Speed is tied to the frame rate, 4 timer units per frame.
			menuTransitionTimer -= 4;
			
			// Ending the slide here means the next Draw goes through the idle branch with
			// currentPage already switched.
			if(menuTransitionTimer < 1)
			{
				menuTransitionTimer = 0;
				menuTransition = -1;
				currentPage = nextPage;
				nextPage = -1;
			}
		}
		else if(menuTransition == 2)
		{
			// Slide 2 moves pages the other way. nextPage's camera is at +(t/100)W, and
			// currentPage's at 1 - (1 - t/100)W. At t = 50 and W = 1280 these are 640 and -639.
			switch(nextPage)
			{
			case 1:
				drawMenu1((menuTransitionTimer/100f)*(targetWidth*scaledWidth));
				break;
			case 2:
				drawMenu2((menuTransitionTimer/100f)*(targetWidth*scaledWidth));
				break;
			case 3:
				drawMenu3((menuTransitionTimer/100f)*(targetWidth*scaledWidth));
				break;
			}
			
			switch(currentPage)
			{
			case 1:
				drawMenu1(1-(1-(menuTransitionTimer/100f))*(targetWidth*scaledWidth));
				break;
			case 2:
				drawMenu2(1-(1-(menuTransitionTimer/100f))*(targetWidth*scaledWidth));
				break;
			case 3:
				drawMenu3(1-(1-(menuTransitionTimer/100f))*(targetWidth*scaledWidth));
				break;
			}
			
			menuTransitionTimer -= 4;
			
			if(menuTransitionTimer < 1)
			{
				menuTransitionTimer = 0;
				menuTransition = -1;
				currentPage = nextPage;
				nextPage = -1;
			}
		}
	    else
	    {	    
			// No slide: only the current page, with the camera centred.
			switch(currentPage)
			{
				case 1:
					drawMenu1(0);
					break;
				case 2:
					drawMenu2(0);
					break;
				case 3:
					drawMenu3(0);
					break;
			}
	    }
	}
	
	/**
	 * Draws the title page: two large buttons labelled Play and Configure and a banner near the
	 * top, laid out in design units. cameraTransition shifts the whole page sideways for slides.
	 */
	public void drawMenu1(float cameraTransition)
	{

		GLES20.glUseProgram ( mGd.mProgramObjectSprite );		
		
		mGd.perspective.matrixLoadIdentity();

		// Centres the design space on screen. With scaledWidth 1.044 the left edge is about -28.2
		// and the right about 1308.2. Vertically, top is ((752 * scaledHeight) - 752)/2 and bottom
		// lies 752 * scaledHeight below it, so any extra height is split evenly.
		mGd.perspective.ortho(0+(targetWidth-(targetWidth*scaledWidth))/2, targetWidth*scaledWidth+(targetWidth-(targetWidth*scaledWidth))/2, -(targetHeight*scaledHeight)+((targetHeight*scaledHeight)-targetHeight)/2, 0+((targetHeight*scaledHeight)-targetHeight)/2, -1, 100);

		
		float[] viewMatrix = new float[16];
		// Moving both eye and target along x pans the page without any rotation. A positive value
		// shifts the content left on screen.
		Matrix.setLookAtM(viewMatrix, 0, cameraTransition, 0, 1, cameraTransition, 0, 0, 0, 1, 0);
		
	    GLES20.glVertexAttribPointer ( mGd.mSpritePositionLoc, 3, GLES20.GL_FLOAT, 
				 false, 
				 0, mGd.mSprite.getVertices() );
		GLES20.glEnableVertexAttribArray ( mGd.mSpritePositionLoc );
	    GLES20.glVertexAttribPointer ( mGd.mSpriteTextureLoc, 2, GLES20.GL_FLOAT, 
				 false, 
				 0, mGd.mSprite.getTexCoords() );
	    GLES20.glEnableVertexAttribArray ( mGd.mSpriteTextureLoc );
		// Button frames and text glyphs come from unit 7. drawText uses whatever unit is selected,
		// so unit 7 must be active before each text call.
		GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
		
		GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added at full weight and the destination is scaled by one minus source
        // alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
	    mGd.modelview.matrixLoadIdentity();
		// Button is 768 by 256, centred horizontally: x 256 to 1024, with its top at y -248.
		mGd.modelview.translate(targetWidth/2-384, -(targetHeight/2)+100+128-100, 0);
		mGd.modelview.scale(768, 256, 1);
		
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		// Cells are 3/8 by 1/4. Translating 1.666 versus 0.333 of a cell moves the u start to
		// about 0.625 versus 0.125, switching between the highlighted and plain frame.
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, (3f/8f), 0.25f, 1.0f);
		if(currentButton == 1)
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1.666f, 3, 0.0f);
		}
		else
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0.333f, 3, 0.0f);
		}

	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
	    
	    
		float start = targetWidth/2;
		// Label is centred on x 640, at y -312, inside the Play button.
		drawText("Play", new Vector2(start, -(targetHeight/2)+100+64-100), 128f, 1, 0, viewMatrix);	    
	    
		mGd.modelview.matrixLoadIdentity();
		// Second button sits 200 units below the first.
		mGd.modelview.translate(targetWidth/2-384, -(targetHeight/2)-100+128-100, 0);
		mGd.modelview.scale(768, 256, 1);
			
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 3f/8f, 0.25f, 1.0f);
		if(currentButton == 2)
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1.666f, 3, 0.0f);
		}
		else
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0.333f, 3, 0.0f);
		}

	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
	    
	    drawText("Configure", new Vector2(start, -(targetHeight/2)-100+64-100), 128f, 1, 0, viewMatrix);
	    
	    // Banner from unit 4, 1024 by 256 at the top, starting 128 units in from the left.
	    GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);
	    
		mGd.modelview.matrixLoadIdentity();
		mGd.modelview.translate(128, 0, 0);
		mGd.modelview.scale(1024, 256, 0);
		
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		// The 0.99 scale keeps the sampled area just inside its quarter-height row.
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 1, 0.25f, 1.0f);
	    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.99f, 0.99f, 1.0f);

		Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
		GLES20.glUniform1f(mGd.mAlphaLoc, 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    
	    GLES20.glEnable(GLES20.GL_BLEND);
	    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
	    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
	    
	    // Blending is left off on return; Draw turns it back on before its next blended pass.
	    GLES20.glDisable(GLES20.GL_BLEND);

	}
	
	/**
	 * Draws the level-select page: two rows of four slots showing eight levels from group
	 * slidingPage, arrow buttons, a title and completion marks. It also advances a running group
	 * slide, so calling it twice per frame would double the slide speed.
	 */
	public void drawMenu2(float cameraTransition)
	{
		GLES20.glUseProgram ( mGd.mProgramObjectSprite );		
		
		mGd.perspective.matrixLoadIdentity();
		
		mGd.perspective.ortho(0+(targetWidth-(targetWidth*scaledWidth))/2, targetWidth*scaledWidth+(targetWidth-(targetWidth*scaledWidth))/2, -(targetHeight*scaledHeight)+((targetHeight*scaledHeight)-targetHeight)/2, 0+((targetHeight*scaledHeight)-targetHeight)/2, -1, 100);

		float[] viewMatrix = new float[16];
		Matrix.setLookAtM(viewMatrix, 0, cameraTransition, 0, 1, cameraTransition, 0, 0, 0, 1, 0);
		
	    GLES20.glVertexAttribPointer ( mGd.mSpritePositionLoc, 3, GLES20.GL_FLOAT, 
				 false, 
				 0, mGd.mSprite.getVertices() );
		GLES20.glEnableVertexAttribArray ( mGd.mSpritePositionLoc );
	    GLES20.glVertexAttribPointer ( mGd.mSpriteTextureLoc, 2, GLES20.GL_FLOAT, 
				 false, 
				 0, mGd.mSprite.getTexCoords() );
	    GLES20.glEnableVertexAttribArray ( mGd.mSpriteTextureLoc );
		GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
		
		GLES20.glEnable(GLES20.GL_BLEND);
       GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
       // tempTransition offsets the group already shown and tempTransition2 the group sliding in.
       // Both stay 0 when idle.
       float tempTransition = 0;
       float tempTransition2 = 0;
       // Slide 1 example with W = 1280: at timer 60, tempTransition2 = 768 and tempTransition =
       // -512, so the current group leaves to the left while the next comes in from the right. On
       // the frame the timer runs out, slidingPage steps up and both offsets stay 0.
       if(slidingTransition == 1)
       {
    	   iconOpacity = 1;
    	   slidingTransitionTimer -= 5;
    	   
    	   if(slidingTransitionTimer < 0)
    	   {
    		   slidingTransitionTimer = 0;
    		   slidingPage += 1;
    		   slidingTransition = -1;
    	   }
    	   else
    	   {
    		   tempTransition2 = -(-(slidingTransitionTimer/100f))*targetWidth*scaledWidth;
    		   tempTransition = tempTransition2-targetWidth*scaledWidth;
    	   }
       }
       else if(slidingTransition == 2)
       {
    	   iconOpacity = 1;
    	   slidingTransitionTimer -= 5;
    	   
    	   if(slidingTransitionTimer < 0)
    	   {
    		   slidingTransitionTimer = 0;
    		   slidingPage -= 1;
    		   slidingTransition = -1;
    	   }
    	   else
    	   {
    		   tempTransition = -(slidingTransitionTimer/100f)*targetWidth*scaledWidth+targetWidth*scaledWidth;
    		   tempTransition2 = -(slidingTransitionTimer/100f)*targetWidth*scaledWidth;
    	   }
       }
       else
       {
    	   // Idle: the preview pictures fade out only once mGd.currentMenuReady is true.
    	   if(mGd.currentMenuReady)
    	   {
    		   iconOpacity -= 0.05f;
    	   }
    	   
    	   if(iconOpacity < 0)
    	   {
    		   iconOpacity = 0;
    	   }
       }
       
	    // Top row: each slot is 256 wide, starting at x 128 for a 1280-wide design. The preview
	    // inside is 0.68 of the slot, 174.08 units, inset 40.96 on each side so it sits centred.
	    for(int i = 0; i < 4; ++i)
	    {
	    	GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 0);
	    	mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition + 256*0.16f, -(targetHeight/2)+256-64 - 256*0.16f, 0);
			mGd.modelview.scale(256*0.68f, 256*0.68f, 1);
			
			Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
			// Previews form a 4 by 2 grid on unit 0: column i, row 0 for the top row and row 1 for
			// the bottom. The cell depends only on i and the row, not on slidingPage.
			Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.25f, 0.5f, 1.0f);
			
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, i, 0, 0.0f);

		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    // Preview alpha comes from iconOpacity. The uniform goes back to 0 before the frame is
		    // drawn so the frame is not faded.
		    GLES20.glUniform1f(mGd.mAlphaLoc, iconOpacity);

		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
		    
		    GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
		    mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition, -(targetHeight/2)+256-64, 0);
			mGd.modelview.scale(256, 256, 1);
		    
			Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
			Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
			// Slot frame is highlighted when the touch is on it (button i + 3).
			if(currentButton == i+3)
			{
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
			}
			else
			{
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
			}
			
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    
	    	float start = targetWidth/2 -512 + i*256 + tempTransition + 128;
	    	
	    	// Shown number is 8 * slidingPage + i + 1, so group 2, slot 1 shows 18.
	    	drawText("" + (i+1+slidingPage*8), new Vector2(start, -(targetHeight/2)+256-64-64), 128f, 1, 0, viewMatrix);
	    	
		    // The flag index is one less than the shown number, 17 for slot 18. With six groups of
		    // eight the largest index reached is 47.
		    if(levelsCompleted[(slidingPage*8)+i])
		    {
		    	GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);
		    	mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition + 128, -(targetHeight/2)+256-64-128, 0);
				mGd.modelview.scale(160, 160, 1);//x, y, z
				
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1.0f);
			    // Cell 0.25 shrunk to 0.245, then moved 1.01 cells, starting at about (0.247,
			    // 0.247): the cell at column 1, row 1 of the 4 by 4 grid on unit 4, slightly
			    // inset.
			    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.98f, 0.98f, 1.0f);
	
			    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0.01f, 0.01f, 0.0f);
			    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1.0f, 1.0f, 0.0f);
			    
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    }
	    	
	    	// Reselects unit 7 so the next frame and number in the loop use the button sheet
	    	// again.
	    	GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
	    }
	    
	    // Bottom row: numbers 8 * slidingPage + i + 5, flag indexes 8 * slidingPage + 4 + i, and
	    // highlight when currentButton is i + 7.
	    for(int i = 0; i < 4; ++i)
	    {
	    	GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 0);
	    	mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition + 256*0.16f, -(targetHeight/2)-64 - 256*0.16f, 0);
			mGd.modelview.scale(256*0.68f, 256*0.68f, 1);
			
			Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
			Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.25f, 0.5f, 1.0f);
			
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, i, 1, 0.0f);

		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glUniform1f(mGd.mAlphaLoc, iconOpacity);

		    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
		    
		    GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
		    mGd.modelview.matrixLoadIdentity();
			mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition, -(targetHeight/2)-64, 0);
			mGd.modelview.scale(256, 256, 1);
		    
			Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
			Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
			if(currentButton == i+7)
			{
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
			}
			else
			{
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
			}
			
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
		    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
		    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
		    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    

	    	drawText("" + (i+4+1+slidingPage*8), new Vector2(targetWidth/2 -512 + i*256 + tempTransition + 128, -(targetHeight/2)-64-64), 128f, 1, 0, viewMatrix);
	    	
		    if(levelsCompleted[4+(slidingPage*8)+i])
		    {
		    	GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);
		    	mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(targetWidth/2 -512 + i*256 + tempTransition + 128, -(targetHeight/2)-64-128, 0);
				mGd.modelview.scale(160, 160, 1);//x, y, z
				
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1.0f);
			    Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.98f, 0.98f, 1.0f);
	
			    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0.01f, 0.01f, 0.0f);
			    Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1.0f, 1.0f, 0.0f);
			    
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    }
	    	
	    	GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
	    }
	    
	    // During slide 1 the incoming group is drawn at tempTransition2 as frames and numbers
	    // only, numbered from slidingPage + 1; no previews or completion marks.
	    if(slidingTransition == 1)
	    {
	 	   for(int i = 0; i < 4; ++i)
		    {
	 		   mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition2, -(targetHeight/2)+256-64, 0);
				mGd.modelview.scale(256, 256, 1);
			    
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
				if(currentButton == i+3)
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
				}
				else
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
				}
				
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
			    
		    	float start = targetWidth/2 -512 + i*256 + tempTransition2 + 128;
		    	
		    	drawText("" + (i+1+(slidingPage+1)*8), new Vector2(start, -(targetHeight/2)+256-64-64), 128f, 1, 0, viewMatrix);
		    }
	 	   
	 	  for(int i = 0; i < 4; ++i)
		    {
		    	mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition2, -(targetHeight/2)-64, 0);
				mGd.modelview.scale(256, 256, 1);
			    
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
				if(currentButton == i+7)
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
				}
				else
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
				}
				
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
			    
				drawText("" + (i+4+1+(slidingPage+1)*8), new Vector2(targetWidth/2 -512 + i*256 + tempTransition2 + 128, -(targetHeight/2)-64-64), 128f, 1, 0, viewMatrix);
		    }
	    }
	    else if(slidingTransition == 2)
	    {
	 	   // During slide 2 the incoming group is numbered from slidingPage - 1, again frames and
	 	   // numbers only.
	 	   for(int i = 0; i < 4; ++i)
		    {
	 		   mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition2, -(targetHeight/2)+256-64, 0);
				mGd.modelview.scale(256, 256, 1);
			    
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
				if(currentButton == i+3)
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
				}
				else
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
				}
				
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
			    
		    	float start = targetWidth/2 -512 + i*256 + tempTransition2 + 128;
		    	
		    	drawText("" + (i+1+(slidingPage-1)*8), new Vector2(start, -(targetHeight/2)+256-64-64), 128f, 1, 0, viewMatrix);
		    }
	 	   
	 	  for(int i = 0; i < 4; ++i)
		    {
		    	mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(targetWidth/2-512 + i*256 + tempTransition2, -(targetHeight/2)-64, 0);
				mGd.modelview.scale(256, 256, 1);
			    
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
				if(currentButton == i+7)
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
				}
				else
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
				}
				
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
			    
				drawText("" + (i+4+1+(slidingPage-1)*8), new Vector2(targetWidth/2 -512 + i*256 + tempTransition2 + 128, -(targetHeight/2)-64-64), 128f, 1, 0, viewMatrix);
		    }
	    }
	    
		// Left arrow button, 128 square at the left edge, top at y -312.
		mGd.modelview.matrixLoadIdentity();
		mGd.modelview.translate(0, -(targetHeight/2)+64, 0);
		mGd.modelview.scale(128, 128, 1);
		
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		if(currentButton == 1)
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
		}
		else
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
		}
		
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );

		drawText("<", new Vector2(64, -(targetHeight/2)+64-32), 64f, 1, 0, viewMatrix);
		// The right arrow is left out on group 5, the last of the six groups.
		if(slidingPage == 5)
		{
			//skip
		}
		else
		{
			if(slidingPage == 5 && slidingTransition == 1)
			{
				//skip, next button
			}
			else
			{
				mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(targetWidth-128, -(targetHeight/2)+64, 0);
				mGd.modelview.scale(128, 128, 1);
				
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
				if(currentButton == 2)
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
				}
				else
				{
					Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
				}
				
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
			    
			    drawText(">", new Vector2(targetWidth-64, -(targetHeight/2)+64-32), 64f, 1, 0, viewMatrix);
			}
			
			// An extra 80-unit icon next to the right arrow appears while levelCount is below 7 *
			// (slidingPage + 1). For example group 0 needs 7 completed levels and group 2 needs
			// 21.
			if(levelCount < (slidingPage+1)*7)
			{
				GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);
			    mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(targetWidth-60, -(targetHeight/2), 0);
				mGd.modelview.scale(80, 80, 1);
				
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 1/8f, 1/8f, 1);

				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0);
			    
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
		    	
			    // Reselects unit 7 for the title text that follows.
			    GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
			}
		}
		// Title centred at the top of the page.
		drawText("Select Level", new Vector2(targetWidth/2, -32), 128f, 1, 0, viewMatrix);
	}
	
	/**
	 * Draws the options page: a back arrow, a Reset button and, when no page slide runs, the
	 * on-screen control layout.
	 */
	public void drawMenu3(float cameraTransition)
	{
		GLES20.glUseProgram ( mGd.mProgramObjectSprite );		
		
		mGd.perspective.matrixLoadIdentity();
		
		mGd.perspective.ortho(0 + (targetWidth-(targetWidth*scaledWidth))/2, targetWidth*scaledWidth+(targetWidth-(targetWidth*scaledWidth))/2, -(targetHeight*scaledHeight)+((targetHeight*scaledHeight)-targetHeight)/2, 0+((targetHeight*scaledHeight)-targetHeight)/2, -1, 100);
		
		float[] viewMatrix = new float[16];
		Matrix.setLookAtM(viewMatrix, 0, cameraTransition, 0, 1, cameraTransition, 0, 0, 0, 1, 0);
		
	    GLES20.glVertexAttribPointer ( mGd.mSpritePositionLoc, 3, GLES20.GL_FLOAT, 
				 false, 
				 0, mGd.mSprite.getVertices() );
		GLES20.glEnableVertexAttribArray ( mGd.mSpritePositionLoc );
	    GLES20.glVertexAttribPointer ( mGd.mSpriteTextureLoc, 2, GLES20.GL_FLOAT, 
				 false, 
				 0, mGd.mSprite.getTexCoords() );
	    GLES20.glEnableVertexAttribArray ( mGd.mSpriteTextureLoc );
		GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
		
		GLES20.glEnable(GLES20.GL_BLEND);
       GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
       
		mGd.modelview.matrixLoadIdentity();
		mGd.modelview.translate(0, -(targetHeight/2)+64, 0);
		mGd.modelview.scale(128, 128, 1);
		
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		if(currentButton == 1)
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
		}
		else
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
		}
		
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
	    
		drawText("<", new Vector2(64, -(targetHeight/2)+64-32), 64f, 1, 0, viewMatrix);
		
		mGd.modelview.matrixLoadIdentity();
		// Reset button is 128 square, centred at the bottom: x 576 to 704, top at y -624. These
		// bounds match the page 3 hit box in getButtonPress.
		mGd.modelview.translate(targetWidth/2-64, -targetHeight+128, 0);
		mGd.modelview.scale(128, 128, 1);
		
		Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
		Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
		if(currentButton == 2)
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 3, 0.0f);
		}
		else
		{
			Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 3, 0.0f);
		}
		
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
	    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
	    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
	    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
	    
	    float start = targetWidth/2;
		// Smaller 32-unit text placed inside the Reset button at y -672.
		drawText("Reset", new Vector2(start, -targetHeight+64+16), 32f, 1, 0, viewMatrix);
		

		// drawControls replaces the projection and view with screen-pixel ones that ignore
		// cameraTransition, so it is drawn only when the page is not sliding.
		if(menuTransition == -1)
		{
			drawControls(viewMatrix);
		}
	}
	
	/**
	 * Draws the on-screen controls in screen pixels, on the options page and in the levels. The
	 * view matrix is set up here.
	 */
	public void drawControls(float[] viewMatrix)
	{
			// The lock covers the whole control pass, including the jump, grab and pan buttons, so
			// code that also locks this list cannot change it mid-draw.
			synchronized(mBe.buttons)
			{
				GLES20.glEnable(GLES20.GL_BLEND);
				
				GLES20.glUseProgram ( mGd.mProgramObjectSprite );
				mGd.perspective.matrixLoadIdentity();

				// Controls are placed in real screen pixels, unlike the menu pages.
				mGd.perspective.ortho(0, mWidth, -mHeight, 0, -1, 100);
				
				// Writes into the caller's array, so after this call the caller's matrix holds the
				// screen-pixel view.
				Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
				GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);
				for(int i = 0; i < mBe.buttons.size(); ++i)
				{
					// Circle buttons get a disc from unit 4 (cell column 1, row 0 of a 4 by 4
					// grid). The quad's corner sits at location minus half the size, so location
					// is the centre.
					if(mBe.buttons.get(i).circle)
					{
						GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);
						
						mGd.modelview.matrixLoadIdentity();
						mGd.modelview.translate(mBe.buttons.get(i).getLocation().x-(mBe.buttons.get(i).getSize()/2), -(mBe.buttons.get(i).getLocation().y-(mBe.buttons.get(i).getSize()/2)), 0);
						mGd.modelview.scale(mBe.buttons.get(i).getSize(), mBe.buttons.get(i).getSize(), 0);
						
						Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
						Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.25f, 0.25f, 0);
						Matrix.translateM(mGd.mMVPTextureMatrix, 0, 1, 0, 0);
						
					    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
					    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
					    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
					    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
					    GLES20.glEnable(GLES20.GL_BLEND);
				        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				        GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
						GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
						// Label height is a quarter of the button size, raised by an eighth of it.
						// The sampler switches to unit 7 first so glyphs come from the text sheet.
						drawText(mBe.buttons.get(i).text, new Vector2(mBe.buttons.get(i).getLocation().x, -mBe.buttons.get(i).getLocation().y+mBe.buttons.get(i).getSize()/8), mBe.buttons.get(i).getSize()/4, 1, 0, viewMatrix);
					}
					else
					{
						GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 7);
						// Other buttons get only their label, with the same size and offset.
						drawText(mBe.buttons.get(i).text, new Vector2(mBe.buttons.get(i).getLocation().x, -mBe.buttons.get(i).getLocation().y+mBe.buttons.get(i).getSize()/8), mBe.buttons.get(i).getSize()/4, 1, 0, viewMatrix);
					}
				}
				
				
				// Jump icon from unit 5, two thirds of the button size and offset by a third so it
				// stays centred on the button's location.
				GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 5);
				mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(mBe.jumpButton.getLocation().x-(mBe.jumpButton.getSize()/3), -(mBe.jumpButton.getLocation().y-(mBe.jumpButton.getSize()/3)), 0);
				mGd.modelview.scale(mBe.jumpButton.getSize()/1.5f, mBe.jumpButton.getSize()/1.5f, 0);
				
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 3, 0, 0);
				// Control icons are drawn at 0.3 alpha, and the uniform is reset to 0 after each
				// one.
				GLES20.glUniform1f(mGd.mAlphaLoc, 0.3f);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    GLES20.glEnable(GLES20.GL_BLEND);
		        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
			    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			    
			    // Grab icon, same layout as jump, one cell further along the same row of the 8 by
			    // 4 sheet.
			    GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 5);
				mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(mBe.grabButton.getLocation().x-(mBe.grabButton.getSize()/3), -(mBe.grabButton.getLocation().y-(mBe.grabButton.getSize()/3)), 0);
				mGd.modelview.scale(mBe.grabButton.getSize()/1.5f, mBe.grabButton.getSize()/1.5f, 0);
				
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.125f, 0.25f, 1.0f);
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 4, 0, 0);
				GLES20.glUniform1f(mGd.mAlphaLoc, 0.3f);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    GLES20.glEnable(GLES20.GL_BLEND);
		        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
			    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
			    
				// Pan icon from unit 4, cell column 0, row 2 of a 4 by 4 grid.
				GLES20.glUniform1i(mGd.mSpriteTexSamplerLoc, 4);
				mGd.modelview.matrixLoadIdentity();
				mGd.modelview.translate(mBe.panButton.getLocation().x-(mBe.panButton.getSize()/3), -(mBe.panButton.getLocation().y-(mBe.panButton.getSize()/3)), 0);
				mGd.modelview.scale(mBe.panButton.getSize()/1.5f, mBe.panButton.getSize()/1.5f, 0);
				
				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1.0f);
				Matrix.translateM(mGd.mMVPTextureMatrix, 0, 0, 2, 0);
				GLES20.glUniform1f(mGd.mAlphaLoc, 0.3f);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);
			    GLES20.glEnable(GLES20.GL_BLEND);
		        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			    GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
			    GLES20.glUniform1f(mGd.mAlphaLoc, 0);
				
			}
	}
	
	
	/**
	 * Rebuilds one preview level from levelData and uploads mGd.mCube's vertex data into the
	 * matching GL buffer. The caller must set currentLevel first and must be on the GL thread.
	 */
	public void RefreshLevel(int[][][][] levelData)
	{
		if(currentLevel == 1)
	    {
			mGd.menuLevel1.genLevel(1, levelData);
	    	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGd.buffers[7]);
	        // Byte count is capacity in elements times 4, which fits 4-byte elements such as
	        // floats.
	        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mGd.mCube.getVertices().capacity() * 4, mGd.mCube.getVertices(), 0x88E4);
	        // Unbinding keeps later client-memory attribute pointers, like the sprite ones in this
	        // class, from being read as offsets into this buffer.
	        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    	}
    	else if(currentLevel == 0)
    	{
    		mGd.menuLevel2.genLevel(1, levelData);
    		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGd.buffers[6]);
	        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mGd.mCube.getVertices().capacity() * 4, mGd.mCube.getVertices(), 0x88E4);
	        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    	}
	}
	
	
	/**
	 * Draws str one glyph quad at a time, each filled by filled units, at pos using the current
	 * projection, viewMatrix and selected sampler unit. A null or empty string draws nothing.
	 * Every character needs a code of 32 or above that falls inside numberSize. All callers pass
	 * half 0, which centres the text on pos.x.
	 */
	public void drawText(String str, Vector2 pos, float filled, float spacing, float half, float[] viewMatrix)
	{	
		if(str != null)
    		if(str.length() > 0)
    		{		
    			float advance = 0;
    			float advanceAccum = 0;
    			
    			// centre the text on pos.x unless half is 1 or more
    			if(half < 1)
    			{
    				// advance is half the string's total width, so subtracting it later centres
    				// the text.
    				for(int i = 0; i < str.length(); ++i)
    				{
    					advance += numberSize[str.charAt(i)-32]*filled/2;
    				}
    			}
    			
    			// Pulls the first quad left by its glyph's side margin. Example with widths 0.5
    			// then 0.25 and filled 100: advance = 37.5 and this start is -25, so the first
    			// quad begins at pos.x - 62.5.
    			advanceAccum += -(1-numberSize[str.charAt(0)-32])*filled/2;
    			
    			for(int i = 0; i < str.length(); ++i)
    			{
    				GLES20.glEnable(GLES20.GL_BLEND);
    				
    		    	mGd.modelview.matrixLoadIdentity();
    				mGd.modelview.translate(pos.x+advanceAccum-advance, pos.y, 0);//x, y, z
    				mGd.modelview.scale(filled*1, filled*1, 1);//x, y, z
    				
    				Matrix.setIdentityM(mGd.mMVPTextureMatrix, 0);
    				// Glyph sheet is 16 columns by 8 rows of cells. Scaling first makes each unit
    				// of the translate step one cell.
    				Matrix.scaleM(mGd.mMVPTextureMatrix, 0, 1/16f, 1/8f, 1.0f);
    			    
    				// Column is the code mod 16 and the row term is code / 16 - 2 + 32, so 'A'
    				// (65) gives column 1 and row term 34.
    				Matrix.translateM(mGd.mMVPTextureMatrix, 0, str.charAt(i)%16, str.charAt(i)/16 - 2 + 32, 0.0f);

    			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, viewMatrix, 0, mGd.modelview.get(), 0);
    			    Matrix.multiplyMM(mGd.mMVPMatrix, 0, mGd.perspective.get(), 0, mGd.mMVPMatrix, 0);
    			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPLoc, 1, false, mGd.mMVPMatrix, 0 );
    			    GLES20.glUniformMatrix4fv ( mGd.mSpriteMVPTextureLoc, 1, false, mGd.mMVPTextureMatrix, 0);

    		    	GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGd.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGd.mSprite.getIndices() );
    		    	
 				    // Step to the next quad: this glyph's width plus its right margin, minus the
 				    // next glyph's left margin. In the example the step is 50 + 25 - 37.5 = 37.5,
 				    // so the second quad begins at pos.x - 25.
 				    if(i < str.length()-1)
 				    {
 					    advanceAccum += (numberSize[str.charAt(i)-32] * filled) - ((1-numberSize[str.charAt(i+1)-32])*filled/2) + ((1-numberSize[str.charAt(i)-32])*filled/2); 
 				    }
    			}
    		}
	}
	
	/**
	 * Converts a touch to design units and records which button it hits on the current page. A
	 * later matching box overrides an earlier one, and no match gives -1. If currentPage is
	 * outside 1 to 3, currentButton is left as it was.
	 */
	public void getButtonPress(MotionEvent event, float w, float h)
	{
		int tempCurrentButton = -1;
		switch(currentPage)
		{
		case 1:
			point.x = event.getX();
			point.y = event.getY();
			
			// Example on 1920 by 1080 with scaledWidthInverse 1.044: the centre touch (960, 540)
			// gives x = 0.5 * 1.044 * 1280 - (1336.3 - 1280)/2, about 640, and y = 752 * 0.5 =
			// 376. So the screen centre maps to the design centre, with y counted downward.
			point.set(point.x/w*scaledWidthInverse*targetWidth-((targetWidth*scaledWidthInverse)-targetWidth)/2, targetHeight*(point.y/h*scaledHeightInverse)-((targetHeight*scaledHeightInverse)-targetHeight)/2);
			
			// Hit boxes use downward y, so 300 to 450 covers the upper large button and 480 to 640
			// the lower one.
			if(insideSquare(point, 300, 965, 300, 300+150))
			{
				tempCurrentButton = 1;
			}

			
			if(insideSquare(point, 300, 965, 480, 480+160))
			{
				tempCurrentButton = 2;
			}

			
			currentButton = tempCurrentButton;
			break;
		case 2:
			point.x = event.getX();
			point.y = event.getY();
			
			point.set(point.x/w*scaledWidthInverse*targetWidth-((targetWidth*scaledWidthInverse)-targetWidth)/2, targetHeight*(point.y/h*scaledHeightInverse)-((targetHeight*scaledHeightInverse)-targetHeight)/2);
			
			// Arrow boxes are 128 square at the left and right edges, y 296 to 424.
			if(insideSquare(point, 0, 128, 296, 296+128))
				tempCurrentButton = 1;
			if(insideSquare(point, 1152, 1152+128, 296, 296+128))
				tempCurrentButton = 2;
			
			for(int i = 0; i < 4; ++i)
			{
				// Slot columns start at x 128 + 256i. Top-row slots span y 168 to 424 and
				// bottom-row slots y 424 to 680, giving buttons 3 to 6 and 7 to 10.
				if(insideSquare(point, targetWidth/2 -512 + i*256, targetWidth/2 -512 + i*256+256,168,168+256))
				{
					tempCurrentButton = i+3;
				}
			}
			
			for(int i = 0; i < 4; ++i)
			{
				if(insideSquare(point, targetWidth/2 -512 + i*256, targetWidth/2 -512 + i*256+256,168+256,168+256+256))
				{
					tempCurrentButton = i+7;
				}
			}
			currentButton = tempCurrentButton;
			break;
		case 3:
			point.x = event.getX();
			point.y = event.getY();
			
			point.set(point.x/w*scaledWidthInverse*targetWidth-((targetWidth*scaledWidthInverse)-targetWidth)/2, targetHeight*(point.y/h*scaledHeightInverse)-((targetHeight*scaledHeightInverse)-targetHeight)/2);
			
			if(insideSquare(point, 0, 128, 296, 296+128))
				tempCurrentButton = 1;
			// Reset box matches the drawn button: x 576 to 704, y 624 to 752.
			if(insideSquare(point, targetWidth/2-64, targetWidth/2+64, targetHeight-128, targetHeight))
				tempCurrentButton = 2;
			
			currentButton = tempCurrentButton;
			break;
		}
	}
	
	/**
	 * Strict comparisons: a point exactly on an edge is outside. If x0 is not less than x1, or y0
	 * not less than y1, nothing is inside.
	 */
	public boolean insideSquare(Vector2 point, float x0, float x1, float y0, float y1)
	{
		if(point.x > x0 && point.x < x1 && point.y > y0 && point.y < y1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Source of the buttons list and the jump, grab and pan buttons that drawControls draws. It is
	 * set by the constructor.
	 */
	public ButtonEngine mBe;

	
}
