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
 * Air conditioner, type 5. It marks the open cells above it with typeSecondary (6), the air
 * current, in the same way a Pot marks its plant. Player.move lifts a player standing in a 6.
 */
public class AirConditioner extends Block
{
	//------------------------------------------------------------------------

	public AirConditioner (Vector3 p, BlockEngine b)
	{
		super(p, b);
		type = 5;
		typeSecondary = 6;
	}

	//------------------------------------------------------------------------

	@Override
	public void update (Level level, SoundManager mSoundManager)
	{
		super.update(level, mSoundManager);
	}

	//------------------------------------------------------------------------

	@Override
	public void pickUp (int[][][][] collisionMap, Player player)
	{
		// Same test as Block.pickUp: the direction cell must be off the outer ring of the map, and
		// there must be no solid cell one level above the target cell or the player's own cell.
		if ((int)player.direction.x != 0 && (int)player.direction.z != 0 &&
			(int)player.direction.x != collisionMap[0].length - 1 && (int)player.direction.z != collisionMap[0].length - 1)
		{
			if (collisionMap[(int)player.direction.x][(int)player.direction.y + 1][(int)player.direction.z][0] == 1 ||
				collisionMap[(int)player.position.x][(int)player.position.y + 1][(int)player.position.z][0] == 1)
				{
					return;
				}
		}
		else
		{
			return;
		}

		held = true;
		player.blockHeld = this;

		// Clear both layers of this block's cell: the solid flag and the type onSet wrote.
		collisionMap[(int)(position.x)][(int)(position.y)][(int)(position.z)][0] = 0;
		collisionMap[(int)(position.x)][(int)(position.y)][(int)(position.z)][1] = 0;

		// Wipe the air current from the column above, up to the first solid cell.
		for (int yi = (int)position.y + 1; yi < collisionMap[0].length;yi++)
		{
			if (collisionMap[(int)(position.x)][yi][(int)(position.z)][0] == 1)
			{
				break;
			}
			else
			{
				collisionMap[(int)(position.x)][yi][(int)(position.z)][1] = 0;
			}
		}
	}

	//------------------------------------------------------------------------

	@Override
	public void turnOff (int[][][][] collisionMap)
	{
		super.turnOff(collisionMap);

		// Unlike pickUp, this loop does not stop at a solid cell. It clears layer 1 in every
		// non-solid cell of the whole column.
		for (int yi = (int)position.y + 1; yi < collisionMap[0].length;yi++)
		{
			if (collisionMap[(int)(position.x)][yi][(int)(position.z)][0] != 1)
			{
				collisionMap[(int)(position.x)][yi][(int)(position.z)][1] = 0;
			}
		}
	}

	//------------------------------------------------------------------------

	@Override
	public void reset (int[][][][] collisionMap)
	{
		super.reset(collisionMap);

		// Clearing starts two cells up, so the cell directly above keeps its layer-1 value until
		// the shadow pass below rewrites it.
		for (int yi = (int)position.y + 2; yi < collisionMap[0].length;yi++)
		{
			if (collisionMap[(int)(position.x)][yi][(int)(position.z)][0] == 1)
			{
				break;
			}
			else
			{
				collisionMap[(int)(position.x)][yi][(int)(position.z)][1] = 0;
			}
		}

		if (shadow)
		{
			for (int yi = (int)position.y + 1; yi < collisionMap[0].length;yi++)
			{
				if (collisionMap[(int)(position.x)][yi][(int)(position.z)][0] == 1)
				{
					break;
				}
				else
				{
					collisionMap[(int)(position.x)][yi][(int)(position.z)][1] = typeSecondary;
				}
			}
		}
		else
		{
			aboveHeight = -1;
		}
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
	public void onSet (int[][][][] collisionMap)
	{
		super.onSet(collisionMap);

		if (shadow)
		{
			// Mark every non-solid cell above with typeSecondary, up to the first solid cell. The
			// current only blows when something solid caps the column.
			for (int yi = (int)position.y + 1; yi < collisionMap[0].length;yi++)
			{
				if (collisionMap[(int)(position.x)][yi][(int)(position.z)][0] == 1)
				{
					break;
				}
				else
				{
					collisionMap[(int)(position.x)][yi][(int)(position.z)][1] = typeSecondary;
				}
			}
		}
		else
		{
			aboveHeight = -1;
		}
	}

	//------------------------------------------------------------------------

	@Override
	public void draw (ESTransform perspective, ESTransform modelview, float[] mViewMatrix, GraphicsData mGD)
	{
		// Shared block state is rebound only when the previous draw was a different type.
		if (mGD.mLastId != type)
		{
			GLES20.glUseProgram (mGD.mBlockProgram);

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
		Matrix.translateM (mGD.mMVPTextureMatrix, 0, 3, 0, 0);
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0);
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv (mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv (mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);

		GLES20.glUniform4f (mGD.mBlockColorLoc, 0.0f, 0.0f, 0.0f, mGD.blockAlpha);

		// Draw the block
		GLES20.glDrawElements (GLES20.GL_TRIANGLES, mGD.mAC.getNumIndices( ), GLES20.GL_UNSIGNED_SHORT, mGD.mAC.getIndices());
	}
}
