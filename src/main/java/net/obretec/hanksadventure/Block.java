/*
 * Models one movable block on a voxel grid whose level array holds, per cell, a solidity flag at
 * index 0 and a type at index 1. Each update drops the block, snaps it to whole coordinates when
 * it lands, writes it into the grid through onSet, tracks whether something sits on it, and
 * advances any slide. The player lifts it with pickUp, which clears its cell; putDown places it
 * above the cursor with grounded false, so later updates drop it again. onSet raises
 * resetPlayArea, which BlockEngine.update consumes to undo the +100 that putDown adds to the play
 * area.
 */
package net.obretec.hanksadventure;

import com.openglesbook.common.ESTransform;

public class Block {
	
	/**
	 * groundPosition is the predicted landing cell drawn as a ghost; -999 on all three axes marks
	 * it invalid.
	 */
	public Vector3 position, groundPosition = new Vector3(-999,-999,-999);
	/**
	 * aboveHeight is the highest free cell under the first solid cell above the block, or -1 when
	 * the column above is open.
	 */
	public int type, typeSecondary, aboveHeight;
	public boolean grounded=false, held=false, shadow=false, covered=false;
	protected BlockEngine blockEngine=null;
	protected boolean blockOnTop=false;
	public boolean canPickUp=true;
	protected boolean sticky=false;
	/**
	 * sizeTouching is written by BlockEngine.getBlock and records which cell of the block matched
	 * the lookup.
	 */
	public int size=1, sizeTouching=-1;
	public boolean ready=false;
	public boolean resetPlayArea = false;
	public int sliding = -1; // -1 = not sliding
	/**
	 * slidex and slidez are per-update steps, with x taking precedence when moving; slideDistance
	 * sums the steps since the last stop or tile snap.
	 */
	public float slidex=0, slidez=0, slideDistance=0;
	public boolean slick=false, noGrav=false;

	
	public Block () {
		
	}
	
	public Block (Vector3 newPosition, BlockEngine nb) {
		position = newPosition;
		blockEngine = nb;
	}

	public void update(Level level, SoundManager ms) {
		float dropSpeed = 0.075f;// normal
		if (sticky) dropSpeed = 0.05f; // sticky blocks fall slower
		// The block descends dropSpeed per call until the cell under the next step is solid or the
		// step would reach y 0; from y 1.0 the next step is 0.925, which reads cell 0, so a solid
		// cell there stops it at y 1.
		if (!grounded && sliding == -1 && !noGrav) {
			if (!sticky) {
				if (position.y-dropSpeed>0 && level.levelData[(int)position.x][(int)(position.y-dropSpeed)][(int)position.z][0]!=1) {
					position.y-=dropSpeed;
				} else {
					// Snapping before onSet makes the grid write land on the rounded cell.
					position.x = Math.round(position.x);
					position.y = Math.round(position.y);
					position.z = Math.round(position.z);
					onSet(level.levelData);
					position.y = (int)position.y;
					grounded=true;
					// ready starts false, so the first landing is silent and only sets it; each
					// later landing plays sound 1.
					if (ready) ms.playSound(1);
					else ready=true;
				}
			// sticky: also stops when touching a solid neighbour
			} else {
				// Also tests the four horizontal neighbours half a cell up, so a sticky block
				// stops beside any solid cell; this branch plays no sound and never sets ready.
				if (position.y-dropSpeed>0 && level.levelData[(int)position.x][(int)(position.y-dropSpeed)][(int)position.z][0]!=1 && level.levelData[(int)(position.x+1)][(int)(position.y+0.5f)][(int)position.z][0]!=1 && level.levelData[(int)position.x][(int)(position.y+0.5f)][(int)(position.z-1)][0]!=1 && level.levelData[(int)position.x][(int)(position.y+0.5f)][(int)(position.z+1)][0]!=1 && level.levelData[(int)(position.x-1)][(int)(position.y+0.5f)][(int)position.z][0]!=1) {
					position.y-=dropSpeed;
				} else {
					position.x = Math.round(position.x);
					position.y = Math.round(position.y);
					position.z = Math.round(position.z);
					onSet(level.levelData);
					position.y = (int)position.y;
					grounded=true;
				}
			}
		}
		// A noGrav block that is neither held nor sliding is snapped and rewritten into the grid
		// on every update, not just once.
		if (noGrav && sliding==-1 && !held) {
			position.x = Math.round(position.x);
			position.y = Math.round(position.y);
			position.z = Math.round(position.z);
			onSet(level.levelData);
			position.y = (int)position.y;
			grounded = true;
		}
		if (!held && grounded && sliding==-1) {
			// something placed above
			if (!covered) {
				// covered flips on the first update that sees the cell above turn solid, and back
				// when it empties, so onSet runs once per change to refresh shadow and
				// aboveHeight; blockOnTop records whether the cover is a block rather than
				// terrain.
				if (level.levelData[(int)position.x][(int)position.y+1][(int)position.z][0]==1) {
					if (blockEngine.isBlock((int)position.x, (int)position.y+1, (int)position.z)) blockOnTop=true;
					covered=true;
					onSet(level.levelData);
				}
			// something removed from above
			} else {
				if (level.levelData[(int)position.x][(int)position.y+1][(int)position.z][0]==0) {
					if (!blockEngine.isBlock((int)position.x, (int)position.y+1, (int)position.z)) blockOnTop=false;
					covered=false;
					onSet(level.levelData);
				}
			}
		}
		// sliding 0 means a slide is in progress; each update tests the tile ahead first, then
		// moves one step.
		if (sliding == 0) {
			// slide on
			if (slick) {
				if (slidex > 0) {
					// The int cast truncates, so a positive-x move checks one tile further ahead
					// than the negative case below.
					if (!notColliding((int)(position.x+1+slidex), (int)position.y, (int)position.z, level)) {
						sliding = -1;
						slidex=0;
						slidez=0;
						slideDistance=0;
					}
				} else if (slidez > 0) {
					if (!notColliding((int)(position.x), (int)position.y, (int)(position.z+1+slidez), level)) {
						sliding = -1;
						slidex=0;
						slidez=0;
						slideDistance=0;
					}
				} else {
					if (!notColliding((int)(position.x+slidex), (int)position.y, (int)(position.z+slidez), level)) {
						sliding = -1;
						slidex=0;
						slidez=0;
						slideDistance=0;
					}
				}
				// after each tile, stop if there is nothing below
				if (Math.abs(slideDistance) > 1 && !noGrav) {
					position.x = Math.round(position.x);
					position.y = Math.round(position.y);
					position.z = Math.round(position.z);
					slideDistance = 0;
					if (notColliding((int)position.x, (int)(position.y-1), (int)position.z, level)) {
						sliding = -1;
						slidex=0;
						slidez=0;
					}
				}
			// non-slick blocks slide only one tile
			} else {
				// With slidex 0.25 five moves reach 1.25, the next update stops the slide, and
				// reset rounds the block to one tile on.
				if (Math.abs(slideDistance) > 1) {
					sliding = -1;
					slidex=0;
					slidez=0;
					slideDistance=0;
				}
			}
			// actually move
			if (sliding != -1) {
				if (Math.abs(slidex) > 0.01f) {
					position.x+=slidex;
					slideDistance+=slidex;
				} else if (Math.abs(slidez) > 0.01f) {
					position.z+=slidez;
					slideDistance+=slidez;
				}
			// stopped sliding
			} else {
				// reset clears grounded, so later updates drop the block and onSet writes its new
				// cell.
				reset(level.levelData);
			}
		}
	}
	
	public void pickUp(int[][][][] collisionMap, Player player) {
		// The cursor must be off coordinate 0 and collisionMap[0].length-1, and the cells above
		// the cursor and above the player must not be solid; canPickUp applies the same test
		// without side effects.
		if ((int)player.direction.x!=0 && (int)player.direction.z!=0 && (int)player.direction.x!=collisionMap[0].length-1 && (int)player.direction.z!=collisionMap[0].length-1) {
			if (collisionMap[(int)player.direction.x][(int)player.direction.y+1][(int)player.direction.z][0] !=1 && collisionMap[(int)player.position.x][(int)player.position.y+1][(int)player.position.z][0] !=1) {
				held = true;
				player.blockHeld=this;
				// Clearing both flag and type removes the block from the grid while it is carried.
				collisionMap[(int)position.x][(int)position.y][(int)position.z][0] = 0;
				collisionMap[(int)position.x][(int)position.y][(int)position.z][1] = 0;
			}
		}
	}
	
	public boolean canPickUp(int[][][][] collisionMap, Player player) {
		if ((int)player.direction.x!=0 && (int)player.direction.z!=0 && (int)player.direction.x!=collisionMap[0].length-1 && (int)player.direction.z!=collisionMap[0].length-1) {
			if (collisionMap[(int)player.direction.x][(int)player.direction.y+1][(int)player.direction.z][0] !=1 && collisionMap[(int)player.position.x][(int)player.position.y+1][(int)player.position.z][0] !=1) {
				return true;
			}
		}
		return false;
	}
	
	public void turnOff(int[][][][] collisionMap) {
		// Clears only the solidity flag; the type value stays in the cell.
		collisionMap[(int)position.x][(int)position.y][(int)position.z][0] = 0;
		held=false;
	}
	
	public void reset(int[][][][] collisionMap) {
		grounded=false;
		// round off decimals from movement
		position.x = Math.round(position.x);
		position.y = Math.round(position.y);
		position.z = Math.round(position.z);
		// find out how much is above me
		boolean foundHeight=false;
		aboveHeight=0;
		// A block at y 2 whose first solid cell above is at y 5 gets aboveHeight 4 and shadow
		// true.
		for (int y=(int)position.y+1; y<collisionMap[0].length; y++) {
			if (collisionMap[(int)position.x][y][(int)position.z][0]==1) {
				foundHeight=true;
				aboveHeight=y-1; // distance to the top
				break;
			}
		}
		if (foundHeight) {
			shadow=true;
		} else {
			shadow=false;
			aboveHeight=-1; // indicates that there's nothing above me
		}
	}
	
	/**
	 * Uses the same placement test as putDown, including that the cell half a unit below the
	 * player is not free, but only predicts the landing cell.
	 */
	public void putDownPosition(Level level, Player player) {
		if ((int)player.direction.x!=0 && (int)player.direction.z!=0 && (int)player.direction.x!=level.levelData[0].length-1 && (int)player.direction.z!=level.levelData[0].length-1) {
			// space overhead
			if (level.levelData[(int)player.direction.x][(int)player.direction.y+1][(int)player.direction.z][0]!=1 && player.playArea[(int)player.direction.x][(int)player.direction.z]!=-1 && player.playArea[(int)player.direction.x][(int)player.direction.z]<player.direction.y && !notColliding((int)player.position.x, (int)(player.position.y-0.5f), (int)player.position.z, level)) {
				groundPosition.set((int)player.direction.x, (int)player.direction.y+1, (int)player.direction.z);
				// find out where it will land
				for (int y=(int)groundPosition.y; y>=0; y--) {
					if (level.levelData[(int)groundPosition.x][y][(int)groundPosition.z][0]==1) {
						groundPosition.y=y+1;
						y=0;
					}
				}
				return;
			}
		}
		groundPosition.set(-999,-999,-999);// invalid
		return;
	}
	
	public void putDown(Level level, Player player) {
		if ((int)player.direction.x!=0 && (int)player.direction.z!=0 && (int)player.direction.x!=level.levelData[0].length-1 && (int)player.direction.z!=level.levelData[0].length-1) {
			// space overhead
			if (level.levelData[(int)player.direction.x][(int)player.direction.y+1][(int)player.direction.z][0]!=1 && player.playArea[(int)player.direction.x][(int)player.direction.z]!=-1 && player.playArea[(int)player.direction.x][(int)player.direction.z]<player.direction.y && !notColliding((int)player.position.x, (int)(player.position.y-0.5f), (int)player.position.z, level)) {
				
				// inhibit reflooding collision map
				player.playArea[(int)player.direction.x][(int)player.direction.z]+=100;
				
				boolean ready=true;
				if (ready) {
					// The +100 above makes this column fail the playArea < y test, so no second
					// block goes there until BlockEngine.update subtracts it.
					position.set((int)player.direction.x, (int)player.direction.y+1, (int)player.direction.z);
					// shoved up against point
					if ((int)player.position.x>(int)player.direction.x) {
						// The player at x 5.1 with the cursor at x 4 lies within 0.24 of the tile,
						// so x becomes 5.24; z is adjusted only when the x tiles match.
						if ((int)(player.position.x-0.24f)<=(int)player.direction.x) player.position.x = (int)player.direction.x+1+0.24f;
					} else if ((int)player.position.x<(int)player.direction.x) {
						if ((int)(player.position.x+0.24f)>=(int)player.direction.x) player.position.x = (int)player.direction.x-0.24f;
					} else if ((int)player.position.z>(int)player.direction.z) {
						if ((int)(player.position.z-0.24f)<=(int)player.direction.z) player.position.z = (int)player.direction.z+1+0.24f;
					} else if ((int)player.position.z<(int)player.direction.z) {
						if ((int)(player.position.z+0.24f)>=(int)player.direction.z) player.position.z = (int)player.direction.z-0.24f;
					}
					player.blockHeld=null;
					// grounded false lets update drop the block to rest; the scan below repeats
					// reset's without rounding.
					grounded=false;
					held=false;
					// following find closest height
					boolean foundHeight=false;
					aboveHeight=0;
					for (int y=(int)position.y+1; y<level.levelData[0].length; y++) {
						if (level.levelData[(int)position.x][y][(int)position.z][0]==1) {
							foundHeight=true;
							aboveHeight=y-1;
							break;
						}
					}
					if (foundHeight) {
						shadow=true;
					} else {
						shadow=false;
						aboveHeight=-1;
					}
				} // end if ready
			} // end if space to place block at cursor position
		} //if cursor is in playable area
	}
	
	public void onSet(int[][][][] collisionMap) {
		// update collision map
		collisionMap[(int)position.x][(int)position.y][(int)position.z][1] = type;
		collisionMap[(int)position.x][(int)position.y][(int)position.z][0] = 1; // solid
		// clear the type of the air above me
		for (int y=(int)position.y+1; y<collisionMap[0].length; y++) {
			if (collisionMap[(int)position.x][y][(int)position.z][0]!=1) {
				collisionMap[(int)position.x][y][(int)position.z][1] = 0; // clear/air
			} else {
				break;
			}
		}
		boolean foundHeight=false;
		for (int y=(int)position.y+1; y<collisionMap[0].length; y++) {
			if (collisionMap[(int)position.x][y][(int)position.z][0]==1) {
				foundHeight=true;
				aboveHeight=y-1; // distance to the top
				break;
			}
		}
		// clean up playArea
		resetPlayArea = true;
		// update ghost
		groundPosition.set(-999,-999,-999);// invalid
		if (foundHeight) {
			shadow=true;
		} else {
			shadow=false;
			aboveHeight=-1;
		}
	}
	
	/**
	 * True only for a cell inside the level array whose playArea column is not -1 and not above y
	 * and whose solidity flag is 0, so leaving the level reads as a collision.
	 */
	public boolean notColliding(float x, float y, float z, Level level) {
		if (x<0) return false;
		if (x>=level.levelData.length) return false;
		if (y<0) return false;
		if (y>=level.levelData[0].length) return false;
		if (z<0) return false;
		if (z>=level.levelData[0][0].length) return false;
		if (level.playArea[(int)x][(int)z]==-1) return false;
		if (level.playArea[(int)x][(int)z]>y) return false;
		if (level.levelData[(int)x][(int)y][(int)z][0] != 0) return false;
		return true;
	}
	
	/**
	 * Bounds x and z by level.xMin, xMax, zMin and zMax instead of the playArea map.
	 */
	public boolean OLDnotColliding(int x, int y, int z, Level level) {
		if (x<0) return false;
		if (x>level.levelData.length) return false;
		if (y<0) return false;
		if (y>level.levelData[0].length) return false;
		if (z<0) return false;
		if (z>level.levelData[0][0].length) return false;
		if (x<level.xMin) return false;
		if (x>level.xMax) return false;
		if (z<level.zMin) return false;
		if (z>level.zMax) return false;
		if (level.levelData[x][y][z][0] != 0) return false;
		return true;
	}

	/**
	 * Empty here; BlockEngine.draw calls it for every block and drawGhost for held ones.
	 */
	public void draw(ESTransform perspective, ESTransform modelview, float[] mViewMatrix, GraphicsData mGD) {
		
	}
	
	public void drawGhost(ESTransform perspective, ESTransform modelview, float[] mViewMatrix, GraphicsData mGD) {
		
	}

	public void push(int[][][][] collisionMap, int pushDir) {
		
	}
	
}
