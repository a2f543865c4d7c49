/*
 * Keeps at most particleLimit background particles alive. Each update call adds one random
 * particle while under the limit, advances every particle and then drops those whose TTL went
 * negative.
 */
package net.obretec.hanksadventure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ParticleBackgroundEngine {
		
	public List<SortableObject> particles = new ArrayList<SortableObject>();
	public List<Particle> deadParticles = new ArrayList<Particle>();
	public int particleLimit = 12;
	public int particleDelayTimer = 10;
	public int particleDelay  = 20;
	public Random rand = new Random();
	public boolean refreshSectors = false;

	ParticleBackgroundEngine(int h, int w){
	}
	
	public void update(int xMin, int xMax, int yMin, int yMax){
		
		// add some particles
		if(particles.size() < particleLimit){
			Particle newP = new Particle(rand);
			// Positions fall in [0, xMax) and [0, yMax). Size scales with xMax: for xMax 800 it
			// lands between 24 and 74.
			newP.position.x = (rand.nextFloat() * (xMax));
			newP.position.y = (rand.nextFloat() * (yMax));
			// Vertical drift per call lies in (-0.2, 0.2); x drift stays zero.
			newP.acceleration.y = ((rand.nextFloat()-0.5f) *0.4f);
			newP.frame = rand.nextInt(7)+1;
			newP.size = ((rand.nextFloat()/16)+0.03f) * (xMax);
			if(newP.frame > 3){
				// Only frames 4 to 7 of the 1 to 7 range spin, at up to 0.25 per call either way.
				newP.rotationSpeed = ((rand.nextFloat() -0.5f)) / 2;
			}
			
			newP.opacityGoal = 1.0f - (rand.nextFloat()/4f);
			// Doubling gives lifetimes of 400 to 1398 calls.
			newP.TTL *= 2;
			particles.add(newP);
			
		}
		
		for(int i =0; i < particles.size(); i++){
			if(particles.get(i).id == 0){
				((Particle)particles.get(i)).update();
				// Dead particles are collected first and removed after the loop, so removal never
				// shifts the indices being walked.
				if((((Particle)particles.get(i)).TTL < 0)) {
					deadParticles.add(((Particle)particles.get(i)));
				}
			}
		}
		for(int i = 0; i < deadParticles.size(); i++){
			particles.remove(deadParticles.get(i));
		}
		deadParticles.clear();
	}

	public void sort(){
		Collections.sort(this.particles);		
	}
}
