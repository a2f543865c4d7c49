/*
 * Owns the list of all blocks, draws them, and applies deferred changes once per frame. update
 * first drops the block queued in removeBlock and makes the rest clear their cells and reset, so
 * each falls and re-registers through Block.update and onSet. It then turns any raised
 * resetPlayArea flag into subtracting 100 from play-area cells above 90, undoing Block.putDown's
 * offset.
 */
package net.obretec.hanksadventure;

import android.content.Context;

import com.openglesbook.common.ESTransform;

import java.util.ArrayList;
import java.util.List;

public class BlockEngine {
	
	public List<Block> allBlocks = new ArrayList<Block>();
	/**
	 * Queues a removal that the next update performs.
	 */
	public Block removeBlock = null;
	
	public GraphicsData mGd;

	public BlockEngine(Context context, GraphicsData gd) {
		mGd = gd;
	}
	
	public void draw(ESTransform perspective, ESTransform modelview, float[] mViewMatrix) {
		mGd.mLastId = -1;
		for (int i=0; i<allBlocks.size(); i++) {
			allBlocks.get(i).draw(perspective, modelview, mViewMatrix, mGd);
			if (allBlocks.get(i).held) allBlocks.get(i).drawGhost(perspective, modelview, mViewMatrix, mGd);
		}
	}
	
	public void update(Player player) {
		if (removeBlock != null) {
			allBlocks.remove(removeBlock);
			removeBlock = null;
			// refresh collision map
			for (int i=0; i<allBlocks.size(); i++) {
				// Clearing each cell and calling reset leaves all blocks ungrounded, so the grid
				// is rebuilt as they land.
				player.level.levelData[(int)allBlocks.get(i).position.x][(int)allBlocks.get(i).position.y][(int)allBlocks.get(i).position.z][0]=0;
				allBlocks.get(i).reset(player.level.levelData);
			}
		}
		for (int i=0; i<allBlocks.size(); i++) {
			boolean reset=false;
			if (allBlocks.get(i).resetPlayArea) {
				reset=true;
				allBlocks.get(i).resetPlayArea = false;
			}
			if (reset) {
				// reflood playArea
				for (int x=0; x<player.playArea.length; x++) {
					for (int z=0; z<player.playArea[0].length; z++) {
						if (player.playArea[x][z]>90) {
							player.playArea[x][z]-=100;
						}
					}
				}
			}
		}
	}

	public Block getBlock(int x, int y, int z) {
		// returns only the last matching block if several share a spot
		Block returnBlock = null;
		for (int i=0; i<allBlocks.size(); i++) {
			// Type 13 spans two cells: a match on its own cell sets sizeTouching 2, on the cell
			// above sets 1.
			if (allBlocks.get(i).type==13) {
				if ((int)allBlocks.get(i).position.x==x && ((int)(allBlocks.get(i).position.y)==y) && (int)allBlocks.get(i).position.z==z) {
					returnBlock = allBlocks.get(i);
					returnBlock.sizeTouching=2;
				}
				if ((int)allBlocks.get(i).position.x==x && ((int)allBlocks.get(i).position.y+1==y) && (int)allBlocks.get(i).position.z==z) {
					returnBlock = allBlocks.get(i);
					returnBlock.sizeTouching=1;
				}
			} else if ((int)allBlocks.get(i).position.x==x && (int)allBlocks.get(i).position.y==y && (int)allBlocks.get(i).position.z==z) {
				returnBlock = allBlocks.get(i);
				returnBlock.sizeTouching=1;
			}
		}
		return returnBlock;
	}
	
	public boolean isBlock(int x, int y, int z) {
		for (int i=0; i<allBlocks.size(); i++) {
			// Returns at the first match, checking only each block's own cell.
			if ((int)allBlocks.get(i).position.x==x && (int)allBlocks.get(i).position.y==y && (int)allBlocks.get(i).position.z==z) {
				return true;
			}
		}
		return false;
	}
	
}
