/*
 * Pot block that grows a plant above it: each update adds a little to growth until it fills the
 * free height from the pot up to aboveHeight. pickUp, turnOff, reset and onSet all set growth back
 * to zero. onSet and reset write typeSecondary into layer 1 of the collision-map column above the
 * pot while shadow is set, and pickUp, turnOff and reset clear that layer again. Drawing sends the
 * pot mesh through the block program, then two textured sprite quads through the sprite program,
 * stretched by growth.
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

public class Pot extends Block
{
	/**
	 * growth is the plant's extra height in world units on top of its base size of one; draw adds
	 * it to both the plant's vertical offset and its vertical scale.
	 */
	public float growth = 0, growthGoal = 0;

	//------------------------------------------------------------------------

	public Pot (Vector3 p, BlockEngine b)
	{
		super(p, b);
		// typeSecondary is the value onSet and reset write into layer 1 of the cells above the
		// pot.
		type = 3;
		typeSecondary = 4;
	}

	//------------------------------------------------------------------------

	@Override
	public void update (Level level, SoundManager mSoundManager)
	{
		super.update (level, mSoundManager);

		// aboveHeight - position.y is the room above the pot, and growth climbs 0.01 per update
		// until it reaches it; a pot at y = 2 with aboveHeight 5 has a gap of 3, reached after
		// about 300 updates. With aboveHeight at -1 the gap is negative for any y of 0 or more, so
		// nothing grows.
		if (growth < aboveHeight - position.y)
		{
			growth += 0.01f;
		}
	}

	//------------------------------------------------------------------------

	@Override
	public void pickUp (int[][][][] collisionMap, Player player)
	{
		// Refuses pick-up when the cell indexed by player.direction has x or z equal to 0 or to
		// collisionMap[0].length - 1.
		if ((int)player.direction.x != 0 && (int)player.direction.z != 0 &&
			(int)player.direction.x != collisionMap[0].length - 1 && (int)player.direction.z != collisionMap[0].length - 1)
		{
			// Also refuses when layer 0 holds 1 in the cell just above that target or just above
			// the player's own cell.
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

		// Unlike SlidingBlock and StickyBlock, this does not call super.pickUp: it marks itself
		// held, registers with the player and clears both layers of its own cell itself.
		held = true;
		player.blockHeld = this;


		collisionMap[(int)(position.x)][(int)(position.y)][(int)(position.z)][0] = 0;
		collisionMap[(int)(position.x)][(int)(position.y)][(int)(position.z)][1] = 0;

		growth = 0;

		// Clears layer 1 upward from the cell above the pot, stopping at the first cell whose
		// layer 0 is 1, which undoes what onSet wrote.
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

		growth = 0;

		// Unlike pickUp and reset, this walk does not stop at a solid cell: it clears layer 1 in
		// every cell up to the top of the column and skips only cells whose layer 0 is 1.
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

		growth = 0;

		// Clears layer 1 from the cell directly above up to the first solid cell; the shadow pass
		// below writes it again.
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

		// With shadow set, the same walk writes typeSecondary, 4, into layer 1 up to the first
		// solid cell; without it aboveHeight becomes -1, which stops update from growing the
		// plant.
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

		growth = 0;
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

		// Marks the column the same way reset does, but with no clearing pass first.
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

		growth = 0;
	}

	//------------------------------------------------------------------------

	@Override
	public void draw (ESTransform perspective, ESTransform modelview, float[] mViewMatrix, GraphicsData mGD)
	{
		// ********************************** POT
		GLES20.glUseProgram (mGD.mBlockProgram);

		GLES20.glDisableVertexAttribArray ( mGD.mVColorLoc );

		// Load the vertex position
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[4]);

		// Buffer 4 holds interleaved 32-byte vertices: three position floats at offset 0, three
		// normal floats at 12 and two texture coordinates at 24.
		GLES20.glVertexAttribPointer(mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, false, 32, 0);
		GLES20.glEnableVertexAttribArray (mGD.mBlockPositionLoc);

		// Load the normal
		GLES20.glVertexAttribPointer(mGD.mBlockNormalLoc, 3, GLES20.GL_FLOAT, false, 32, 12);
		GLES20.glEnableVertexAttribArray (mGD.mBlockNormalLoc);

		// Load the texture coordinate
		GLES20.glVertexAttribPointer(mGD.mBlockTexCoordLoc, 2, GLES20.GL_FLOAT, false, 32, 24);
		GLES20.glEnableVertexAttribArray (mGD.mBlockTexCoordLoc);

		// The attribute pointers keep buffer 4, and with no buffer bound the sprite arrays below
		// can be given as client memory.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		// Bind the texture
		GLES20.glUniform1i (mGD.mBlockTexSamplerLoc, 3);
		GLES20.glUniform1i (mGD.mBlockTexSamplerLoc2, 1);

		GLES20.glUniform3f (mGD.mBlockLightLoc, 0.0f, 1.0f, -1.0f);

		// Forces the next SlidingBlock or StickyBlock draw to redo its cached setup, because this
		// method leaves the sprite program active.
		mGD.mLastId = -1;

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
			// Held, the pot is halved about its cell centre: a vertex at local 0 lands at position
			// + 0.25 and one at local 1 at position + 0.75.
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
		// mMVPMatrix ends as perspective × view × modelview, built in two multiplications.
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0);
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv (mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv (mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);

		GLES20.glUniform4f (mGD.mBlockColorLoc, 0.0f, 0.0f, 0.0f, mGD.blockAlpha);

		// Draw the pot
		GLES20.glDrawElements (GLES20.GL_TRIANGLES, mGD.mPot.getNumIndices( ), GLES20.GL_UNSIGNED_SHORT, mGD.mPot.getIndices());

		// ********************************** POT PLANT

		GLES20.glUseProgram (mGD.mSpriteProgram2);

		// The plant quad comes from client-side arrays with stride 0 rather than from a buffer
		// object.
		GLES20.glVertexAttribPointer (mGD.mSpritePositionLoc2, 3, GLES20.GL_FLOAT, false, 0, mGD.mSprite.getVertices());
		GLES20.glEnableVertexAttribArray (mGD.mSpritePositionLoc2);

		GLES20.glVertexAttribPointer (mGD.mSpriteTexCoordLoc2, 2, GLES20.GL_FLOAT, false, 0, mGD.mSprite.getTexCoords());
		GLES20.glEnableVertexAttribArray (mGD.mSpriteTexCoordLoc2);

		// Bind the texture
		GLES20.glUniform1i (mGD.mSpriteTexSamplerLoc2, 6);

		// A shadowed plant gets 0.3 grey in the sprite colour uniform; otherwise the colour is
		// zero.
		if (shadow)
		{
			GLES20.glUniform4f (mGD.mSpriteColorLoc2, 0.3f, 0.3f, 0.3f, 0f);
		}
		else
		{
			GLES20.glUniform4f (mGD.mSpriteColorLoc2, 0.0f, 0.0f, 0.0f, 0f);
		}

		modelview.matrixLoadIdentity();

		if (held)
		{
			// Held, the plant is a half-size quad at the cell centre, and growth is not applied.
			modelview.translate (position.x + 0.5f, position.y + 0.5f, position.z + 0.5f);
			modelview.scale (0.5f, 0.5f, 0.5f);
		}
		else
		{
			// Placed, the plant sits one unit above the pot plus growth and is stretched by 1 +
			// growth; with growth 0.5 it starts at position.y + 1.5 with vertical scale 1.5.
			modelview.translate (position.x + 0.1f, position.y + 1.0f + growth, position.z + 0.5f);
			modelview.scale (0.8f, 1.0f + growth, 5f);
		}

		Matrix.setIdentityM (mGD.mMVPTextureMatrix, 0);
		// The texture transform works out to 0.25 × (t + (2, 1)) after the vertical stretch: tile
		// column 2, row 1 of a 4×4 sheet. With growth 0, v from 0 to 1 maps to 0.25 to 0.55.
		Matrix.scaleM (mGD.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1.0f);
		Matrix.translateM (mGD.mMVPTextureMatrix, 0, 2, 1, 0);
		Matrix.scaleM (mGD.mMVPTextureMatrix, 0, 1f, (1f + growth) * 1.2f, 1.0f);

		Matrix.multiplyMM (mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0);
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv (mGD.mSpriteMVPLoc2, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv (mGD.mSpriteMVPTextureLoc2, 1, false, mGD.mMVPTextureMatrix, 0);

		// Draw the quad
		GLES20.glDrawElements (GLES20.GL_TRIANGLES, mGD.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGD.mSprite.getIndices());

		if (shadow)
		{
			GLES20.glUniform4f (mGD.mSpriteColorLoc2, 0.3f, 0.3f, 0.3f, 0f);
		}
		else
		{
			GLES20.glUniform4f (mGD.mSpriteColorLoc2, 0.0f, 0.0f, 0.0f, 0f);
		}

		modelview.matrixLoadIdentity();

		if (held)
		{
			modelview.translate (position.x + 0.5f, position.y + 0.5f, position.z + 0.5f);
			modelview.scale (0.5f, 0.5f, 0.5f);
		}
		else
		{
			modelview.translate (position.x + 0.1f, position.y + 1.0f + growth, position.z + 0.5f);
			modelview.scale (0.8f, 1.0f + growth, 0.8f);

			// The second quad is turned 90 degrees about the vertical axis through local x = 0.5;
			// when held it is not turned and lands exactly on the first.
			modelview.translate (0.5f,0.0f,0.0f);
			modelview.rotate (90, 0, 1, 0);
			modelview.translate (-0.5f,0.0f,0.0f);
		}

		Matrix.setIdentityM (mGD.mMVPTextureMatrix, 0);
		// The same tile as the first quad, stretched vertically.
		Matrix.scaleM (mGD.mMVPTextureMatrix, 0, 0.25f, 0.25f, 1.0f);
		Matrix.translateM (mGD.mMVPTextureMatrix, 0, 2, 1, 0);
		Matrix.scaleM (mGD.mMVPTextureMatrix, 0, 1f, (1f + growth) * 1.2f, 1.0f);

		Matrix.multiplyMM (mGD.mMVPMatrix, 0, mViewMatrix, 0, modelview.get(), 0);
		Matrix.multiplyMM (mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);

		GLES20.glUniformMatrix4fv (mGD.mSpriteMVPLoc2, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv (mGD.mSpriteMVPTextureLoc2, 1, false, mGD.mMVPTextureMatrix, 0);

		// Draw the quad
		GLES20.glDrawElements (GLES20.GL_TRIANGLES, mGD.mSprite.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGD.mSprite.getIndices());
	}
}
