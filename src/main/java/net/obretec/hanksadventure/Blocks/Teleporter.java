/*
 * Defines a teleporter block that links to one partner teleporter, marks the cell above itself in
 * the level data while it is free, and draws itself with a floating sprite effect. The constructor
 * links a pair in both directions. update runs before draw each tick, setting teleActive and
 * advancing timer, and both values steer what draw shows. draw and drawGhost share GraphicsData's
 * program, scratch matrices and the mLastId bind cache, so each leaves uniforms and bindings in a
 * state the next block drawn must expect.
 */
package net.obretec.hanksadventure.Blocks;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.openglesbook.common.ESTransform;

import net.obretec.hanksadventure.Block;
import net.obretec.hanksadventure.BlockEngine;
import net.obretec.hanksadventure.GraphicsData;
import net.obretec.hanksadventure.Level;
import net.obretec.hanksadventure.Player;
import net.obretec.hanksadventure.SoundManager;
import net.obretec.hanksadventure.Vector3;

public class Teleporter extends Block
{
		public int teleportID;
		/**
		 * Null until a pair is linked. The effect in draw needs it non-null.
		 */
		public Teleporter partner;
		/**
		 * Recomputed on every update, so it holds the result from the most recent tick.
		 */
		public boolean teleActive;
		/**
		 * Grows by 0.5 per update and is never reset here. It drives the sprites' bobbing and
		 * spin.
		 */
		public float timer;
		/**
		 * Tint of the block mesh, red by default. The sprites use its complement, so red gives
		 * (0,1,1).
		 */
		public Vector3 color;
		/**
		 * Passing an existing teleporter links both ways, so the first of a pair can be built with
		 * null and is completed when its partner is built.
		 */
		public Teleporter(Vector3 position,Teleporter inPartner,BlockEngine b)
		{
			super(position,b);
			teleportID=-1;
			teleActive=false;
			timer=0;
			color=new Vector3(1.0f,0f,0f);
			if(inPartner!=null)
			{
				partner=inPartner;
				inPartner.partner=this;
			}
			// draw and drawGhost read type as the mLastId cache key, and update writes
			// typeSecondary into the cell above.
			type=7;
			typeSecondary=8;
		}
		@Override
		public void update(Level level,SoundManager mSoundManager)
		{
			super.update(level, mSoundManager);
			// The position is truncated to grid indices, and y+1 must lie inside levelData. If
			// channel 0 of that cell is anything but 1 and the block is not carried, channel 1 is
			// marked and the teleporter counts as active.
			if(level.levelData[(int)position.x][(int)position.y+1][(int)position.z][0]!=1&&!held)
			{
				level.levelData[(int)position.x][(int)position.y+1][(int)position.z][1]=typeSecondary;
				teleActive=true;
			}
			else
			{
				teleActive=false;
			}
			// Advances whether or not the teleporter is active, so the animation phase keeps
			// running while it is idle.
			timer+=0.5f;
			
		}
		/**
		 * This override and the five after it only forward to Block with the same arguments.
		 */
		@Override
		public void putDown(Level level,Player player)
		{
			super.putDown(level, player);
		}
		@Override
		public void putDownPosition(Level level,Player player)
		{
			super.putDownPosition(level, player);
		}
		@Override
		public void pickUp(int[][][][] collisionMap,Player player)
		{
			super.pickUp(collisionMap, player);
		}
		@Override
		public void turnOff(int[][][][] collisionMap)
		{
			super.turnOff(collisionMap);
		}
		@Override
		public void reset(int[][][][] collisionMap)
		{
			super.reset(collisionMap);
		}
		@Override
		public void onSet(int[][][][] collisionMap)
		{
			super.onSet(collisionMap);
		}
		@Override
		public void draw(ESTransform perspective,ESTransform modelview,float[] mViewMatrix,GraphicsData mGD)
		{
			// The base drawing runs first, and then the block program is set up for this mesh.
			super.draw(perspective,modelview,mViewMatrix,mGD);
			GLES20.glUseProgram ( mGD.mBlockProgram );
			GLES20.glDisableVertexAttribArray ( mGD.mVColorLoc );

			///VBO Attempt
			 GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[2]);
		        GLES20.glVertexAttribPointer ( mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, 
	                     false, 32, 0 );
			    GLES20.glEnableVertexAttribArray ( mGD.mBlockPositionLoc );
	
			        
			        GLES20.glVertexAttribPointer ( mGD.mBlockNormalLoc, 3,  
			                              GLES20.GL_FLOAT, false, 32, 12 );
	
			        GLES20.glEnableVertexAttribArray ( mGD.mBlockNormalLoc );
			    
			    
			        GLES20.glVertexAttribPointer ( mGD.mBlockTexCoordLoc, 2, 
			                              GLES20.GL_FLOAT, false, 
			                              32, 24 );
	
			        GLES20.glEnableVertexAttribArray ( mGD.mBlockTexCoordLoc );
			     // Unbinding means the sprite's client-side arrays below are read from memory
			     // rather than taken as offsets into this buffer.
			     GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	
			      // VBO end
				GLES20.glUniform1i ( mGD.mBlockTexSamplerLoc, 3 );
	
		          GLES20.glUniform1i ( mGD.mBlockTexSamplerLoc2, 1 );
		          GLES20.glUniform3f ( mGD.mBlockLightLoc, 0.0f, 1.0f, -1.0f );
		          // This binds buffers[2] and may go on to the sprite program, neither of which
		          // drawGhost uses, so no cached state is recorded and the ghost rebinds its own.
		          mGD.mLastId=-1;
		          
		          // shadow only switches the shader's shaded flag on or off.
		          if(shadow)
		          {
		        	  GLES20.glUniform1i ( mGD.mBlockShadedLoc, 1 );
		          }
		          else
		          {
		        	  GLES20.glUniform1i ( mGD.mBlockShadedLoc, 0 );
		          }
		          GLES20.glUniform4f(mGD.mBlockColorLoc, color.x, color.y, color.z, 1f);
		          modelview.matrixLoadIdentity();
		          // When carried, the block is halved about its centre. Translating by +0.5,
		          // scaling by 0.5 and translating back fills position+0.25 to position+0.75.
		          if(held)
		          {
		        	  modelview.translate(position.x,position.y ,position.z);
		        	  modelview.translate(.5f, .5f, .5f);
		        	  modelview.scale(.5f, .5f, .5f);
		        	  modelview.translate(-.5f, -.5f, -.5f); 
		          }
		          else
		          {
		        	  // When placed, the block keeps full size at its grid corner.
		        	  modelview.scale(1f, 1f, 1f);
			          modelview.translate(position.x,position.y ,position.z);
		          }
		          
				         // The texture matrix is scale times translate, so a UV (u,v) becomes
				         // (0.5u, 0.25(v+1)). For UVs from 0 to 1 that picks u 0–0.5 and v
				         // 0.25–0.5.
				         Matrix.setIdentityM(mGD.mMVPTextureMatrix, 0);
				    	  Matrix.scaleM(mGD.mMVPTextureMatrix, 0, .5f, .25f, 1f);
				    	 
				         Matrix.translateM(mGD.mMVPTextureMatrix, 0, 0f, 1f, 0f);
				         // The MVP is perspective × view × model, built in two steps in the shared
				         // scratch matrix.
				         Matrix.multiplyMM( mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0 );
				         Matrix.multiplyMM ( mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
			      
			      GLES20.glUniformMatrix4fv ( mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0 );
			      GLES20.glUniformMatrix4fv ( mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0 );

			     
			 
			 // Indices come from client memory, because no element buffer is bound here.
			 GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGD.mAC.getNumIndices(),
	                       				  GLES20.GL_UNSIGNED_SHORT, mGD.mAC.getIndices() );
			 	             	
			 // Clears the tint so blocks drawn later are not coloured red.
			 GLES20.glUniform4f(mGD.mBlockColorLoc, 0f, 0f, 0f, 1f);
			 if(partner!=null)
			 {
				 // The effect shows only when both ends of the pair were active on their last
				 // update.
				 if(partner.teleActive&&teleActive)
				 {
					 //draw teleporter effect
					 GLES20.glUseProgram(mGD.mSpriteProgram2);
					 
					  // Sprite attributes are tightly packed (stride 0) and read from the sprite's
					  // own arrays.
					  GLES20.glVertexAttribPointer ( mGD.mSpritePositionLoc2, 3, GLES20.GL_FLOAT, false, 0, mGD.mSprite.getVertices() );
		              GLES20.glEnableVertexAttribArray ( mGD.mSpritePositionLoc2 );
			        
		              GLES20.glVertexAttribPointer ( mGD.mSpriteTexCoordLoc2, 2, 
		                                        GLES20.GL_FLOAT, false, 
		                                        0, mGD.mSprite.getTexCoords() );

		              GLES20.glEnableVertexAttribArray ( mGD.mSpriteTexCoordLoc2 );
		              
		              
		              //Sprite Texture
			          GLES20.glUniform1i ( mGD.mSpriteTexSamplerLoc2, 6 );
			          
			          //Sprite Color
			          
			          if(shadow)
			          {
			        	  // The sprite colour is the complement of the block colour with alpha 0.
			        	  GLES20.glUniform4f ( mGD.mSpriteColorLoc2, 1f-color.x , 1f-color.y, 1f-color.z, 0f );
			          }
			          else
			          {
			        	  GLES20.glUniform4f ( mGD.mSpriteColorLoc2, 1f-color.x, 1f-color.y, 1f-color.z, 0f);
			          }	          
			          // Three sprites are drawn, each resetting modelview. Only the not-held
			          // branch issues a draw call.
			          modelview.matrixLoadIdentity();
			          if(held)
			          {
			        	  modelview.translate(position.x+.5f,position.y+.5f ,position.z+.5f);
			        	  modelview.scale(.5f, .5f, .5f);
			          }
			          else
			          {
			        	  // The height is y + sin(timer/75)/2 + 1.6, so the sprite bobs between
			        	  // 1.1 and 2.1 above the block. For example, timer 75 gives sin(1)/2 ≈
			        	  // 0.42, which is y+2.02. It spins timer×2 degrees about Y and is tipped
			        	  // 90° about X to lie flat.
			        	  modelview.translate(position.x,(float)(position.y+Math.sin(timer/75f)/2+1.6f),position.z+.5f);
				          modelview.scale(1f, 1f, 1f);
				          modelview.translate(.5f,0f,0f);
				          modelview.rotate(timer*2f, 0f, 1f, 0f);
				          modelview.rotate(90f, 1f, 0f, 0f);
				          modelview.translate(-.5f,.5f,0f);
				          
			        	  // The first sprite samples the same UV region as the block mesh.
			        	  Matrix.setIdentityM(mGD.mMVPTextureMatrix, 0);
			  	    	  Matrix.scaleM(mGD.mMVPTextureMatrix, 0, .5f, .25f, 1f);
			  	    	 
			  	         Matrix.translateM(mGD.mMVPTextureMatrix, 0, 0f, 1f, 0f);
					         Matrix.multiplyMM( mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0 );
					         Matrix.multiplyMM ( mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
				      
				      GLES20.glUniformMatrix4fv ( mGD.mSpriteMVPLoc2, 1, false, mGD.mMVPMatrix, 0 );
				      GLES20.glUniformMatrix4fv ( mGD.mSpriteMVPTextureLoc2, 1, false, mGD.mMVPTextureMatrix, 0 );

				    	  GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGD.mSprite.getNumIndices(),
			           				  GLES20.GL_UNSIGNED_SHORT, mGD.mSprite.getIndices() );
			          }
				      
				      modelview.matrixLoadIdentity();
				      if(held)
			          {
			        	  modelview.translate(position.x+.5f,position.y+.5f ,position.z+.5f);
			        	  modelview.scale(.5f, .5f, .5f);
			          }
			          else
			          {
			        	  // The second sprite's phase is offset by 100 for bobbing and 200 for
			        	  // spin. At timer 0 it sits at sin(1.333)/2+1.6 ≈ 2.09 and is turned 400°
			        	  // (40°), while the first sits at 1.6 with no turn.
			        	  modelview.translate(position.x,(float)(position.y+Math.sin((timer+100f)/75f)/2+1.6f),position.z+.5f);
				          modelview.scale(1f, 1f, 1f);
				          modelview.translate(.5f,0f,0f);
				          modelview.rotate((timer+200f)*2f, 0f, 1f, 0f);
				          modelview.rotate(90f, 1f, 0f, 0f);
				          modelview.translate(-.5f,.5f,0f);
				          
			        	   // The second and third sprites sample the full texture through an
			        	   // identity matrix.
			        	   Matrix.setIdentityM(mGD.mMVPTextureMatrix, 0);
			  	    	  Matrix.scaleM(mGD.mMVPTextureMatrix, 0, 1f, 1f, 1f);
			  	    	 
					         Matrix.multiplyMM( mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0 );
					         Matrix.multiplyMM ( mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
				      
				      GLES20.glUniformMatrix4fv ( mGD.mSpriteMVPLoc2, 1, false, mGD.mMVPMatrix, 0 );
				      GLES20.glUniformMatrix4fv ( mGD.mSpriteMVPTextureLoc2, 1, false, mGD.mMVPTextureMatrix, 0 );

				    	  GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGD.mSprite.getNumIndices(),
			           				  GLES20.GL_UNSIGNED_SHORT, mGD.mSprite.getIndices() );
			          }
				      
				      
				      modelview.matrixLoadIdentity();
				      if(held)
			          {
			        	  modelview.translate(position.x+.5f,position.y+.5f ,position.z+.5f);
			        	  modelview.scale(.5f, .5f, .5f);
			          }
			          else
			          {
			        	  // The third sprite swaps the offsets: 200 for bobbing and 100 for spin.
			        	  // At timer 0 it sits at sin(2.667)/2+1.6 ≈ 1.83 and is turned 200°.
			        	  modelview.translate(position.x,(float)(position.y+Math.sin((timer+200f)/75f)/2+1.6f),position.z+.5f);
				          modelview.scale(1f, 1f, 1f);
				          modelview.translate(.5f,0f,0f);
				          modelview.rotate((timer+100f)*2f, 0f, 1f, 0f);
				          modelview.rotate(90f, 1f, 0f, 0f);
				          modelview.translate(-.5f,.5f,0f);
				          
			        	  Matrix.setIdentityM(mGD.mMVPTextureMatrix, 0);
			  	    	  Matrix.scaleM(mGD.mMVPTextureMatrix, 0, 1f, 1f, 1f);
			  	    	 
					         Matrix.multiplyMM( mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0 );
					         Matrix.multiplyMM ( mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
				      
				      GLES20.glUniformMatrix4fv ( mGD.mSpriteMVPLoc2, 1, false, mGD.mMVPMatrix, 0 );
				      GLES20.glUniformMatrix4fv ( mGD.mSpriteMVPTextureLoc2, 1, false, mGD.mMVPTextureMatrix, 0 );
					  // The block tint is reset in the block program, then the sprite program is
					  // bound again for the last sprite.
					  GLES20.glUseProgram(mGD.mBlockProgram);
					  // Here the reset alpha is blockAlpha, unlike the alpha of 1 used after the
					  // block mesh.
					  GLES20.glUniform4f(mGD.mBlockColorLoc, 0f, 0f, 0f, mGD.blockAlpha);
					  GLES20.glUseProgram(mGD.mSpriteProgram2);
					  
				    	  GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGD.mSprite.getNumIndices(),
			           				  GLES20.GL_UNSIGNED_SHORT, mGD.mSprite.getIndices() );
			          }
				      
					 
				 }
			 }
			 
		}
		@Override
		public void drawGhost(ESTransform perspective,ESTransform modelview,float[] mViewMatrix,GraphicsData mGD)
		{
			// State is rebound only when the last drawn type differs. Note that this path binds
			// buffers[3], while draw() uses buffers[2] and so leaves mLastId at -1.
			if ( mGD.mLastId != type )
			{
				// Bind the per-vertex position data
				GLES20.glUseProgram ( mGD.mBlockProgram );
				 GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[3]);
			        GLES20.glVertexAttribPointer ( mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, 
		                     false, 32, 0 );
				    GLES20.glEnableVertexAttribArray ( mGD.mBlockPositionLoc );
		
				        
				        GLES20.glVertexAttribPointer ( mGD.mBlockNormalLoc, 3,  
				                              GLES20.GL_FLOAT, false, 32, 12 );
		
				        GLES20.glEnableVertexAttribArray ( mGD.mBlockNormalLoc );
				    
				    
				        GLES20.glVertexAttribPointer ( mGD.mBlockTexCoordLoc, 2, 
				                              GLES20.GL_FLOAT, false, 
				                              32, 24 );
		
				        GLES20.glEnableVertexAttribArray ( mGD.mBlockTexCoordLoc );
				     GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		         
		          GLES20.glUniform1i ( mGD.mBlockTexSamplerLoc, 3 );
		          GLES20.glUniform1i ( mGD.mBlockTexSamplerLoc2, 1 );
		          GLES20.glUniform3f ( mGD.mBlockLightLoc, 0.0f, 1.0f, -1.0f );
		          // Recording type lets the next ghost of the same type skip the program,
		          // attribute and sampler setup above.
		          mGD.mLastId=type;
			}
    
          // Alpha blending is enabled for the ghost and is not turned off at the end of the
          // method.
          GLES20.glEnable(GLES20.GL_BLEND);
          GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
          
          
          
        
          modelview.matrixLoadIdentity();
          
    		 // The ghost sits at groundPosition, scaled to 0.75 about a centre lowered by 0.125.
    		 // It spans +0.125 to +0.875 in x and z, and 0 to 0.75 in y.
    		 modelview.translate(groundPosition.x,groundPosition.y-.125f ,groundPosition.z); 
	    	 modelview.translate(.5f, .5f, .5f);
	    	 modelview.scale(.75f, .75f, .75f);
          
	    	 modelview.translate(-.5f, -.5f, -.5f); 
         
	         Matrix.setIdentityM(mGD.mMVPTextureMatrix, 0);
	    	  Matrix.scaleM(mGD.mMVPTextureMatrix, 0, .5f, .25f, 1f);
	    	 
	         Matrix.translateM(mGD.mMVPTextureMatrix, 0, 0f, 1f, 0f);
	         // After the region mapping, UVs are squeezed to 0.01–0.99, so sampling stays 1%
	         // inside the region's edges.
	         Matrix.scaleM(mGD.mMVPTextureMatrix, 0, .98f, .98f, 1f);
	         Matrix.translateM(mGD.mMVPTextureMatrix, 0, .01f, .01f, 0f);
	         Matrix.multiplyMM( mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0 );
	         Matrix.multiplyMM ( mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
	      
        GLES20.glUniformMatrix4fv ( mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0 );
        GLES20.glUniformMatrix4fv ( mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0 );
        
        // The ghost uses the bevelled cube mesh rather than the block's own mesh.
        GLES20.glDrawElements ( GLES20.GL_TRIANGLES, mGD.mCubeBevel.getNumIndices(),
                                GLES20.GL_UNSIGNED_SHORT, mGD.mCubeBevel.getIndices() );
        
        // Clears the tint to all zeros, alpha included, after the ghost is drawn.
        GLES20.glUniform4f(mGD.mBlockColorLoc, 0f, 0f, 0f, 0f);
		}
}
