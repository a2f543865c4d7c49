/*
 * Spawns, advances and culls foreground particles for play and menu screens. Spawning happens
 * every third call under particleLimit, and each spawn lands outside the level box, or near the
 * player once win has run. Removal is deferred through deadParticles. Sort orders the list for
 * drawing and tolerates comparison failures.
 */
package net.obretec.hanksadventure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ParticleEngine {
		
	public List<SortableObject> particles = new ArrayList<SortableObject>();
	public List<Particle> deadParticles = new ArrayList<Particle>();
	public int particleLimit = 100;
	public int particleDelayTimer = 10;
	public int particleDelay  = 2;
	public Random rand = new Random();
	public boolean won = false;
	public int fps = 0;
	/**
	 * The warm-up calls pass zero bounds, so spawns land in x and z [-10, 10) and y [-5, 5). The
	 * reroll loop never triggers because nothing is strictly between 0 and 0, and only particles
	 * with y above -1 are kept.
	 */
	ParticleEngine(int h, int w){
		// Each update call right after setting the timer to 100 passes the delay check. Spawning
		// also needs fps of at least 57, so the warm-up runs as at 60 until the level sets fps.
		fps = 60;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
		particleDelayTimer = 100;
		update(Vector3.ZERO, 0,0,0,0,0);
	}
	
	public void update(Vector3 playerPosition, int xMin, int xMax, int zMin, int zMax, int direction){
		
		// only spawn new particles at 57 fps or more
		if(fps >= 57){
					
			// After a spawn resets the timer to 0, it reads 1, 2, then 3, so with particleDelay 2
			// a spawn happens on every third qualifying call.
			particleDelayTimer += 1;
			
			// add some particles
			if(particles.size() < particleLimit && particleDelayTimer > particleDelay){
				
				Particle newP = new Particle(rand);			

				if(won){
					// Once won, particles fill a 10-unit cube centred on the player.
					newP.position.x = (rand.nextFloat() * ((playerPosition.x + 5) - (playerPosition.x - 5)) + (playerPosition.x - 5));
					newP.position.z = ((rand.nextFloat() * ((playerPosition.z + 5) - (playerPosition.z - 5)) + (playerPosition.z - 5)));
					newP.position.y = ((rand.nextFloat() * ((playerPosition.y + 5) - (playerPosition.y - 5)) + (playerPosition.y - 5)));
				}
				else{
					// The spawn box is the level bounds widened by 10 on every side, with y within
					// 5 of the player.
					newP.position.x = (rand.nextFloat() * ((xMax + 10) - (xMin - 10)) + (xMin-10));
					newP.position.z = ((rand.nextFloat() * ((zMax + 10) - (zMin - 10)) + (zMin - 10) ));
					newP.position.y = ((rand.nextFloat() * 10 )+( playerPosition.y - 5));
					// keep rerolling until the particle lies outside the level area
					while((newP.position.x < xMax && newP.position.x > xMin) && (newP.position.z < zMax+3 && newP.position.z > zMin-3)	){
						newP.position.x = (rand.nextFloat() * ((xMax + 10) - (xMin - 10)) + (xMin-10));
						newP.position.z = ((rand.nextFloat() * ((zMax + 10) - (zMin - 10)) + (zMin - 10)));
					}
				}
				// Stored per particle so sort uses the view direction that was current at spawn.
				newP.direction = direction;
				newP.acceleration.y = (rand.nextFloat()/300);
				newP.frame = rand.nextInt(7)+1;
				newP.size = rand.nextFloat()/3 + 0.1f;
				if(newP.frame > 3){
					newP.rotationSpeed = ((rand.nextFloat() -0.5f)) / 2;
				}

				// The timer is reset even when a low particle is rejected, so a rejected spawn
				// still uses up its delay slot.
				if(newP.position.y > -1.0f)
					particles.add(newP);				

				particleDelayTimer = 0;
			}
		}
		
		for(int i =0; i < particles.size(); i++){
			if(particles.get(i).id == 0){
				((Particle)particles.get(i)).update();
				if(( ((Particle)particles.get(i)).TTL < 0 )) {
					deadParticles.add(((Particle)particles.get(i)));
				}
			}
		}
		for(int i = 0; i < deadParticles.size(); i++){
			particles.remove(deadParticles.get(i));
		}
		deadParticles.clear();
	}
	
	public void updateMenu(Vector3 playerPosition, int xMin, int xMax, int zMin, int zMax, int direction){
		
		// No fps gate and no reroll here, so menu particles may land inside the bounds. y spans
		// the player's y -10 to +10, or -5 to +10 once won.
		particleDelayTimer += 1;
		
		// add some particles
		if(particles.size() < particleLimit && particleDelayTimer > particleDelay){
			
			Particle newP = new Particle(rand);			

			if(won){
				newP.position.x = (rand.nextFloat() * ((playerPosition.x + 5) - (playerPosition.x - 5)) + (playerPosition.x - 5));
				newP.position.z = ((rand.nextFloat() * ((playerPosition.z + 5) - (playerPosition.z - 5)) + (playerPosition.z - 5)));
				newP.position.y = ((rand.nextFloat() * ((playerPosition.y + 10) - (playerPosition.y - 5)) + (playerPosition.y - 5)));	
			}
			else{
				newP.position.x = (rand.nextFloat() * ((xMax + 10) - (xMin - 10)) + (xMin-10));
				newP.position.z = ((rand.nextFloat() * ((zMax + 10) - (zMin - 10)) + (zMin - 10) ));
				newP.position.y = ((rand.nextFloat() * 20 )+( playerPosition.y - 10));
			}
			
			newP.direction = direction;
			newP.acceleration.y = (rand.nextFloat()/300);
			newP.frame = rand.nextInt(7)+1;
			newP.size = rand.nextFloat()/3 + 0.1f;
			if(newP.frame > 3){
				newP.rotationSpeed = ((rand.nextFloat() -0.5f)) / 2;
			}

			if(newP.position.y > -1.0f)
				particles.add(newP);			
		

			particleDelayTimer = 0;
		}
		
		for(int i =0; i < particles.size(); i++){
			if(particles.get(i).id == 0){
				((Particle)particles.get(i)).update();
				if(( ((Particle)particles.get(i)).TTL < 0 )) {
					deadParticles.add(((Particle)particles.get(i)));
				}
			}
		}
		for(int i = 0; i < deadParticles.size(); i++){
			particles.remove(deadParticles.get(i));
		}
		deadParticles.clear();
	}

	/**
	 * Bursts 40 particles in a 2 by 2 square around p, with y in [p.y, p.y + 1). The burst ignores
	 * particleLimit, and setting won moves later spawns to the player.
	 */
	public void win(Vector3 p, int direction){
		this.won = true;
		
		for(int i = 0; i < 40; i++){				

			Particle newP = new Particle(rand);			
			newP.position.x = (rand.nextFloat() * ((p.x + 1) - (p.x - 1)) + (p.x - 1));
			newP.position.z = ((rand.nextFloat() * ((p.z + 1) - (p.z - 1)) + (p.z - 1)));
			newP.position.y = (rand.nextFloat()+(p.y ));
			
			newP.direction = direction;
			newP.acceleration.y = (rand.nextFloat()/300);
			newP.frame = rand.nextInt(7)+1;
			newP.size = rand.nextFloat()/3 + 0.1f;
			if(newP.frame > 3){
				newP.rotationSpeed = ((rand.nextFloat() -0.5f)) / 2;
			}

			if(newP.position.y > -1.0f)
				particles.add(newP);				

			particleDelayTimer = 0;
		}
	}
	public void sort(){
		// Each particle compares by its own direction, so particles spawned under different
		// directions can give inconsistent comparisons. Sorting then may throw
		// IllegalArgumentException, which is swallowed so drawing continues with whatever order
		// results.
		try {
			Collections.sort(particles);
		} catch (IllegalArgumentException e) {
		}		
	}
}
