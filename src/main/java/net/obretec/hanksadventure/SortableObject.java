/*
 * Base for depth-sorted objects. Its position, direction and id drive ordering and tell particles
 * (id 0) from other objects (default -1).
 */
package net.obretec.hanksadventure;

public class SortableObject implements Comparable<SortableObject> {

	public Vector3 position = new Vector3(2.0f, 5.0f, 3.0f);
	public int direction = 0;
	public int id = -1;
	public boolean visible = true;
	
	SortableObject(){
		
	}
	@Override
	public int compareTo(SortableObject another) {
		
		if(this.direction == 0){
			return (this.position.z > another.position.z) ? 1 : (this.position.z < another.position.z) ? -1 : 0;
		}
		else if(this.direction == 1){
			return (this.position.x > another.position.x) ? 1 : (this.position.x < another.position.x) ? -1 : 0;
		}
		else if(this.direction == 2){
			return (this.position.z < another.position.z) ? 1 : (this.position.z > another.position.z) ? -1 : 0;
		}
		else {
			return (this.position.x < another.position.x) ? 1 : (this.position.x > another.position.x) ? -1 : 0;
		}
	}
}
