/*
 * Models a movable crate two cells tall (type 13, size 2). Its collision footprint is the cell at
 * position and the one at position.y+1 in the four-dimensional collision map, where index [0]
 * holds a solid flag (1) and index [1] the block type. onSet writes both cells; pickUp and turnOff
 * clear them. canPickUp and pickUp share one clearance test, and putDownPosition and putDown share
 * another: the first fills groundPosition for the drawGhost preview and the second moves the
 * crate. After each placement the column above is scanned to set shadow and aboveHeight, which
 * draw turns into a shading uniform.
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

public class CrateDouble extends Block
{
    public CrateDouble(Vector3 p,BlockEngine b)
    {
        super(p,b);
        // Type 13 is the value onSet writes into index [1] of both occupied cells, and the key
        // that draw and drawGhost compare with mGD.mLastId.
        type=13;
        size=2;
    }

    @Override
	public void update(Level level, SoundManager mSoundManager)
	{
		super.update(level, mSoundManager);
	}

    @Override
	public void pickUp(int[][][][] collisionMap, Player player)
	{
		// Refuses when the faced cell, truncated to ints, lies on index 0 or on the last index
		// bounded by collisionMap[0].length, or when the cell two above the faced cell or two
		// above the player is solid. The test matches canPickUp exactly, so the two must change
		// together.
		if((int)player.direction.x!=0&&
		   (int)player.direction.z!=0&&
		   (int)player.direction.x!=collisionMap[0].length-1&&
           (int)player.direction.z!=collisionMap[0].length-1&&
           collisionMap[(int)player.direction.x][(int)player.direction.y+2][(int)player.direction.z][0]!=1&&
           collisionMap[(int)player.position.x][(int)player.position.y+2][(int)player.position.z][0]!=1)
		{
			held=true;
            player.blockHeld=this;
            // Clears the solid flag and the type for both cells the crate fills, so nothing
            // collides with it while it is held.
            collisionMap[(int)position.x][(int)position.y][(int)position.z][0]=0;
    		collisionMap[(int)position.x][(int)position.y+1][(int)position.z][0]=0;
    		collisionMap[(int)position.x][(int)position.y+1][(int)position.z][1]=0;
            collisionMap[(int)position.x][(int)position.y][(int)position.z][1]=0;
		}
	}

    @Override
	public boolean canPickUp(int[][][][] collisionMap, Player player)
	{
		// Read-only copy of pickUp's clearance test; it changes nothing in the map.
		if((int)player.direction.x!=0&&
		   (int)player.direction.z!=0&&
		   (int)player.direction.x!=collisionMap[0].length-1&&
           (int)player.direction.z!=collisionMap[0].length-1&&
           collisionMap[(int)player.direction.x][(int)player.direction.y+2][(int)player.direction.z][0]!=1&&
           collisionMap[(int)player.position.x][(int)player.position.y+2][(int)player.position.z][0]!=1)
		{
			return true;
		}
		return false;
	}

    @Override
	public void turnOff(int[][][][] collisionMap)
	{
        // Only the solid flags of the two cells are cleared; the type entries in index [1] keep
        // their values.
        collisionMap[(int)position.x][(int)position.y+1][(int)position.z][0]=0;
        collisionMap[(int)position.x][(int)position.y][(int)position.z][0]=0;
		held=false;
	}

    @Override
	public void reset(int[][][][] collisionMap)
	{
		grounded=false;
        aboveHeight=0;
		// Snaps the position to whole cells so the (int) casts below index the intended column;
		// for example 3.6 becomes 4.0 rather than truncating to 3.
		position.x=Math.round(position.x);
		position.y=Math.round(position.y);
		position.z=Math.round(position.z);

		boolean above=false;
		// Scans upward from the cell above the crate's top half. With position.y=3 and the first
		// solid cell at j=7, aboveHeight becomes 6, the last free cell under that ceiling. With
		// nothing above, aboveHeight ends at -1 and shadow is off.
		for(int j=(int)position.y+2;j<collisionMap[0].length;j++)
		{
			if(collisionMap[(int)position.x][j][(int)position.z][0]==1)
			{
				aboveHeight=j-1;
				above=true;
				break;
			}
		}

        if(above)
		{
			shadow=true;
		}
		else
		{
			shadow=false;
			aboveHeight=-1;
		}
	}

    @Override
	public void putDown(Level level, Player player)
	{
		// Placement needs all of these: the faced cell inside the border, the two cells above it
		// free in levelData, and a playArea value there that is not -1 and is below direction.y.
		// It also needs notColliding to return false for the cell half a unit below the player.
		// putDownPosition uses the same test.
		if((int)player.direction.x!=0&&
		   (int)player.direction.z!=0&&
		   (int)player.direction.x!=level.levelData[0].length-1&&
		   (int)player.direction.z!=level.levelData[0].length-1&&
		   level.levelData[(int)player.direction.x][(int)player.direction.y+1][(int)player.direction.z][0]!=1&&
		   level.levelData[(int)player.direction.x][(int)player.direction.y+2][(int)player.direction.z][0]!=1&&
		   player.playArea[(int)player.direction.x][(int)player.direction.z]!=-1&&
		   player.playArea[(int)player.direction.x][(int)player.direction.z]<player.direction.y&&
		   !notColliding((int)player.position.x,(int)(player.position.y-0.5f),(int)player.position.z,level))
		{
	        // The crate lands one cell above the faced cell.
	        position.set((int)player.direction.x,((int)player.direction.y+1),(int)player.direction.z);
			// Adding 100 makes this column fail the playArea < direction.y test on later calls
			// unless direction.y exceeds the new value.
			player.playArea[(int)player.direction.x][(int)player.direction.z]=player.playArea[(int)player.direction.x][(int)player.direction.z]+100;

			// Pushes the player out of the newly filled cell along the axis they approach from.
			// With direction.x=4 and player.x=5.1, (int)(5.1-0.24)=4 reaches the cell, so player.x
			// becomes 5.24, a 0.24 gap from the crate's face.
			if((int)player.position.x>(int)player.direction.x) //coming from positive x
			{
				if((int)(player.position.x-0.24f)<=(int)player.direction.x)
				{
					player.position.x=(int)player.direction.x+1+0.24f;
				}
			}
			else if((int)player.position.x<(int)player.direction.x) //coming from negative x
			{
				if((int)(player.position.x+0.24f)>=(int)player.direction.x)
				{
					player.position.x=(int)player.direction.x-0.24f;
				}
			}
			else if((int)player.position.z>(int)player.direction.z) //coming from positive z
			{
				if((int)(player.position.z-0.24f)<=(int)player.direction.z)
				{
					player.position.z=(int)player.direction.z+1+0.24f;
				}
			}
			else if((int)player.position.z<(int)player.direction.z) //coming from negative z
			{
				if((int)(player.position.z+0.24f)>=(int)player.direction.z)
				{
					player.position.z=(int)player.direction.z-0.24f;
				}
			}

			// In the positive x case, a player whose x fraction is below 0.22 moves to the cell
			// floor plus 0.22; for example 6.1 becomes 6.22.
			if((int)player.position.x>(int)player.direction.x) //coming from positive x
			{
				if(player.position.x-0.22f<(int)player.position.x)
				{
					player.position.x+=(int)player.position.x-player.position.x+0.22f;
				}
			}
			else if((int)player.position.x<(int)player.direction.x) //coming from negative x
			{

			}
			else if((int)player.position.z>(int)player.direction.z) //coming from positive z
			{

			}
			else if((int)player.position.z<(int)player.direction.z) //coming from negative z
			{

			}
            // Releases the crate from the player and clears held, so draw renders it at full size.
            player.blockHeld=null;
	        grounded=false;
	        held=false;
	        boolean above=false;
	        aboveHeight=0;
	        // This scan starts at position.y+1 and reads level.levelData, not a collision map; the
	        // ceiling it finds sets aboveHeight and shadow as in reset.
	        for(int j=(int)position.y+1;j<level.levelData[0].length;j++)
	        {
	            if(level.levelData[(int)position.x][j][(int)position.z][0]==1)
	            {
	                aboveHeight=j-1;
	                above=true;
	                break;
	            }
	        }

	        if(above)
	        {
	            shadow=true;
	        }
	        else
	        {
	            shadow=false;
	            aboveHeight=-1;
	        }
		}
	}

    @Override
	public void putDownPosition(Level level, Player player)
	{
		// Same placement test as putDown; on success only groundPosition changes, so the preview
		// never moves the crate.
		if((int)player.direction.x!=0&&
		   (int)player.direction.z!=0&&
		   (int)player.direction.x!=level.levelData[0].length-1&&
		   (int)player.direction.z!=level.levelData[0].length-1&&
		   level.levelData[(int)player.direction.x][(int)player.direction.y+1][(int)player.direction.z][0]!=1&&
		   level.levelData[(int)player.direction.x][(int)player.direction.y+2][(int)player.direction.z][0]!=1&&
		   player.playArea[(int)player.direction.x][(int)player.direction.z]!=-1&&
		   player.playArea[(int)player.direction.x][(int)player.direction.z]<player.direction.y&&
		   !notColliding((int)player.position.x,(int)(player.position.y-0.5f),(int)player.position.z,level))
		{
	        groundPosition.set((int)player.direction.x,((int)player.direction.y+1),(int)player.direction.z);
			// Drops the preview onto the first solid cell at or below the start. With a start
			// height of 5 and a solid cell at j=2, groundPosition.y becomes 3. Setting j=0 ends
			// the loop after the decrement; if no solid cell is found, the start height is kept.
			for(int j=(int)groundPosition.y;j>=0;j--)
			{
				if(level.levelData[(int)groundPosition.x][j][(int)groundPosition.z][0]==1)
				{
					groundPosition.y=j+1;
					j=0;
				}
			}
		}
		else
		{
	        // -999 on every axis marks that no valid placement exists.
	        groundPosition.set(-999,-999,-999);
	    }
	}

    @Override
	public void onSet(int[][][][] collisionMap)
	{
		// Marks both occupied cells solid and tags them with type 13, the reverse of pickUp's
		// clearing.
		collisionMap[(int)position.x][(int)position.y][(int)position.z][1]=type;
        collisionMap[(int)position.x][(int)position.y+1][(int)position.z][1]=type;
        collisionMap[(int)position.x][(int)position.y][(int)position.z][0]=1;
        collisionMap[(int)position.x][(int)position.y+1][(int)position.z][0]=1;
        // Clears the type entries above the crate's top half, up to the first solid cell.
        for(int j=(int)position.y+2;j<collisionMap[0].length;j++)
        {
            if(collisionMap[(int)position.x][j][(int)position.z][0]==1)
            {
                break;
            }
            collisionMap[(int)position.x][j][(int)position.z][1]=0;
        }
        boolean above=false;
		// Like reset, this scan begins above the crate's own top half.
		for(int j=(int)position.y+2;j<collisionMap[0].length;j++)
		{
			if(collisionMap[(int)position.x][j][(int)position.z][0]==1)
			{
				above=true;
				aboveHeight=j-1;
				break;
			}
		}

        // Placing the crate ends any preview by resetting groundPosition to the -999 marker; it
        // also raises resetPlayArea.
        groundPosition.set(-999,-999,-999);
		resetPlayArea=true;
        if(above)
        {
            shadow=true;
        }
        else
        {
            shadow=false;
            aboveHeight=-1;
        }
	}

    @Override
	public void draw(ESTransform perspective, ESTransform modelview,float[] mViewMatrix,GraphicsData mGD)
	{
        // GL state is rebound only when the last drawn block had another type; mLastId is shared
        // through mGD, so consecutive crates skip this setup.
        if(mGD.mLastId!=type)
        {
			GLES20.glUseProgram(mGD.mBlockProgram);
			
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[5]);
		    // Each vertex in buffers[5] is 8 floats (32 bytes): position at byte 0, normal at byte
		    // 12 and texture coordinates at byte 24.
		    GLES20.glVertexAttribPointer(mGD.mBlockPositionLoc, 3, GLES20.GL_FLOAT, false, 4 * 8, 0);
		    GLES20.glEnableVertexAttribArray(mGD.mBlockPositionLoc);
	    	GLES20.glVertexAttribPointer(mGD.mBlockNormalLoc, 3, GLES20.GL_FLOAT, false, 4 * 8, 3 * 4);
		    GLES20.glEnableVertexAttribArray(mGD.mBlockNormalLoc);
		    GLES20.glVertexAttribPointer(mGD.mBlockTexCoordLoc, 2, GLES20.GL_FLOAT, false, 4 * 8, 6 * 4);
			GLES20.glEnableVertexAttribArray(mGD.mBlockTexCoordLoc);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			
			// The samplers read texture units 3 and 1, and the light direction (0,1,-1) is set
			// only on a type switch.
			GLES20.glUniform1i(mGD.mBlockTexSamplerLoc, 3);
			GLES20.glUniform1i(mGD.mBlockTexSamplerLoc2, 1);

		    GLES20.glUniform3f(mGD.mBlockLightLoc,0,1,-1);
		    mGD.mLastId=type;
        }
        // Runs on every call, even when the setup above is skipped.
        GLES20.glDisableVertexAttribArray(mGD.mVColorLoc);
        
        // shadow comes from the ceiling scans in reset, putDown and onSet.
        if(shadow)
        {
			GLES20.glUniform1i(mGD.mBlockShadedLoc,1);
        }
        else
        {
			GLES20.glUniform1i(mGD.mBlockShadedLoc,0);
        }

        modelview.matrixLoadIdentity();
        // A held crate shrinks to 0.75 about its cell centre (translate to the centre, scale,
        // translate back), so it spans position+0.125 to position+0.875 on each axis.
        if(held)
		{
			modelview.translate(position.x,position.y,position.z);
			modelview.translate(0.5f,0.5f,0.5f);
			modelview.scale(0.75f,0.75f,0.75f);
			modelview.translate(-0.5f,-0.5f,-0.5f);
		}
		else
		{
			modelview.scale(1, 1, 1);
			modelview.translate(position.x,position.y,position.z);
		}

        // Texture coordinates are offset by 0.01 and then scaled by 0.25*0.98, so 0..1 maps to
        // 0.00245..0.24745: a quarter of the texture, slightly inset on both edges.
        Matrix.setIdentityM(mGD.mMVPTextureMatrix,0);
		Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.25f,0.25f,1);
	    Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.98f,0.98f,1);
		Matrix.translateM(mGD.mMVPTextureMatrix,0,0.01f,0.01f,0);
		// MVP is perspective × view × model, built in mGD's shared scratch matrix before upload.
		Matrix.multiplyMM(mGD.mMVPMatrix,0,mViewMatrix,0,modelview.get(), 0);
		Matrix.multiplyMM(mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);

		// The colour uniform is black, with mGD.blockAlpha as its alpha.
		GLES20.glUniform4f(mGD.mBlockColorLoc,0,0,0,mGD.blockAlpha);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mGD.mCubeBevel.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGD.mCubeBevel.getIndices());
	}

    @Override
	public void drawGhost(ESTransform perspective, ESTransform modelview,float[] mViewMatrix,GraphicsData mGD)
	{
        // Same type-switch setup as draw, so either method may leave mLastId at 13.
        if(mGD.mLastId!=type)
        {
			GLES20.glUseProgram(mGD.mBlockProgram);
			
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mGD.buffers[5]);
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

		// Standard alpha blending with a fixed 0.5 alpha makes the preview translucent.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glUniform4f(mGD.mBlockColorLoc,0,0,0,0.5f);

        modelview.matrixLoadIdentity();
		// The preview sits at groundPosition, lowered by 0.125 and scaled to 0.85 about its
		// centre, so on x it spans groundPosition.x+0.075 to +0.925.
		modelview.translate(groundPosition.x,groundPosition.y-0.125f,groundPosition.z);
		modelview.translate(0.5f,0.5f,0.5f);
		modelview.scale(0.85f,0.85f,0.85f);
		modelview.translate(-0.5f,-0.5f,-0.5f);
        Matrix.setIdentityM(mGD.mMVPTextureMatrix,0);
		Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.25f,0.25f,1);
	    Matrix.scaleM(mGD.mMVPTextureMatrix,0,0.98f,0.98f,1);
		Matrix.translateM(mGD.mMVPTextureMatrix,0,0.01f,0.01f,0);
		Matrix.multiplyMM(mGD.mMVPMatrix,0,mViewMatrix,0,modelview.get(), 0);
		Matrix.multiplyMM(mGD.mMVPMatrix, 0, perspective.get(), 0, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPLoc, 1, false, mGD.mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(mGD.mBlockMVPTextureLoc, 1, false, mGD.mMVPTextureMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, mGD.mCubeBevel.getNumIndices(), GLES20.GL_UNSIGNED_SHORT, mGD.mCubeBevel.getIndices());
	}
}
