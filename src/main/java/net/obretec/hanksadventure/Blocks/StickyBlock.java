/*
 * Sticky block: it sets the sticky flag and otherwise leaves all game logic to Block, every
 * override only calling super. Drawing matches SlidingBlock, with the same program, buffer 2 and
 * mesh mAC, but a different type id and texture tile. The setup is cached on mGD.mLastId, so
 * alternating sticky and sliding blocks redo identical setup each time the type changes. Per-block
 * state (shade flag, model transform, texture matrix) is set on every call before the single
 * indexed draw.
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

public class StickyBlock extends Block
{
	//------------------------------------------------------------------------

	public StickyBlock (Vector3 p, BlockEngine b)
	{
		super(p, b);
		// Type 12 is the key compared with mGD.mLastId when drawing.
		type = 12;
		sticky = true;
	}

	//------------------------------------------------------------------------

	@Override
	public void update (Level level, SoundManager mSoundManager)
	{
		super.update(level, mSoundManager);
	}

	//------------------------------------------------------------------------

	@Override
	public void putDown (Level level, Player player)
	{
		super.putDown(level, player);
	}

	//------------------------------------------------------------------------

	@Override
	public void putDownPosition (Level level, Player player)
	{
		super.putDownPosition(level, player);
	}

	//------------------------------------------------------------------------

	@Override
	public void pickUp (int[][][][] collisionMap, Player player)
	{
		super.pickUp(collisionMap, player);
	}

	//------------------------------------------------------------------------

	@Override
	public void turnOff (int[][][][] collisionMap)
	{
		super.turnOff(collisionMap);
	}

	//------------------------------------------------------------------------

	@Override
	public void reset (int[][][][] collisionMap)
	{
		super.reset(collisionMap);
	}

	//------------------------------------------------------------------------

	@Override
	public void onSet (int[][][][] collisionMap)
	{
		super.onSet(collisionMap);
	}

	//------------------------------------------------------------------------

	@Override
	public void draw (ESTransform perspective, ESTransform modelview, float[] mViewMatrix, GraphicsData mGD)
	{
		// Skips setup when the previous draw was also type 12; a pot draw sets mLastId to -1, so
		// the block drawn after a pot always redoes it.
		if (mGD.mLastId != type)
		{
			GLES20.glUseProgram (mGD.mBlockProgram);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[2]);

			// Interleaved 32-byte vertices: three position floats at offset 0, three normal floats
			// at 12, two texture coordinates at 24.
			GLES20.glVertexAttribPointer(mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, false, 32, 0);
			GLES20.glEnableVertexAttribArray (mGD.mBlockPositionLoc);

			GLES20.glVertexAttribPointer(mGD.mBlockNormalLoc, 3, GLES20.GL_FLOAT, false, 32, 12);
			GLES20.glEnableVertexAttribArray (mGD.mBlockNormalLoc);

			// Load the texture coordinate
			GLES20.glVertexAttribPointer(mGD.mBlockTexCoordLoc, 2, GLES20.GL_FLOAT, false, 32, 24);
			GLES20.glEnableVertexAttribArray (mGD.mBlockTexCoordLoc);

			// Unbinding keeps the pointers on buffer 2 while leaving no array buffer bound for
			// later client-side draws.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

			// Bind the texture
			GLES20.glUniform1i (mGD.mBlockTexSamplerLoc, 3);
			GLES20.glUniform1i (mGD.mBlockTexSamplerLoc2, 1);

			GLES20.glUniform3f (mGD.mBlockLightLoc, 0.0f, 1.0f, -1.0f);

			mGD.mLastId = type;
		}

		// Done on every call, even when the cached setup is skipped.
		GLES20.glDisableVertexAttribArray (mGD.mVColorLoc );

		// The shaded flag is per block, so it is sent on every draw rather than in the cached
		// block.
		if (shadow)
		{
			GLES20.glUniform1i (mGD.mBlockShadedLoc, 1);
		}
		else
		{
			GLES20.glUniform1i (mGD.mBlockShadedLoc, 0);
		}

		modelview.matrixLoadIdentity();

		if (held)
		{
			// Held, the block is halved about its cell centre: local 0 lands at position + 0.25
			// and local 1 at position + 0.75.
			modelview.translate (position.x, position.y, position.z);

			modelview.translate (0.5f, 0.5f, 0.5f);
			modelview.scale (0.5f, 0.5f, 0.5f);
			modelview.translate (-0.5f, -0.5f, -0.5f);
		}
		else
		{
			// The unit scale changes nothing; the block's local origin is placed at position.
			modelview.scale (1.0f, 1.0f, 1.0f);
			modelview.translate (position.x, position.y, position.z);
		}

		Matrix.setIdentityM (mGD.mMVPTextureMatrix, 0);
		Matrix.scaleM (mGD.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1.0f);
		// The sticky block's own tile of the 4x4 sheet: column 3, row 1.
		Matrix.translateM (mGD.mMVPTextureMatrix, 0, 3, 1, 0);
		// The two multiplications give perspective × view × modelview in mMVPMatrix.
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0);
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv (mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv (mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);

		// Colour is zero, with the shared blockAlpha as alpha.
		GLES20.glUniform4f (mGD.mBlockColorLoc, 0.0f, 0.0f, 0.0f, mGD.blockAlpha);

		// Draw the block
		GLES20.glDrawElements (GLES20.GL_TRIANGLES, mGD.mAC.getNumIndices( ), GLES20.GL_UNSIGNED_SHORT, mGD.mAC.getIndices());
	}
}
