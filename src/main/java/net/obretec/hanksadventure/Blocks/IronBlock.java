/*
 * Defines a block of type 11 that cannot be picked up: the constructor clears canPickUp, and every
 * engine hook except draw forwards to Block unchanged. draw renders the mesh in mGD.mAC from
 * vertex buffer 2. It reuses the GL setup when the previous block had the same type and picks its
 * own region of the texture through the texture matrix.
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

public class IronBlock extends Block
{
	public IronBlock(Vector3 p, BlockEngine b)
	{
		super(p,b);
        // Cleared for this block, while the pick-up hooks below still forward to Block.
        canPickUp=false;
		type=11;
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
	public void draw(ESTransform perspective, ESTransform modelview,float[] mViewMatrix,GraphicsData mGD)
	{
        // As with the other blocks, program and attribute setup is skipped when mGD.mLastId
        // already equals 11.
        if(mGD.mLastId!=type)
        {
			GLES20.glUseProgram(mGD.mBlockProgram);
			
			// buffers[2] uses the same 8-float interleaved layout: position at byte 0, normal at
			// byte 12 and texture coordinates at byte 24.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[2]);
		    GLES20.glVertexAttribPointer(mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, false, 4 * 8, 0);
		    GLES20.glEnableVertexAttribArray(mGD.mBlockPositionLoc);
	    	GLES20.glVertexAttribPointer(mGD.mBlockNormalLoc, 3, GLES20.GL_FLOAT, false, 4 * 8, 3 * 4);
		    GLES20.glEnableVertexAttribArray(mGD.mBlockNormalLoc);
		    GLES20.glVertexAttribPointer(mGD.mBlockTexCoordLoc, 2, GLES20.GL_FLOAT, false, 4 * 8, 6 * 4);
			GLES20.glEnableVertexAttribArray(mGD.mBlockTexCoordLoc);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			
			GLES20.glUniform1i(mGD.mBlockTexSamplerLoc, 3);
			GLES20.glUniform1i(mGD.mBlockTexSamplerLoc2, 1);

		    GLES20.glUniform3f(mGD.mBlockLightLoc,0,1,-1);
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
        // A held block is halved about its cell centre, so it spans position+0.25 to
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

        Matrix.setIdentityM(mGD.mMVPTextureMatrix,0);
		// The texture matrix maps (u,v) to (0.5u, 0.25(v+1)), so u covers 0..0.5 and v covers
		// 0.25..0.5 of the texture.
		Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.5f,0.25f,1);
		Matrix.translateM(mGD.mMVPTextureMatrix,0,0.0f,1,0);

		Matrix.multiplyMM(mGD.mMVPMatrix,0,mViewMatrix,0,modelview.get(), 0);
		Matrix.multiplyMM(mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);
		GLES20.glUniform4f(mGD.mBlockColorLoc,0,0,0,mGD.blockAlpha);
		// Indices come from mGD.mAC, not from the bevelled cube mesh that the crate and ladder
		// draw.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mGD.mAC.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGD.mAC.getIndices());
	}
}
