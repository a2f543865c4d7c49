package net.obretec.hanksadventure.Blocks;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.openglesbook.common.ESTransform;

import net.obretec.hanksadventure.BlockEngine;
import net.obretec.hanksadventure.GraphicsData;
import net.obretec.hanksadventure.Vector3;

/**
 * Air conditioner, type 5. It marks the open cells above it with typeSecondary (6), the air
 * current, exactly as a Pot marks its plant with 4, so it takes Pot's onSet, reset, pickUp and
 * turnOff; the plant's growth is kept but never drawn. Player.move lifts a player standing in a 6.
 */
public class AirConditioner extends Pot
{
	//------------------------------------------------------------------------

	public AirConditioner (Vector3 p, BlockEngine b)
	{
		// Set after super so they replace the values Pot's constructor gives. Pot's onSet writes
		// typeSecondary, so the cells above hold 6, not the plant's 4.
		super(p, b);
		type = 5;
		typeSecondary = 6;
	}

	//------------------------------------------------------------------------

	@Override
	public void draw (ESTransform perspective, ESTransform modelview, float[] mViewMatrix, GraphicsData mGD)
	{
		// Shared block state is rebound only when the previous draw was a different type.
		if (mGD.mLastId != type)
		{
			GLES20.glUseProgram (mGD.mBlockProgram);

			// The vertex layout comes from buffers[2] while the indices come from mAC, so the two
			// must describe the same mesh.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[2]);

			// Interleaved layout, 32-byte stride: position at 0, normal at 12, texcoord at 24.
			GLES20.glVertexAttribPointer(mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, false, 32, 0);
			GLES20.glEnableVertexAttribArray (mGD.mBlockPositionLoc);

			GLES20.glVertexAttribPointer(mGD.mBlockNormalLoc, 3, GLES20.GL_FLOAT, false, 32, 12);
			GLES20.glEnableVertexAttribArray (mGD.mBlockNormalLoc);

			// Load the texture coordinate
			GLES20.glVertexAttribPointer(mGD.mBlockTexCoordLoc, 2, GLES20.GL_FLOAT, false, 32, 24);
			GLES20.glEnableVertexAttribArray (mGD.mBlockTexCoordLoc);

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

			// Bind the texture
			GLES20.glUniform1i (mGD.mBlockTexSamplerLoc, 3);
			GLES20.glUniform1i (mGD.mBlockTexSamplerLoc2, 1);

			GLES20.glUniform3f (mGD.mBlockLightLoc, 0.0f, 1.0f, -1.0f);

			mGD.mLastId = type;
		}

		// This runs on every draw, outside the cached block, so the colour attribute is off even
		// when binding is skipped.
		GLES20.glDisableVertexAttribArray (mGD.mVColorLoc);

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
			// When held, the block is drawn at half size around its cell centre.
			modelview.translate (position.x, position.y, position.z);

			modelview.translate (0.5f, 0.5f, 0.5f);
			modelview.scale (0.5f, 0.5f, 0.5f);
			modelview.translate (-0.5f, -0.5f, -0.5f);
		}
		else
		{
			modelview.scale (1.0f, 1.0f, 1.0f);
			modelview.translate (position.x, position.y, position.z);
		}

		Matrix.setIdentityM (mGD.mMVPTextureMatrix, 0);
		// Picks cell (3,0) of the crates texture's 4x4 grid.
		Matrix.scaleM (mGD.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1.0f);
		// Texture coordinates u 0..1 map to 0.75..1.0 and v to 0..0.25. Unlike Crate, there is no
		// 0.98 inset.
		Matrix.translateM (mGD.mMVPTextureMatrix, 0, 3, 0, 0);
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0);
		// The two products give perspective · view · model, built in mMVPMatrix.
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv (mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv (mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);

		// The tint colour is zero; only its alpha, blockAlpha, is passed on.
		GLES20.glUniform4f (mGD.mBlockColorLoc, 0.0f, 0.0f, 0.0f, mGD.blockAlpha);

		// Draw the block
		GLES20.glDrawElements (GLES20.GL_TRIANGLES, mGD.mAC.getNumIndices( ), GLES20.GL_UNSIGNED_SHORT, mGD.mAC.getIndices());
	}
}
