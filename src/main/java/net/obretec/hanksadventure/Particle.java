/*
 * Models one sprite particle: the engines create it, call update once per frame, drop it when TTL
 * goes negative, and sort it as a SortableObject by depth. Each update eases opacity, spins it and
 * moves it in x and y.
 */
package net.obretec.hanksadventure;

import java.util.Random;

public class Particle extends SortableObject {
	
	public Vector3 color = new Vector3();
	public float size = 1.0f;
	public int frame = 0;
	public float opacity = 1.0f;
	public float opacityGoal = 1.0f;
	/**
	 * Added to x and y on each update, so it acts as a per-call displacement; z never changes
	 * here.
	 */
	Vector3 acceleration = new Vector3();
	public int TTL = 500;
	public float rotationSpeed = 0.0f;
	public float rotation = 0.0f;
	public int sector = 0;
	
	
	Particle(Random rand){
		// TTL starts between 200 and 699 calls, and id 0 marks the object as a particle that the
		// engines' loops update. The opacity goal falls in (0.5, 1.0].
		TTL = (int) (rand.nextFloat()*500)+200;
		id = 0;
		opacityGoal = 1.0f - (rand.nextFloat()/2);
	}
	
	public void update(){
		// Closes 1% of the gap each call while TTL is above 100: opacity 1.0 toward a goal of 0.6
		// gives 0.996 first. Below 100 it instead grows 1% per call, unclamped, and at exactly 100
		// neither step runs.
		if(opacity != opacityGoal && TTL > 100) {
			opacity += (this.opacityGoal-opacity)*0.01f;
		}
		
		if(TTL < 100) opacity *= 1.01f;

		rotation += rotationSpeed;
		position.y += acceleration.y;
		position.x += acceleration.x;
		this.TTL--;
	}

	public int compareTo(Particle another) {

		// Direction picks the axis and sense: 0 sorts ascending z, 1 ascending x, 2 descending z,
		// and anything else descending x.
		if(direction == 0){
			return (position.z > another.position.z) ? 1 : (position.z < another.position.z) ? -1 : 0;
		}
		else if(direction == 1){
			return (position.x > another.position.x) ? 1 : (position.x < another.position.x) ? -1 : 0;
		}
		else if(direction == 2){
			return (position.z < another.position.z) ? 1 : (position.z > another.position.z) ? -1 : 0;
		}
		else {
			return (position.x < another.position.x) ? 1 : (position.x > another.position.x) ? -1 : 0;
		}
		
	}
	
}
