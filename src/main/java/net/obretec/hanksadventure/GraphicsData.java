/*
 * Holds the OpenGL ES 2.0 state the renderer draws with: five compiled shader programs with their
 * attribute and uniform locations, the meshes, the vertex buffer uploads and eight texture ids,
 * where textureIDs[i] is the texture bound to unit i. The constructor reads nine shader sources
 * from assets, builds the programs, loads the textures in menu form, generates the meshes and sets
 * ready last. setUpMenuTextures, loadMenuPage and setUpGameTextures later replace only units 0 to
 * 3, and they keep graphicsMode and currentMenuReady in step. Every GLES20 call here needs a
 * current GL context on the calling thread.
 */
package net.obretec.hanksadventure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.openglesbook.common.ESShader;
import com.openglesbook.common.ESShapes;
import com.openglesbook.common.ESTransform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

public class GraphicsData {

	/**
	 * Becomes true only as the constructor's final step, after every program, texture and mesh has
	 * been set up.
	 */
	public boolean ready = false;

    //main data
    public ESTransform perspective = new ESTransform();
    public ESTransform modelview = new ESTransform();
    /**
     * Its mBuffer is uploaded into buffers[0] by setUpVBOS.
     */
    public ESShapes mCube = new ESShapes();
    public ESShapes mWater = new ESShapes();
    public ESShapes mRing = new ESShapes();

    public ESShapes menuLevel1 = new ESShapes();
    public ESShapes menuLevel2 = new ESShapes();

    public float blockAlpha 		= 0.0f;
    public int mLastId		 		= -1;

    /**
     * Sixteen floats, enough for one 4x4 matrix.
     */
    public float[] mMVPMatrix 		= new float[16];
    public float[] mMVPTextureMatrix= new float[16];

    public ESShapes mCubeBevel = new ESShapes();
	public ESShapes mCrateDouble = new ESShapes();
	public ESShapes mPot = new ESShapes();
    
    public int SadaShadowTexture = 0;
    /**
     * setUpVBOS reads entries 0 and 2 to 5 of this array. No code here assigns it, so it has to be
     * set to an array of at least six buffer names before setUpVBOS runs.
     */
    public int[] buffers;
    
    
    /**
     * Entry i holds the texture id bound to texture unit GL_TEXTURE0 + i, for units 0 to 7. The
     * delete calls rely on this layout, e.g. deleting (3, offset 1) frees units 1 to 3.
     */
    public int[] textureIDs = new int[8];

    /**
     * Set to "menu" by the constructor and setUpMenuTextures, and to "game" by setUpGameTextures.
     */
    public String graphicsMode = "none";
    /**
     * Selects the page drawable for unit 0. Values 0 to 5 map to page1 to page6, e.g. 2 loads
     * page3.
     */
    public int currentMenuPage = 0;
    /**
     * Cleared at the start of loadMenuPage and set again at its end.
     */
    public boolean currentMenuReady = true;
    
    //used to change between menu and in-game textures
    public void setUpMenuTextures(Context context){
        // pick the menu background at random
        if(rand.nextFloat() > 0.75f){
            // nextFloat is uniform in [0, 1), so this branch is taken about one time in four.
            menuBackgroundMode = 1;
        }else{
            menuBackgroundMode = 0;
        }

        // The textures that units 0 to 3 held until now are freed, as each is loaded anew below.
        GLES20.glDeleteTextures(4, textureIDs, 0);

        // The unit is made active first because the loader's own glBindTexture attaches the new
        // texture to whichever unit is active. The bind that follows names that same id.
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE1 );
        textureIDs[1] = loadTextureAlias(context, R.drawable.sada);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[1]);

        // Only pages 0 to 5 have a texture, one for each of level select's pages.
        if(currentMenuPage==0){
            // Page textures go through loadTexture565, so they are decoded without alpha and
            // filtered with GL_NEAREST.
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==1){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==2){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==3){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==4){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==5){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }

        // The background and banner are loaded with linear filtering, like the texture on unit 1.
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE2 );
        textureIDs[2] = loadTextureAlias(context, R.drawable.menubackground);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[2]);

        GLES20.glActiveTexture ( GLES20.GL_TEXTURE3 );
        textureIDs[3] = loadTextureAlias(context, R.drawable.menubanner);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[3]);
    
        // This leaves unit 3 active, so a later glBindTexture with no glActiveTexture before it
        // lands on unit 3.
        graphicsMode = "menu";
    }
    
    /**
     * Replaces only the page texture on unit 0, freeing the old one. currentMenuReady is false
     * while the load runs and true again once the page is bound.
     */
    public void loadMenuPage(Context context){
    	currentMenuReady = false;
    	// The count of 1 at offset 0 frees only textureIDs[0], the page on unit 0. Units 1 to 7
    	// are untouched.
    	GLES20.glDeleteTextures(1, textureIDs, 0);
    	//load the texture of the current menu page
        if(currentMenuPage==0){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==1){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==2){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==3){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==4){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }else if(currentMenuPage==5){
            GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
            textureIDs[0] = loadTexture565(context, R.drawable.page6);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        }
        currentMenuReady = true;
    }


    /**
     * Swaps units 1 to 3 to the in-game set, freeing the menu's, and marks graphicsMode as "game".
     * Units 0 and 4 to 7 keep whatever was bound to them before.
     */
    public void setUpGameTextures(Context context){
        // Offset 1 with count 3 frees textureIDs[1], [2] and [3]. Unit 0's page and units 4 to 7
        // stay allocated.
        GLES20.glDeleteTextures(3, textureIDs, 1);
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE1 );
        // Unit 1 switches from the linear-filtered texture used in the menu to this 565,
        // nearest-filtered one.
        textureIDs[1] = loadTexture565(context, R.drawable.black);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[1]);

        GLES20.glActiveTexture ( GLES20.GL_TEXTURE2 );
        textureIDs[2] = loadTexture565(context, R.drawable.cliffhd);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[2]);

        GLES20.glActiveTexture ( GLES20.GL_TEXTURE3 );
        // Of the three game textures, only this one is linear filtered and keeps its alpha
        // channel.
        textureIDs[3] = loadTextureAlias(context, R.drawable.crates);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[3]);

        graphicsMode = "game";
    }
    

    /**
     * Program built from SimpleVertex.vsh and SimpleFragment.fsh. Each location below comes from
     * glGetAttribLocation or glGetUniformLocation, which return -1 for a name the linked program
     * does not have.
     */
    public int mProgramObject;
    public int mPositionLoc;
    public int mNormalLoc;
    public int mTexCoordLoc;
    public int mVColorLoc;
    public int mMVPLoc;
    public int mMVPTextureLoc;
    public int mLightLoc;
    public int mColorLoc;
    public int mTexLoc;
    public int mTexSamplerLoc;
    
    
    /**
     * Program built from SimpleVertexSprite.vsh and SimpleFragmentSprite.fsh.
     */
    public int mProgramObjectSprite;
    public int mSpritePositionLoc;
    public int mSpriteTextureLoc;
    public int mSpriteMVPLoc;
    public int mSpriteMVPTextureLoc;
    public int mSpriteTexSamplerLoc;
    public int mBlackLoc;
    public int mAlphaLoc;
    
    
    
    /**
     * Program built from SimpleVertexPlayer.vsh and SimpleFragmentPlayer.fsh. Its extra uniforms
     * are u_right, u_left, u_strength, front and alpha.
     */
    public int mProgramObjectPlayer;
    public int mPlayerPositionLoc;
    public int mPlayerTextureLoc;
    public int mPlayerMVPLoc;
    public int mPlayerMVPTextureLoc;
    public int mPlayerTexSamplerLoc;
    public int mPlayerShadowRight;
    public int mPlayerShadowLeft;
    public int mPlayerShadowStrength;
    public int mPlayerFrontLoc;
    public int mPlayerAlphaLoc;
    
    
    
    /**
     * Program built from BlockVertex.vsh and BlockFragment.fsh. It has two samplers, u_Texture and
     * u_Texture2, so two texture units can be sampled in one draw.
     */
    public int mBlockProgram;
    public int mBlockPositionLoc;
    public int mBlockNormalLoc;
    public int mBlockTexCoordLoc;
    public int mBlockVColorLoc;
    public int mBlockMVPLoc;
    public int mBlockMVPTextureLoc;
    public int mBlockLightLoc;
    public int mBlockColorLoc;
    public int mBlockTexSamplerLoc;
    public int mBlockTexSamplerLoc2;
    public int mBlockShadedLoc;
    
    
    /**
     * Program built from the assets SpriteVertex.fsh and SpriteFragment.fsh. It takes a u_color
     * uniform where the first sprite program takes u_black and alpha.
     */
    public int mSpriteProgram2;
    public int mSpritePositionLoc2;
    public int mSpriteTexCoordLoc2;
    public int mSpriteMVPLoc2;
    public int mSpriteMVPTextureLoc2;
    public int mSpriteColorLoc2;
    public int mSpriteTexSamplerLoc2;

	/**
	 * Generated in the constructor with genAC(0.98f) and uploaded to buffers[2] by setUpVBOS.
	 */
	public ESShapes mAC = new ESShapes();
	/**
	 * Generated with genFlat(1.0f). setUpVBOS does not upload it.
	 */
	public ESShapes mSprite = new ESShapes();
	
	/**
	 * Copies five meshes' mBuffer contents into array buffers with GL_STATIC_DRAW, at indices 0,
	 * 2, 3, 4 and 5; index 1 is not written. The byte size is capacity * Float.SIZE / 8, i.e.
	 * capacity * 4, which treats capacity as a float count, so a 36-float buffer becomes 144
	 * bytes. Binding 0 after each upload stops later glVertexAttribPointer calls from being read
	 * as offsets into the last buffer, so client-side arrays keep working.
	 */
	public void setUpVBOS(){
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mCube.mBuffer.capacity() * Float.SIZE / 8, mCube.mBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mAC.mBuffer.capacity() * Float.SIZE / 8, mAC.mBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[3]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mCubeBevel.mBuffer.capacity() * Float.SIZE / 8, mCubeBevel.mBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[4]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mPot.mBuffer.capacity() * Float.SIZE / 8, mPot.mBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[5]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mCrateDouble.mBuffer.capacity() * Float.SIZE / 8, mCrateDouble.mBuffer, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}
    
    
    /**
     * Package-private. The order of work is: pick menuBackgroundMode, read the shader sources,
     * link five programs and look up their locations, load eight textures, set graphicsMode,
     * generate the meshes, and finally set ready. It ends with unit 7 active.
     */
    GraphicsData(Context context){
       
            // pick the menu background at random
            if(rand.nextFloat() > 0.75f){
                menuBackgroundMode = 1;
            }else{
                menuBackgroundMode = 0;
            }

            // One accumulator per asset file. Each starts empty so it can be appended to line by
            // line.
            String vShaderStr ="";
            String fShaderStr ="";

            // The same reader pair is reassigned for each of the nine files, in the order the
            // files are read below.
            InputStreamReader isr =null;
            BufferedReader br=null;
            String line;
            
            String SpriteVertex = "";
            String SpriteVertex2 = "";
            String SpriteFragment2 ="";
            String SpriteFragment ="";
            String PlayerFragment="";
            String PlayerVertex="";

            String vBlockShaderStr = "";
            String fBlockShaderStr = "";
            
            // readLine strips line terminators, so each source is joined into a single line. The
            // shader text therefore must not depend on line breaks.
            try {

					//load Block Vertex Shader
            		isr = new InputStreamReader(context.getAssets().open("BlockVertex.vsh"));
            		br = new BufferedReader(isr);
            		while((line = br.readLine())!=null){
            			vBlockShaderStr+=line;
                    }
            		
            		//load Block Fragment shader
            		isr = new InputStreamReader(context.getAssets().open("BlockFragment.fsh"));
            		br = new BufferedReader(isr);
            		while((line = br.readLine())!=null){
            			fBlockShaderStr+=line;
                    }
            		
            		//load Sprite Fragment Shader
					isr = new InputStreamReader(context.getAssets().open("SpriteFragment.fsh"));
					br = new BufferedReader(isr);
					while((line = br.readLine())!=null){
						SpriteFragment2+=line;
					}
            		
					//load Sprite Vertex shader
					isr = new InputStreamReader(context.getAssets().open("SpriteVertex.fsh"));
					br = new BufferedReader(isr);
					while((line = br.readLine())!=null){
						SpriteVertex2+=line;
					}
					
            		//load simple vertex shader
            		isr = new InputStreamReader(context.getAssets().open("SimpleVertex.vsh"));
            		br = new BufferedReader(isr);
            		while((line = br.readLine())!=null){
            			vShaderStr+=line;
            		}
            		
            		//load simple sprite shaders
            		isr = new InputStreamReader(context.getAssets().open("SimpleVertexSprite.vsh"));
            		br = new BufferedReader(isr);
            		while((line = br.readLine())!=null){
            			SpriteVertex+=line;
            		}
            		
            		
            		
            		isr = new InputStreamReader(context.getAssets().open("SimpleFragmentSprite.fsh"));
                    br = new BufferedReader(isr);
                    while((line = br.readLine())!=null){
                    SpriteFragment+=line;
                    }
                    
                    
            		
            		
					isr = new InputStreamReader(context.getAssets().open("SimpleVertexPlayer.vsh"));
                    br = new BufferedReader(isr);
                    while((line = br.readLine())!=null){
                    PlayerVertex+=line;
                    }
                    
                    
                    isr = new InputStreamReader(context.getAssets().open("SimpleFragmentPlayer.fsh"));
                    br = new BufferedReader(isr);
                    while((line = br.readLine())!=null){
                    PlayerFragment+=line;
                    }
                    
            		
            		isr = new InputStreamReader(context.getAssets().open("SimpleFragment.fsh"));
            		br = new BufferedReader(isr);
            		while((line = br.readLine())!=null){
            			fShaderStr+=line;
                    }
            		
            		
            	
				} catch (IOException e) {
					// The first failing open or read ends the whole try block. That file and every
					// file after it keep the text read so far, at most an empty string, and the
					// programs below are still built from them.
					e.printStackTrace();
			}


        mProgramObject = ESShader.loadProgram ( vShaderStr, fShaderStr );



        // Get the attribute locations
        mPositionLoc  = GLES20.glGetAttribLocation ( mProgramObject, "a_position" );
        // This program's attribute names are a_position, vNormal2, a_TexCoordinate and vColor.
        mNormalLoc = GLES20.glGetAttribLocation ( mProgramObject, "vNormal2" );
        mTexCoordLoc  = GLES20.glGetAttribLocation ( mProgramObject, "a_TexCoordinate" );
        mVColorLoc = GLES20.glGetAttribLocation ( mProgramObject, "vColor" );

        // Get the uniform locations
        mMVPLoc = GLES20.glGetUniformLocation( mProgramObject, "u_mvpMatrix" );
        mMVPTextureLoc = GLES20.glGetUniformLocation( mProgramObject, "u_mvpTextureMatrix" );
        mLightLoc  = GLES20.glGetUniformLocation ( mProgramObject, "lightDir" );
        mColorLoc  = GLES20.glGetUniformLocation ( mProgramObject, "a_color" );
        mTexLoc  = GLES20.glGetUniformLocation ( mProgramObject, "tex" );
        mTexSamplerLoc = GLES20.glGetUniformLocation ( mProgramObject, "u_Texture" );

        // Reuses a_position, a_TexCoordinate, u_mvpMatrix, u_mvpTextureMatrix and u_Texture, the
        // same names as the simple program.
        mProgramObjectSprite   = ESShader.loadProgram ( SpriteVertex, SpriteFragment );
        mSpritePositionLoc  = GLES20.glGetAttribLocation ( mProgramObjectSprite, "a_position" );
        mSpriteTextureLoc  = GLES20.glGetAttribLocation ( mProgramObjectSprite, "a_TexCoordinate" );
        mSpriteMVPLoc  = GLES20.glGetUniformLocation ( mProgramObjectSprite, "u_mvpMatrix" );
        mSpriteMVPTextureLoc  = GLES20.glGetUniformLocation ( mProgramObjectSprite, "u_mvpTextureMatrix" );
        mSpriteTexSamplerLoc  = GLES20.glGetUniformLocation ( mProgramObjectSprite, "u_Texture" );
        mBlackLoc = GLES20.glGetUniformLocation ( mProgramObjectSprite, "u_black" );
        mAlphaLoc  = GLES20.glGetUniformLocation ( mProgramObjectSprite, "alpha" );
    

        // Same shared names as the sprite program, plus the player-only uniforms.
        mProgramObjectPlayer   = ESShader.loadProgram ( PlayerVertex, PlayerFragment );
        mPlayerPositionLoc  = GLES20.glGetAttribLocation ( mProgramObjectPlayer, "a_position" );
        mPlayerTextureLoc  = GLES20.glGetAttribLocation ( mProgramObjectPlayer, "a_TexCoordinate" );
        mPlayerMVPLoc  = GLES20.glGetUniformLocation ( mProgramObjectPlayer, "u_mvpMatrix" );
        mPlayerMVPTextureLoc  = GLES20.glGetUniformLocation ( mProgramObjectPlayer, "u_mvpTextureMatrix" );
        mPlayerTexSamplerLoc  = GLES20.glGetUniformLocation ( mProgramObjectPlayer, "u_Texture" );
        mPlayerShadowRight  = GLES20.glGetUniformLocation ( mProgramObjectPlayer, "u_right" );
        mPlayerShadowLeft  = GLES20.glGetUniformLocation ( mProgramObjectPlayer, "u_left" );
        mPlayerShadowStrength  = GLES20.glGetUniformLocation ( mProgramObjectPlayer, "u_strength" );
        mPlayerFrontLoc  = GLES20.glGetUniformLocation ( mProgramObjectPlayer, "front" );
        mPlayerAlphaLoc= GLES20.glGetUniformLocation ( mProgramObjectPlayer, "alpha" );
        

        
        // This program is built from the first two files read, BlockVertex.vsh and
        // BlockFragment.fsh.
        mBlockProgram = ESShader.loadProgram ( vBlockShaderStr, fBlockShaderStr );
        
        // Get the attribute locations
        mBlockPositionLoc  = GLES20.glGetAttribLocation ( mBlockProgram, "a_position" );
        mBlockNormalLoc = GLES20.glGetAttribLocation ( mBlockProgram, "vNormal2" );
        mBlockTexCoordLoc  = GLES20.glGetAttribLocation ( mBlockProgram, "a_TexCoordinate" );

        // Get the uniform locations
        mBlockMVPLoc = GLES20.glGetUniformLocation( mBlockProgram, "u_mvpMatrix" );
        mBlockMVPTextureLoc = GLES20.glGetUniformLocation( mBlockProgram, "u_mvpTextureMatrix" );
        mBlockLightLoc  = GLES20.glGetUniformLocation ( mBlockProgram, "lightDir" );
        mBlockColorLoc  = GLES20.glGetUniformLocation ( mBlockProgram, "a_color" );
        mBlockTexSamplerLoc = GLES20.glGetUniformLocation ( mBlockProgram, "u_Texture" );
        mBlockTexSamplerLoc2 = GLES20.glGetUniformLocation ( mBlockProgram, "u_Texture2" );
        mBlockShadedLoc = GLES20.glGetUniformLocation ( mBlockProgram, "u_Shaded" );
        
        
        
        // The sources were read third and fourth, before the simple shaders.
        mSpriteProgram2   = ESShader.loadProgram ( SpriteVertex2, SpriteFragment2 );
        mSpritePositionLoc2  = GLES20.glGetAttribLocation ( mSpriteProgram2, "a_position" );
        mSpriteTexCoordLoc2  = GLES20.glGetAttribLocation ( mSpriteProgram2, "a_TexCoordinate" );
        mSpriteMVPLoc2  = GLES20.glGetUniformLocation ( mSpriteProgram2, "u_mvpMatrix" );
        mSpriteMVPTextureLoc2  = GLES20.glGetUniformLocation ( mSpriteProgram2, "u_mvpTextureMatrix" );
        mSpriteColorLoc2  = GLES20.glGetUniformLocation ( mSpriteProgram2, "u_color" );
        mSpriteTexSamplerLoc2 = GLES20.glGetUniformLocation ( mSpriteProgram2, "u_Texture" );



        // Unit 4 is loaded first and is never replaced by the menu or game swaps.
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE4 );
        textureIDs[4] = loadTextureAlias(context, R.drawable.overlay);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[4]);
        
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE0 );
        // currentMenuPage starts at 0, so units 0 to 3 get the same set that setUpMenuTextures
        // loads for page 0.
        textureIDs[0] = loadTexture565(context, R.drawable.page1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);

        GLES20.glActiveTexture ( GLES20.GL_TEXTURE1 );
        textureIDs[1] = loadTextureAlias(context, R.drawable.sada);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[1]);

        GLES20.glActiveTexture ( GLES20.GL_TEXTURE2 );
        textureIDs[2] = loadTextureAlias(context, R.drawable.menubackground);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[2]);
        
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE3 );
        textureIDs[3] = loadTextureAlias(context, R.drawable.menubanner);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[3]);
        
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE5 );
        // Same drawable as unit 1, but loaded with loadTexture and so with GL_NEAREST. Unlike unit
        // 1, it survives setUpGameTextures, which puts the black texture on unit 1.
        textureIDs[5] = loadTexture(context, R.drawable.sada);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[5]);
        
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE6 );
        // Units 6 and 7 are loaded once here and none of the swap methods delete them.
        textureIDs[6] = loadTextureAlias(context, R.drawable.sprites);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[6]);
        
        GLES20.glActiveTexture ( GLES20.GL_TEXTURE7 );
        textureIDs[7] = loadTextureAlias(context, R.drawable.textmap);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[7]);

        graphicsMode = "menu";
        
        // Four meshes are generated with 0.98f and two with 1.0f. setUpVBOS later uploads
        // mCrateDouble, mAC, mCubeBevel and mPot.
        mCrateDouble.genCubeBevelDouble(0.98f);
        
        mAC.genAC(0.98f);
        
        mCubeBevel.genCubeBevel(0.98f);
        mPot.genPot(0.98f);
        
        mSprite.genFlat(1.0f);

        
        
        mRing.genRing(1.0f);
        
        
        // This is reached even after an IOException above, since that exception is caught and only
        // printed.
        ready = true;
    }
    
    /**
     * Creates one texture name, decodes the resource, binds the new texture to the active unit
     * with GL_NEAREST min and mag filters, uploads it as mip level 0 and returns the name. The
     * texture is left bound on the active unit. Because the min filter uses no mipmaps, level 0
     * alone is enough to make the texture complete.
     */
    public static int loadTexture(Context mContext, final int resourceId)
	{
		final int[] textureHandle = new int[1];

		GLES20.glGenTextures(1, textureHandle, 0);

		if (textureHandle[0] != 0)
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Turning scaling off keeps the bitmap at its stored pixel size, so the size does not
			// change with screen density.
			options.inScaled = false;

			final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId, options);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

			// GLUtils chooses the GL format and type from the bitmap's own config, so the decode
			// options decide what is uploaded.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

			// glTexImage2D copies the pixels into GL, so the bitmap can be recycled at once.
			bitmap.recycle();
		}

		// A zero name means glGenTextures produced no texture. Throwing here stops a caller from
		// binding 0, which is the default texture.
		if (textureHandle[0] == 0)
		{
			throw new RuntimeException("Error loading texture.");
		}
		
		return textureHandle[0];
	}
	
/**
 * Same steps as loadTexture. The only difference is that the bitmap is decoded as RGB_565.
 */
public static int loadTexture565(Context mContext, final int resourceId)
	{
		final int[] textureHandle = new int[1];

		GLES20.glGenTextures(1, textureHandle, 0);

		if (textureHandle[0] != 0)
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			// RGB_565 uses 16 bits per pixel and has no alpha channel, so it needs half the memory
			// of 32-bit ARGB. It is used here for the pages, black and cliffhd.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId, options);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

			bitmap.recycle();
		}

		if (textureHandle[0] == 0)
		{
			throw new RuntimeException("Error loading texture.");
		}
		
		return textureHandle[0];
	}

 /**
  * Same steps as loadTexture, except that both filters are GL_LINEAR, so scaled texels are blended
  * rather than taken from the nearest one.
  */
 public static int loadTextureAlias(Context mContext, final int resourceId)
	{
		final int[] textureHandle = new int[1];

		GLES20.glGenTextures(1, textureHandle, 0);

		if (textureHandle[0] != 0)
		{
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;

			final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId, options);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

			bitmap.recycle();
		}

		if (textureHandle[0] == 0)
		{
			throw new RuntimeException("Error loading texture.");
		}
		
		
		
		return textureHandle[0];
	}
    
    

    
    /**
     * Field initializers run before the constructor body even though this one is declared near the
     * end, so rand is ready when the constructor uses it. setUpMenuTextures draws from the same
     * generator.
     */
    private Random rand = new Random();
    
    /**
     * Always 0 or 1. The initializer runs first, then the constructor and setUpMenuTextures
     * overwrite it with the random pick.
     */
    public int menuBackgroundMode = 0;
    
    
    
}
