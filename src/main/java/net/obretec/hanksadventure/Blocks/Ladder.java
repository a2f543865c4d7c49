/*
 * Defines a block of type 9 whose engine hooks all forward to Block; only draw is specialised.
 * Unlike the buffer-object path of the other blocks, draw feeds vertex data from the client-side
 * buffer of mGD.mCubeBevel. It re-points the attributes whenever the previously drawn type differs
 * and samples the texture through an identity texture matrix.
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

public class Ladder extends Block
{
	public Ladder(Vector3 p, BlockEngine b)
	{
		super(p,b);
        // Type 9 is the key that draw compares with mGD.mLastId.
        type=9;
	}

	@Override
	public void update(Level level, SoundManager mSoundManager)
	{
		super.update(level, mSoundManager);
	}

	@Override
	public void putDown(Level level, Player player)
	{
		super.putDown(level, player);
	}

	@Override
	public void putDownPosition(Level level, Player player)
	{
		super.putDownPosition(level,player);
	}

	@Override
	public void pickUp(int[][][][] collisionMap, Player player)
	{
		super.pickUp(collisionMap, player);
	}

	@Override
	public void turnOff(int[][][][] collisionMap)
	{
		super.turnOff(collisionMap);
	}

	@Override
	public void onSet(int[][][][] collisionMap)
	{
		super.onSet(collisionMap);
	}

	@Override
	public void reset(int[][][][] collisionMap)
	{
		super.reset(collisionMap);
	}

	@Override
	public void draw(ESTransform perspective, ESTransform modelview,float[] mViewMatrix,GraphicsData mGD)
	{
        if(mGD.mLastId!=type)
        {
			GLES20.glUseProgram(mGD.mBlockProgram);
			
			// The buffer position selects where each attribute starts: element 0 for position, 3
			// for normal and 6 for texture coordinates, with a stride of 8 values (32 bytes).
			// Client-side pointers need the array buffer binding at 0, and the other blocks shown
			// unbind it after their setup.
			mGD.mCubeBevel.mBuffer.position(0);
			GLES20.glVertexAttribPointer(mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, false, 8 * 4, mGD.mCubeBevel.mBuffer);
			GLES20.glEnableVertexAttribArray(mGD.mBlockPositionLoc);
			mGD.mCubeBevel.mBuffer.position(3);
			GLES20.glVertexAttribPointer(mGD.mBlockNormalLoc, 3, GLES20.GL_FLOAT, false, 8 * 4, mGD.mCubeBevel.mBuffer);
			GLES20.glEnableVertexAttribArray(mGD.mBlockNormalLoc);
			mGD.mCubeBevel.mBuffer.position(6);
			GLES20.glVertexAttribPointer(mGD.mBlockTexCoordLoc, 2, GLES20.GL_FLOAT, false, 8 * 4, mGD.mCubeBevel.mBuffer);
			GLES20.glEnableVertexAttribArray(mGD.mBlockTexCoordLoc);
			
			GLES20.glUniform1i(mGD.mBlockTexSamplerLoc, 3);
			GLES20.glUniform1i(mGD.mBlockTexSamplerLoc2, 1);

		    GLES20.glUniform3f(mGD.mBlockLightLoc,0,1,-1);
		    // These pointers reference mCubeBevel's buffer, so any other type drawn next must
		    // rebind its own attributes, which the mLastId check forces.
		    mGD.mLastId=type;
        }
        GLES20.glDisableVertexAttribArray(mGD.mVColorLoc);
        
        if(shadow)
        {
			GLES20.glUniform1i(mGD.mBlockShadedLoc,1);
        }
        else
        {
			GLES20.glUniform1i(mGD.mBlockShadedLoc,0);
        }

        modelview.matrixLoadIdentity();
        // A held ladder is drawn at half size about its cell centre, spanning position+0.25 to
        // position+0.75.
        if(held)
		{
			modelview.translate(position.x,position.y,position.z);
			modelview.translate(0.5f,0.5f,0.5f);
			modelview.scale(0.5f,0.5f,0.5f);
			modelview.translate(-0.5f,-0.5f,-0.5f);
		}
		else
		{
			modelview.scale(1, 1, 1);
			modelview.translate(position.x,position.y,position.z);
		}
		
        // With the identity texture matrix, coordinates are used as stored, unlike the crate and
        // iron block, which remap them.
        Matrix.setIdentityM(mGD.mMVPTextureMatrix,0);
		Matrix.multiplyMM(mGD.mMVPMatrix,0,mViewMatrix,0,modelview.get(), 0);
		Matrix.multiplyMM(mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);
		GLES20.glUniform4f(mGD.mBlockColorLoc,0,0,0,mGD.blockAlpha);
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mGD.mCubeBevel.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGD.mCubeBevel.getIndices());
	}
}
