/*
 * Snapshots a position's x, y and z by value, alongside a list of blocks.
 */
package net.obretec.hanksadventure;

import java.util.ArrayList;
import java.util.List;

public class RewindState {
	public float x = 0.0f;
	public float y = 0.0f;
	public float z = 0.0f;
	public List<Block> blockData = new ArrayList<Block>();
	
	public RewindState(Vector3 v){
		this.x = v.x;
		this.y = v.y;
		this.z = v.z;
	}
	
}
