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

/**
 * Plain one-cell crate the player carries; type 2. All logic apart from drawing is inherited
 * unchanged.
 */
public class Crate extends Block
{
	// the cell of the crates texture's 4x4 grid that the block shows
	protected int textureColumn=2, textureRow=0;

	public Crate(Vector3 p, BlockEngine b)
	{
		super(p,b);
		// Subclasses set their own type after this constructor returns. The type is also the key
		// of the bindState cache.
		type=2;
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

	/**
	 * GL program and attribute setup, skipped when the last block drawn was of the same type.
	 */
	private void bindState(GraphicsData mGD)
	{
		// mLastId is shared by every block type. Two crates in a row bind once, while a Crate (2)
		// after a Cloud (10) binds again. A draw that changes this state without changing mLastId
		// leaves the next block of the same type drawing with that draw's state.
		if(mGD.mLastId!=type)
		{
			GLES20.glUseProgram(mGD.mBlockProgram);

			// Vertex buffer 3 holds mCubeBevel, interleaved 8 floats (32 bytes) per vertex:
			// position at byte 0, normal at byte 12, texcoord at byte 24.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[3]);
			GLES20.glVertexAttribPointer(mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, false, 4 * 8, 0);
			GLES20.glEnableVertexAttribArray(mGD.mBlockPositionLoc);
			GLES20.glVertexAttribPointer(mGD.mBlockNormalLoc, 3, GLES20.GL_FLOAT, false, 4 * 8, 3 * 4);
			GLES20.glEnableVertexAttribArray(mGD.mBlockNormalLoc);
			GLES20.glVertexAttribPointer(mGD.mBlockTexCoordLoc, 2, GLES20.GL_FLOAT, false, 4 * 8, 6 * 4);
			GLES20.glEnableVertexAttribArray(mGD.mBlockTexCoordLoc);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

			// Block textures are read from unit 3 and the second sampler from unit 1. Those units
			// must hold them before drawing.
			GLES20.glUniform1i(mGD.mBlockTexSamplerLoc, 3);
			GLES20.glUniform1i(mGD.mBlockTexSamplerLoc2, 1);

			GLES20.glUniform3f(mGD.mBlockLightLoc,0,1,-1);
			mGD.mLastId=type;
		}
	}

	@Override
	public void draw(ESTransform perspective, ESTransform modelview,float[] mViewMatrix,GraphicsData mGD)
	{
		bindState(mGD);
		// This is outside bindState, so it happens for every crate.
		GLES20.glDisableVertexAttribArray(mGD.mVColorLoc);

		if(shadow)
		{
			GLES20.glUniform1i(mGD.mBlockShadedLoc,1);
		}
		else
		{
			GLES20.glUniform1i(mGD.mBlockShadedLoc,0);
		}

		// The modelview is shared, so each draw starts from identity.
		modelview.matrixLoadIdentity();
		if(held)
		{
			modelview.translate(position.x,position.y,position.z);
			// Scales to 0.75 about the cell centre so the carried crate shrinks in place.
			modelview.translate(0.5f,0.5f,0.5f);
			// Scaled by 0.75 about the centre, corner 0 lands at 0.125 and corner 1 at 0.875 of
			// the cell.
			modelview.scale(0.75f,0.75f,0.75f);
			modelview.translate(-0.5f,-0.5f,-0.5f);
		}
		else
		{
			modelview.scale(1, 1, 1);
			modelview.translate(position.x,position.y,position.z);
		}

		Matrix.setIdentityM(mGD.mMVPTextureMatrix,0);
		// Picks the block's cell of the crates texture's 4x4 grid, shrunk to 98% and offset by
		// 0.01 so neighbouring cells do not bleed in.
		Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.25f,0.25f,1);
		// A texcoord t maps to 0.25·(column + 0.98·(t + 0.01)). For cell (2,0), u runs from about
		// 0.502 to 0.747.
		Matrix.translateM(mGD.mMVPTextureMatrix,0,textureColumn,textureRow,0);
		Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.98f,0.98f,1);
		Matrix.translateM(mGD.mMVPTextureMatrix,0,0.01f,0.01f,0);
		Matrix.multiplyMM(mGD.mMVPMatrix,0,mViewMatrix,0,modelview.get(), 0);
		// The two products give perspective · view · model.
		Matrix.multiplyMM(mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);

		GLES20.glUniform4f(mGD.mBlockColorLoc,0,0,0,mGD.blockAlpha);

		// These indices must match the vertices bound from buffers[3] in bindState.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mGD.mCubeBevel.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGD.mCubeBevel.getIndices());
	}

	@Override
	public void drawGhost(ESTransform perspective, ESTransform modelview,float[] mViewMatrix,GraphicsData mGD)
	{
		// -999 means putDownPosition found no place to set the crate down, so there is no ghost.
		if(groundPosition.x==-999)
		{
			return;
		}

		// The ghost shares bindState with draw, so a ghost drawn after a crate of the same type
		// binds nothing.
		bindState(mGD);
		GLES20.glDisableVertexAttribArray(mGD.mVColorLoc);

		// Blending is turned on here and left on after the draw.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// The ghost's alpha comes from this tint, not from blockAlpha.
		GLES20.glUniform4f(mGD.mBlockColorLoc,0,0,0,0.5f);

		modelview.matrixLoadIdentity();
		// Ghost sits where the crate will land, dropped 0.125 and shown at 0.75 size about its
		// centre, at half alpha.
		modelview.translate(groundPosition.x,groundPosition.y-0.125f,groundPosition.z);
		// The 0.125 drop cancels the inset from scaling. For groundPosition (4,2,5) the ghost
		// spans y 2.0 to 2.75, so its bottom rests on the floor of the cell.
		modelview.translate(0.5f,0.5f,0.5f);
		modelview.scale(0.75f,0.75f,0.75f);
		modelview.translate(-0.5f,-0.5f,-0.5f);

		Matrix.setIdentityM(mGD.mMVPTextureMatrix,0);
		Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.25f,0.25f,1);
		Matrix.translateM(mGD.mMVPTextureMatrix,0,textureColumn,textureRow,0);
		Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.98f,0.98f,1);
		Matrix.translateM(mGD.mMVPTextureMatrix,0,0.01f,0.01f,0);
		Matrix.multiplyMM(mGD.mMVPMatrix,0,mViewMatrix,0,modelview.get(), 0);
		Matrix.multiplyMM(mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mGD.mCubeBevel.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGD.mCubeBevel.getIndices());

		// Sets the tint alpha back to 0, the value blocks are drawn with by default.
		GLES20.glUniform4f(mGD.mBlockColorLoc,0,0,0,0);
	}
}
