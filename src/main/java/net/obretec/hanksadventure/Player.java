/*
 * Holds the player character's state on a 3D cell grid and advances it one frame per call. move
 * reads the stick vector and moves the player one axis at a time after probing cells through
 * notColliding. It also handles pushing and sliding blocks, picking up and putting down, gravity,
 * landing, jumping, climbing, air currents and teleporters. update then derives shadow heights
 * under the player's centre and four corners, and picks the sprite frame from the grounded, movex,
 * pushingTimer and blockHeld values that move leaves. cameraMove pans panCamera inside the level's
 * bounds. setCollision must be called before move does anything beyond counting frames, and level
 * and playArea must be set too, since notColliding reads both.
 */
package net.obretec.hanksadventure;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.obretec.hanksadventure.Blocks.Teleporter;

public class Player extends SortableObject{
	
	/**
	 * Indexed [x][y][z][k]. In slot 0, a 1 marks a solid cell for the falling, landing and head
	 * checks, and a 0 marks a free cell a pushed block can slide into. Slot 1 holds a cell kind: 4
	 * allows climbing, 6 makes the player float, and 8 allows a teleport.
	 */
	public int[][][][] collisionMap;
	public float pX,pY,pZ;
	/**
	 * Per-column floor height indexed [x][z]. notColliding rejects any column holding -1 and any
	 * height below the column's value, and a push needs the target column's value below the
	 * player's height.
	 */
	public int[][] playArea;
	/**
	 * Set to 1 by move when the stick passes 0.5 on either axis; update treats any nonzero value
	 * as walking.
	 */
	public int movex=0;
	/**
	 * The cell in front of the player, written at the end of move from the stick direction; pickup
	 * matches blocks against it after truncating both sides to ints.
	 */
	public Vector3 direction = new Vector3(0,0,0);
	/**
	 * facey is 1 for stick y above 0.5 and 0 below -0.5, and update uses it as the sprite row;
	 * facex is 0 for stick x above 0.5 and 1 below -0.5.
	 */
	public int facex=1,facey=1;
	/**
	 * Per-axis factors, normalised as a pair, that scale speed to give the step along x and along
	 * z.
	 */
	private float xPower=0,yPower=0;
	private Vector2 angle = new Vector2(0,0);
	public boolean panning=false;
	public Vector2 panCamera = new Vector2(0,0);
	
	public int animtimer = 0;
	public int animframe=0;
	public int animframeOut=0;
	public int animframes=1;
	public int animframesy=1;
	public int animframey =0;
	public boolean visible=false;
	
	/**
	 * Stick deflection counted as full power, set from the constructor's wt.
	 */
	public float analogSize = -1;
	public float transparency = 0;
	public int airtime = 0;
	public String type="player";
	/**
	 * -1 for normal movement; 4 while climbing, which turns off gravity and, with empty hands,
	 * horizontal walking.
	 */
	public int climbing=-1;
	public short currentmapX=0,currentmapY=0;
	public boolean dipset=false,dipset2=false;
	
	public float shadowLocation = 0,shadowLocationTopLeft=0,shadowLocationTopRight=0,shadowLocationBottomLeft=0,shadowLocationBottomRight=0;
	public float shadowSizeTopLeftX=0,shadowSizeTopRightX=0,shadowSizeBottomLeftX=0,shadowSizeBottomRightX=0;
	public float shadowSizeTopLeftZ=0,shadowSizeTopRightZ=0,shadowSizeBottomLeftZ=0,shadowSizeBottomRightZ=0;
	
	public Level level = null;
	/**
	 * -1 when not pushing, otherwise the count of frames spent blocked in one direction; above 50
	 * the block ahead slides. pushDirection is 0 for -z, 1 for +z, 2 for +x, 3 for -x and -1 for
	 * none.
	 */
	public int pushingTimer=-1;
	public int pushDirection=-1;
	
	public boolean inWater=false;
	
	public boolean finished = false;
	public int finishedTimer=0;
	
	int width = 0;
	int frame = 0;
	
	public boolean grounded = false;
	/**
	 * Vertical velocity in units per frame, positive upward, added to position.y each frame while
	 * airborne.
	 */
	public float ygrav = 0;
	
	public boolean jump = false;
	public boolean special = false;
	public boolean isPulling=false;
	public boolean frozen = false;
	boolean flutter = false;
	int flutterdir = -1;
	int flutterTimer = 0;
	
	/**
	 * grav is scaled by 0.021 before use, giving -0.00462 per frame. speed is both the probe
	 * lookahead and the largest horizontal step per frame.
	 */
	float grav = -0.22f;
	float speed = 0.04f;
	public Vector3 jumpBlock = new Vector3(0,0,0);
	public boolean jumpTopRight=false,jumpTopLeft=false,jumpLeft=false,jumpRight=false;
	public boolean pickup=false;
	public boolean blowing = false;
	public Block blockHeld = null;
	/**
	 * Searched by pickup for a block whose truncated position equals direction.
	 */
	public List<Block> blocks = new ArrayList<Block>();
	public Vector2 jumpDir = new Vector2();
	public boolean pullAnim = false;
	public SoundManager mSoundManager;
	
	/**
	 * wt is divided by 10 in integer arithmetic before scaling, so wt 485 gives 48 * 1.5 = 72 for
	 * analogSize.
	 */
	public Player(SoundManager sM,int wt){
		animframes=8;
		animframesy=2;
		id=1;
		mSoundManager=sM;
		analogSize=(wt/10)*1.5f;
	}
	
	public void setCollision(int[][][][]col){		
		collisionMap=col;
	}
	/**
	 * Refreshes the shadow heights when a level is set, and derives animframe, animframey and
	 * animframeOut from the state move leaves. Apart from a small snap of y when resting just
	 * under a whole number, it moves nothing.
	 */
	public void update(Random rand){
		
		animtimer++;
		
		// finishedTimer runs from 1 to 30 and drops back to 0 on the step that would make it 31.
		finishedTimer++;
		if(finishedTimer>30){
			finishedTimer=0;
		}
		
		// When grounded and within 0.02 below a whole number, y is lifted to 0.021 above it: 2.99
		// becomes 3.021, so (int)position.y gives 3 rather than 2.
		if(grounded==true&&position.y-Math.round(position.y)<0){
			if(position.y-Math.round(position.y)>-0.02f){
				position.y=Math.round(position.y)+0.021f;
			}
		}
		
		if(level!=null){
			// Each scan walks down from the truncated height to 0 and keeps the first height where
			// notColliding fails; setting y to -1 before the decrement ends the loop. If no height
			// fails, the previous shadow value stays.
			int y=(int) position.y;
			while(y>=0){
				if(notColliding(position.x, y, position.z, level)==false){
					shadowLocation=y;
					y=-1;
				}
				y--;
			}
			y=(int) position.y;
			while(y>=0){
				if(notColliding(position.x-0.5f, y, position.z-0.5f, level)==false){
					shadowLocationTopLeft=y;
					y=-1;
				}
				y--;
			}
			// Distance from the corner point inward to the nearest cell boundary. With x at 3.2
			// the left corner is at 2.7, giving 0.3, and the right corner is at 3.7, giving 0.7,
			// so the two halves split at x 3.
			shadowSizeTopLeftX=((int)(position.x-0.5f)+1)-(position.x-0.5f);
			shadowSizeTopLeftZ=((int)(position.z-0.5f)+1)-(position.z-0.5f);
			
			y=(int) position.y;
			while(y>=0){
				if(notColliding(position.x+0.5f, y, position.z-0.5f, level)==false){
					shadowLocationTopRight=y;
					y=-1;
				}
				y--;
			}
			shadowSizeTopRightX=(position.x+0.5f)-(int)(position.x+0.5f);
			shadowSizeTopRightZ=((int)(position.z-0.5f)+1)-(position.z-0.5f);
			
			y=(int) position.y;
			while(y>=0){
				if(notColliding(position.x-0.5f, y, position.z+0.5f, level)==false){
					shadowLocationBottomLeft=y;
					y=-1;
				}
				y--;
			}
			
			shadowSizeBottomLeftX=((int)(position.x-0.5f)+1)-(position.x-0.5f);
			shadowSizeBottomLeftZ=(position.z+0.5f)-(int)(position.z+0.5f);
			
			y=(int) position.y;
			while(y>=0){
				if(notColliding(position.x+0.5f, y, position.z+0.5f, level)==false){
					shadowLocationBottomRight=y;
					y=-1;
				}
				y--;
			}
			shadowSizeBottomRightX=(position.x+0.5f)-(int)(position.x+0.5f);
			shadowSizeBottomRightZ=(position.z+0.5f)-(int)(position.z+0.5f);
		}
		
		// Walking frames are 0, 1 and 2, and the airborne frame is 3. A held block shifts all of
		// them by 4, so the offset is removed here and added back at the end.
		animframey=facey;
		if(blockHeld!=null){
			animframe-=4;
			if(animframe<0){
				animframe=0;
			}
			//walking anim
			if(movex!=0){
				// The frame advances on every seventh call. Frame 3, or any carrying frame, is
				// first turned into 1, which the chain below moves on to 2, so after landing the
				// cycle 0, 1, 2 resumes mid-step.
				if(animtimer>6){
					animtimer=0;
					if(animframe==3){
						animframe=1;
					}
					if(animframe==4||animframe==5||animframe==6||animframe==7){
						animframe=1;
					}
					if(animframe==0){
						animframe=1;
					}else if(animframe==1){
						animframe=2;
					}else if(animframe==2){
						animframe=0;
					}
				}
			}else{
				animframe=0;
			}
			if(grounded==false){
				animframe=3;
			}
			animframe+=4;
		}else{
			//walking anim
			if(movex!=0){
				// While pushing, the walk alternates between frames 0 and 1 only; any other frame
				// is reset to 0, which the chain then turns into 1.
				if(pushingTimer!=-1){
					if(animtimer>6){
						animtimer=0;
						if(animframe!=1&&animframe!=0){
							animframe=0;
						}
						if(animframe==0){
							animframe=1;
						}else if(animframe==1){
							animframe=0;
						}
					}					
				}else{
					if(animtimer>6){
						animtimer=0;
						if(animframe==3){
							animframe=1;
						}
						if(animframe==4||animframe==5||animframe==6||animframe==7){
							animframe=1;
						}
						if(animframe==0){
							animframe=1;
						}else if(animframe==1){
							animframe=2;
						}else if(animframe==2){
							animframe=0;
						}
					}
				}
			}else{
				animframe=0;
			}
			// Leaving the ground ends any push, so the count starts over after landing.
			if(grounded==false){
				animframe=3;
				pushingTimer=-1;
			}
			// Row 2 holds the pushing frames. animframeOut below adds 2 when facey is 1, so that
			// side uses frames 2 and 3 instead of 0 and 1.
			if(pushingTimer!=-1){
				animframey=2;
			}
			if(frozen==true){
				animframe=0;
			}
		}
		
		animframeOut=animframe;
		if(pushingTimer!=-1){
			if(facey==1){
				animframeOut+=2;
			}
		}
	}
	/**
	 * Pans panCamera by 0.1 per call along the normalised stick once the stick length passes 20.
	 * changeAngle sets the sign of the horizontal step and its bounds: 0 and 3 subtract angle.x
	 * while 1 and 2 add it, and 0 and 2 clamp against the level's x range while 1 and 3 use its z
	 * range. Each bound is tested as levelCenter plus pan. Any other changeAngle leaves the pan
	 * unchanged.
	 */
	public void cameraMove(Vector2 angle2,int changeAngle){
		if(angle2.len()>20){
			angle.set(angle2);
			xPower=Math.abs(angle.x);
			yPower=Math.abs(angle.y);

			if(xPower>analogSize){
				xPower=analogSize;
			}
			if(yPower>analogSize){
				yPower=analogSize;
			}
			yPower=yPower+(analogSize-yPower)/2;
			xPower=xPower+(analogSize-xPower)/2;
			xPower=xPower/analogSize;
			yPower=yPower/analogSize;
			Vector2 powerVector = new Vector2(xPower,yPower);
			powerVector.nor();
			
			// raise camera speed
			xPower=powerVector.x*1.16f;
			yPower=powerVector.y*1.16f;
			
			angle.nor();
			if(panCamera.y+level.levelCenter.y<level.yMin){
				panCamera.y=level.yMin-level.levelCenter.y;
			}
			if(panCamera.y+level.levelCenter.y>level.yMax){
				panCamera.y=level.yMax-level.levelCenter.y;
			}
			if(changeAngle==0){
				panCamera.x-=angle.x*0.1f;
				panCamera.y+=angle.y*0.1f;
				if(panCamera.x+level.levelCenter.x>level.xMax){
					panCamera.x=level.xMax-level.levelCenter.x;
				}
				if(panCamera.x+level.levelCenter.x<level.xMin){
					panCamera.x=level.xMin-level.levelCenter.x;
				}
			}else if(changeAngle==1){
				panCamera.x+=angle.x*0.1f;
				panCamera.y+=angle.y*0.1f;
				if(panCamera.x+level.levelCenter.z>level.zMax){
					panCamera.x=level.zMax-level.levelCenter.z;
				}
				if(panCamera.x+level.levelCenter.z<level.zMin){
					panCamera.x=level.zMin-level.levelCenter.z;
				}
			}
			else if(changeAngle==2){
				panCamera.x+=angle.x*0.1f;
				panCamera.y+=angle.y*0.1f;
				if(panCamera.x+level.levelCenter.x>level.xMax){
					panCamera.x=level.xMax-level.levelCenter.x;
				}
				if(panCamera.x+level.levelCenter.x<level.xMin){
					panCamera.x=level.xMin-level.levelCenter.x;
				}
			}
			else if(changeAngle==3){
				panCamera.x-=angle.x*0.1f;
				panCamera.y+=angle.y*0.1f;
				if(panCamera.x+level.levelCenter.z>level.zMax){
					panCamera.x=level.zMax-level.levelCenter.z;
				}
				if(panCamera.x+level.levelCenter.z<level.zMin){
					panCamera.x=level.zMin-level.levelCenter.z;
				}
			}
		}
	}
	/**
	 * Advances the player one frame, and the order matters. Stick input sets facing and power.
	 * Horizontal moves and push detection come next, then pickup, the push-slide check, gravity
	 * and landing, cell-kind effects, jump and special, the vertical step, and finally direction.
	 * originalAngle is normalised or zeroed in place, so the caller's vector changes. jump,
	 * special and pickup are one-shot flags cleared after this call reads them.
	 */
	public void move(Vector2 angle2,SoundManager mSoundManager,Vector2 originalAngle,int viewDirection,BlockEngine allBlocks){
		frame++;

		if(collisionMap!=null){
			if(collisionMap!=null){
				
				// Size of the map along y.
				width=collisionMap[0].length;
			}
			
			// airtime counts consecutive frames off the ground and is zeroed while grounded.
			if(grounded==true){
				xPower=0;
				yPower=0;
				angle.set(0,0);
				airtime=0;
			}else{
				airtime++;
			}

			// A stick length of 20 or less counts as no input and zeroes both angle and the
			// caller's originalAngle.
			if(angle2.len()>20){
				angle.set(angle2);
				xPower=Math.abs(angle.x);
				yPower=Math.abs(angle.y);

				// Each axis is clamped to analogSize and then moved halfway toward it, so it lands
				// between 0.5 and 1 before normalising. With analogSize 72 and a stick of (36, 0),
				// x becomes 54/72 = 0.75 and y 36/72 = 0.5, and normalising gives about (0.83,
				// 0.55).
				if(xPower>analogSize){
					xPower=analogSize;
				}
				if(yPower>analogSize){
					yPower=analogSize;
				}
				yPower=yPower+(analogSize-yPower)/2;
				xPower=xPower+(analogSize-xPower)/2;
				xPower=xPower/analogSize;
				yPower=yPower/analogSize;
				Vector2 powerVector = new Vector2(xPower,yPower);
				powerVector.nor();
				
				xPower=powerVector.x*1;
				yPower=powerVector.y*1;
				
				angle.nor();
				originalAngle.nor();
			}else{
				originalAngle.x=0;
				originalAngle.y=0;
				angle.x=0;
				angle.y=0;
			}
			
			
			if(frozen==true){
				xPower=0;
				yPower=0;
			}
			
			if(blowing==true){
				xPower=xPower*0.5f;
				yPower=yPower*0.5f;
			}
			
			// The y and x tests are separate ifs, so a diagonal stick sets both facey and facex.
			if(blockHeld==null){
				if(originalAngle.y>0.5f){
					movex=1;
					facey=1;
				}else if(originalAngle.y<-0.5f){
					movex=1;
					facey=0;
				}if(originalAngle.x>0.5f){
					movex=1;			
					facex=0;	
				}else if(originalAngle.x<-0.5f){
					movex=1;	
					facex=1;				
				}
			}else{
				if(originalAngle.y>0.5f){
					movex=1;
					facey=1;
				}else if(originalAngle.y<-0.5f){
					movex=1;
					facey=0;
				}if(originalAngle.x>0.5f){
					movex=1;			
					facex=0;
				}else if(originalAngle.x<-0.5f){
					movex=1;	
					facex=1;				
				}
			}
			boolean pushed = false;
			// Each axis is tried on its own. The four probes sit at ±0.22 around the centre, at
			// heights 0.1 and 0.49, one full speed beyond the leading edge, and the step taken is
			// speed times that axis's power.
			if(blockHeld==null){
				if(climbing!=4){
					if(angle.y>0.5f){
						if(notColliding(position.x+0.22f,position.y+0.1f,position.z-0.22f-speed, level)==true&&notColliding(position.x-0.22f,position.y+0.1f,position.z-0.22f-speed, level)==true&&notColliding(position.x+0.22f,position.y+0.49f,position.z-0.22f-speed, level)==true&&notColliding(position.x-0.22f,position.y+0.49f,position.z-0.22f-speed, level)==true){
							position.z-=speed*yPower;										
						}else{
							// A blocked move counts as pushing only while the cell under the
							// player fails notColliding. The first blocked frame in a new
							// direction only records it, with the timer at -1. The next frame
							// resets the frame to 0 and the timer to 0, so a slide needs 53
							// blocked frames in a row.
							if(notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
								if(pushDirection==0){
									if(pushingTimer==-1){
										animframe=0;
									}
									pushingTimer++;
									pushed = true;
									
								}else{
									pushingTimer=-1;
									pushDirection=0;
									pushed = true;
								}
								
							}
						}
					}else if(angle.y<-0.5f){
						if(notColliding(position.x+0.22f,position.y+0.1f,position.z+0.22f+speed, level)==true&&notColliding(position.x-0.22f,position.y+0.1f,position.z+0.22f+speed, level)==true&&notColliding(position.x+0.22f,position.y+0.49f,position.z+0.22f+speed, level)==true&&notColliding(position.x-0.22f,position.y+0.49f,position.z+0.22f+speed, level)==true){
							position.z+=speed*yPower;
						}else{
							if(notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
								if(pushDirection==1){
									if(pushingTimer==-1){
										animframe=0;
									}
									pushingTimer++;
									pushed = true;
								}else{
									pushingTimer=-1;
									pushDirection=1;
									pushed = true;
								}
								
							}
						}
					}
					if(angle.x>0.5f){
						if(notColliding(position.x-0.22f-speed,position.y+0.1f,position.z-0.22f, level)==true && notColliding(position.x-0.22f-speed,position.y+0.1f,position.z+0.22f, level)==true && notColliding(position.x-0.22f-speed,position.y+0.49f,position.z-0.22f, level)==true && notColliding(position.x-0.22f-speed,position.y+0.49f,position.z+0.22f, level)==true){
							position.x-=speed*xPower;
						}else{
							if(notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
								if(pushDirection==3){
									if(pushingTimer==-1){
										animframe=0;
									}
									pushingTimer++;
									pushed = true;
								}else{
									pushingTimer=-1;
									pushDirection=3;
									pushed = true;
								}
								
							}
						}
					}else if(angle.x<-0.5f){
						if(notColliding(position.x+0.22f+speed,position.y+0.1f,position.z-0.22f, level)==true && notColliding(position.x+0.22f+speed,position.y+0.1f,position.z+0.22f, level)==true && notColliding(position.x+0.22f+speed,position.y+0.49f,position.z-0.22f, level)==true && notColliding(position.x+0.22f+speed,position.y+0.49f,position.z+0.22f, level)==true){
							position.x+=speed*xPower;
						}else{
							if(notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
								if(pushDirection==2){
									if(pushingTimer==-1){
										animframe=0;
									}
									pushingTimer++;
									pushed = true;
								}else{
									pushingTimer=-1;
									pushDirection=2;
									pushed = true;
								}
								
							}
						}
					}
				}
			}else{
				// Carrying adds probes at the held block's top, 0.49 plus its size, and one unit
				// below that, and every probe must be clear. A blocked move while carrying never
				// counts as pushing.
				if(angle.y>0.5f){
					if(notColliding(position.x+0.22f,position.y+0.1f,position.z-0.22f-speed, level)==true&&notColliding(position.x-0.22f,position.y+0.1f,position.z-0.22f-speed, level)==true){
						if(notColliding(position.x+0.22f,position.y+0.49f,position.z-0.22f-speed, level)==true&&notColliding(position.x-0.22f,position.y+0.49f,position.z-0.22f-speed, level)==true){
							if(notColliding(position.x+0.22f,position.y+0.49f+blockHeld.size,position.z-0.22f-speed, level)&&notColliding(position.x-0.22f,position.y+0.49f+blockHeld.size,position.z-0.22f-speed, level)){
								
									
									if(notColliding(position.x+0.22f,position.y+0.49f+blockHeld.size-1,position.z-0.22f-speed, level)&&notColliding(position.x-0.22f,position.y+0.49f+blockHeld.size-1,position.z-0.22f-speed, level)){
										position.z-=speed*yPower;
									}
								
							}
						}
					}
				}else if(angle.y<-0.5f){
					if(notColliding(position.x+0.22f,position.y+0.1f,position.z+0.22f+speed, level)==true&&notColliding(position.x-0.22f,position.y+0.1f,position.z+0.22f+speed, level)==true){
						if(notColliding(position.x+0.22f,position.y+0.49f,position.z+0.22f+speed, level)==true&&notColliding(position.x-0.22f,position.y+0.49f,position.z+0.22f+speed, level)==true){
							if(notColliding(position.x+0.22f,position.y+0.49f+blockHeld.size,position.z+0.22f+speed, level)&&notColliding(position.x-0.22f,position.y+0.49f+blockHeld.size,position.z+0.22f+speed, level)){
								
									
									if(notColliding(position.x+0.22f,position.y+0.49f+blockHeld.size-1,position.z+0.22f+speed, level)&&notColliding(position.x-0.22f,position.y+0.49f+blockHeld.size-1,position.z+0.22f+speed, level)){
										position.z+=speed*yPower;
									}
								
							}
						}
					}
				}
				if(angle.x>0.5f){
					if(notColliding(position.x-0.22f-speed,position.y+0.1f,position.z-0.22f, level)==true && notColliding(position.x-0.22f-speed,position.y+0.1f,position.z+0.22f, level)==true){
						if(notColliding(position.x-0.22f-speed,position.y+0.49f,position.z-0.22f, level)==true && notColliding(position.x-0.22f-speed,position.y+0.49f,position.z+0.22f, level)==true){
							if(notColliding(position.x-0.22f-speed,position.y+0.49f+blockHeld.size,position.z-0.22f, level)&&notColliding(position.x-0.22f-speed,position.y+0.49f+blockHeld.size,position.z+0.22f, level)){
								
									
									if(notColliding(position.x-0.22f-speed,position.y+0.49f+blockHeld.size-1,position.z-0.22f, level)&&notColliding(position.x-0.22f-speed,position.y+0.49f+blockHeld.size-1,position.z+0.22f, level)){
										position.x-=speed*xPower;	
									}
								
							}
						}
					}
				}else if(angle.x<-0.5f){
					if(notColliding(position.x+0.22f+speed,position.y+0.1f,position.z-0.22f, level)==true && notColliding(position.x+0.22f+speed,position.y+0.1f,position.z+0.22f, level)==true ){
						if(notColliding(position.x+0.22f+speed,position.y+0.49f,position.z-0.22f, level)==true && notColliding(position.x+0.22f+speed,position.y+0.49f,position.z+0.22f, level)==true){
							if(notColliding(position.x+0.22f+speed,position.y+0.49f+blockHeld.size,position.z-0.22f, level)&&notColliding(position.x+0.22f+speed,position.y+0.49f+blockHeld.size,position.z+0.22f, level)){
								
									
									if(notColliding(position.x+0.22f+speed,position.y+0.49f+blockHeld.size-1,position.z-0.22f, level)&&notColliding(position.x+0.22f+speed,position.y+0.49f+blockHeld.size-1,position.z+0.22f, level)){
										position.x+=speed*xPower;
									}
								
							}
						}
					}
				}
				
			}
			if(pushed==false){
				pushingTimer=-1;
				pushDirection=-1;
			}
			// When several blocks match direction, the last one in the list wins. A block is
			// lifted only if it is not sliding, can be picked up and the player is grounded; with
			// a block already held, the same press puts it down.
			if(pickup==true){
				if(blockHeld==null){
					Block blockTarget = null;
					for(int i=0;i<blocks.size();i++){
						if((int)direction.x==(int)blocks.get(i).position.x&&(int)direction.y==(int)blocks.get(i).position.y&&(int)direction.z==(int)blocks.get(i).position.z){
							blockTarget = blocks.get(i);
						}
					}
					if(blockTarget!=null){
						if(blockTarget.sliding==-1){
							if(blockTarget.canPickUp==true){
								if(grounded==true){
									blockTarget.pickUp(collisionMap,this);
								}
							}	
						}
					}
				}else{
					blockHeld.putDown(level,this);
				}
				pickup=false;
			}
			if(blockHeld!=null){
				// Blocks sit at whole-cell positions while the player stands at cell centres (a
				// teleport lands at the partner plus 0.5). So the held block is shifted back 0.5
				// on x and z and raised 1, every frame, to follow the player.
				blockHeld.position.x=position.x-0.5f;
				blockHeld.position.y=position.y+1;
				blockHeld.position.z=position.z-0.5f;
			}
			// After more than 50 frames of pushing one way, the block one cell ahead is slid at
			// 0.03 per frame if several things hold. The cell two ahead must lie inside the map and
			// be free in the collision map. Its column must not be -1 and its floor must be lower
			// than the player. Nothing may sit on top of the block: one cell up for size 1, or
			// sizeTouching cells up otherwise.
			if(pushingTimer>50){
				if(grounded==true){
					if(pushDirection==1){
						// Example for pushing +z from cell (4, 2, 6): the block is read at z 7 and
						// slides into z 8. z 8 must be below the map's z size, free in slot 0, not
						// -1 in playArea and lower than the player. turnOff receives collisionMap
						// before the slide speed is set.
						if((int)position.z+2<collisionMap[0][0].length&&collisionMap[(int)position.x][(int)position.y][(int)position.z+2][0]==0){
							if(playArea[(int)position.x][(int)position.z+2]!=-1){
								if(playArea[(int)position.x][(int)position.z+2]<position.y){
									if(allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z+1)!=null){
										if(allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z+1).size==1){
											if(allBlocks.getBlock((int)position.x, (int)position.y+1, (int)position.z+1)==null){
												Block block = allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z+1);
												if(block!=null&&notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
													mSoundManager.playSound(2);
													block.turnOff(collisionMap);
													block.slidez=0.03f;
													block.sliding=0;
												}
											}
										}else if(allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z+1)!=null&&allBlocks.getBlock((int)position.x, (int) position.y+allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z+1).sizeTouching, (int)position.z+1)==null){
											Block block = allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z+1);
											if(block!=null&&notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
												mSoundManager.playSound(2);
												block.turnOff(collisionMap);
												block.slidez=0.03f;
												block.sliding=0;
											}
										}
									}
								}
							}
						}
					}else if(pushDirection==0){
						// The same test mirrored toward -z: the block is read at z-1, and the
						// target z-2 must be at least 0.
						if((int)position.z-2>=0&&collisionMap[(int)position.x][(int)position.y][(int)position.z-2][0]==0){
							if(playArea[(int)position.x][(int)position.z-2]!=-1){
								if(playArea[(int)position.x][(int)position.z-2]<position.y){
									if(allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z-1)!=null){
										if(allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z-1).size==1){
											if(allBlocks.getBlock((int)position.x, (int)position.y+1, (int)position.z-1)==null){
												Block block = allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z-1);
												if(block!=null&&notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
													mSoundManager.playSound(2);
													block.turnOff(collisionMap);
													block.slidez=-0.03f;
													block.sliding=0;
												}
											}
										}else if(allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z-1)!=null&&allBlocks.getBlock((int)position.x, (int) position.y+allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z-1).sizeTouching, (int)position.z-1)==null){
											Block block = allBlocks.getBlock((int)position.x, (int)position.y, (int)position.z-1);
											if(block!=null&&notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
												mSoundManager.playSound(2);
												block.turnOff(collisionMap);
												block.slidez=-0.03f;
												block.sliding=0;
											}
										}
									}
								}
							}
						}
					}else if(pushDirection==2){
						// Mirrored along +x, with the target bounded by the map's x size.
						if((int)position.x+2<collisionMap.length&&collisionMap[(int)position.x+2][(int)position.y][(int)position.z][0]==0){
							if(playArea[(int)position.x+2][(int)position.z]!=-1){
								if(playArea[(int)position.x+2][(int)position.z]<position.y){
									if(allBlocks.getBlock((int)position.x+1, (int)position.y, (int)position.z)!=null){
										if(allBlocks.getBlock((int)position.x+1, (int)position.y, (int)position.z).size==1){
											if(allBlocks.getBlock((int)position.x+1, (int)position.y+1, (int)position.z)==null){
												Block block = allBlocks.getBlock((int)position.x+1, (int)position.y, (int)position.z);
												if(block!=null&&notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
													mSoundManager.playSound(2);
													block.turnOff(collisionMap);
													block.slidex=0.03f;
													block.sliding=0;
												}
											}
										}else if(allBlocks.getBlock((int)position.x+1, (int)position.y, (int)position.z)!=null&&allBlocks.getBlock((int)position.x+1, (int) position.y+allBlocks.getBlock((int)position.x+1, (int)position.y, (int)position.z).sizeTouching, (int)position.z)==null){
											Block block = allBlocks.getBlock((int)position.x+1, (int)position.y, (int)position.z);
											if(block!=null&&notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
												mSoundManager.playSound(2);
												block.turnOff(collisionMap);
												block.slidex=0.03f;
												block.sliding=0;
											}
										}
									}
								}
							}
						}
					}else if(pushDirection==3){
						// Mirrored along -x, with the target x-2 at least 0.
						if((int)position.x-2>=0&&collisionMap[(int)position.x-2][(int)position.y][(int)position.z][0]==0){
							if(playArea[(int)position.x-2][(int)position.z]!=-1){
								if(playArea[(int)position.x-2][(int)position.z]<position.y){
									if(allBlocks.getBlock((int)position.x-1, (int)position.y, (int)position.z)!=null){
										if(allBlocks.getBlock((int)position.x-1, (int)position.y, (int)position.z).size==1){
											if(allBlocks.getBlock((int)position.x-1, (int)position.y+1, (int)position.z)==null){
												Block block = allBlocks.getBlock((int)position.x-1, (int)position.y, (int)position.z);
												if(block!=null&&notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
													mSoundManager.playSound(2);
													block.turnOff(collisionMap);
													block.slidex=-0.03f;
													block.sliding=0;
												}
											}
										}else if(allBlocks.getBlock((int)position.x-1, (int)position.y, (int)position.z)!=null&&allBlocks.getBlock((int)position.x-1, (int) position.y+allBlocks.getBlock((int)position.x-1, (int)position.y, (int)position.z).sizeTouching, (int)position.z)==null){
											Block block = allBlocks.getBlock((int)position.x-1, (int)position.y, (int)position.z);
											if(block!=null&&notColliding((int)position.x,(int)position.y-1,(int)position.z, level)==false){
												mSoundManager.playSound(2);
												block.turnOff(collisionMap);
												block.slidex=-0.03f;
												block.sliding=0;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			if(flutter==true){flutterTimer++;}
			// Gravity applies only while airborne, not climbing and outside an air current. ygrav
			// gains -0.00462 per frame up to the ±0.195 limit, reached after about 43 frames of
			// falling from rest.
			if(grounded==false){
				if(climbing==-1){
					if(blowing==false){
						//gravity
						ygrav+=grav*0.021f;
						//terminal velocity
						if(ygrav<-0.195f){
							ygrav=-0.195f;
						}if(ygrav>0.195f){ygrav=0.195f;}
						pushingTimer=-1;
					}
				}
			}
			if(blowing==true){
				//gravity
				// In an air current ygrav rises by about 0.0011 per frame. Any downward speed is
				// divided by 1.5 each frame, and upward speed is capped at 0.03.
				ygrav-=grav*0.005f;
				if(ygrav<0){
					ygrav/=1.5f;
				}
				//terminal velocity
				if(ygrav>0.03f){ygrav=0.03f;}
			}
			
			
			
			if(grounded==false){
				
			}
			
			// If the step would take y to 0 or below, or any corner cell at the new height is
			// solid, a falling player stops, is grounded and has y rounded. With y at 3.1 and
			// ygrav at -0.15, the new height 2.95 is in solid cell 2 and y becomes 3. The first
			// test short-circuits, so the map is not indexed at heights of 0 or below.
			if(grounded==false){
				if(!(position.y+ygrav>0)||collisionMap[(int)(position.x+0.22f)][(int)(position.y+ygrav)][(int)(position.z-0.22f)][0]==1||collisionMap[(int)(position.x+0.22f)][(int)(position.y+ygrav)][(int)(position.z+0.22f)][0]==1||collisionMap[(int)(position.x-0.22f)][(int)(position.y+ygrav)][(int)(position.z-0.22f)][0]==1||collisionMap[(int)(position.x-0.22f)][(int)(position.y+ygrav)][(int)(position.z+0.22f)][0]==1){
					if(ygrav<0){
						ygrav=0;
				
						if(grounded==false){
							if(airtime>20){
								airtime=0;
							}
						}
						grounded=true;
						position.y=Math.round(position.y);	
					}
				}
				
				// Head check at 0.49 above the new height, plus the held block's size when
				// carrying. A rising player touching a solid corner keeps 95% of ygrav when the
				// centre cell above is free, so grazing an edge only slows the jump; a blocked
				// centre stops the rise.
				if(blockHeld==null){
					if(collisionMap[(int)(position.x+0.22f)][(int)(position.y+ygrav+0.49f)][(int)(position.z-0.22f)][0]==1||collisionMap[(int)(position.x+0.22f)][(int)(position.y+ygrav+0.49f)][(int)(position.z+0.22f)][0]==1||collisionMap[(int)(position.x-0.22f)][(int)(position.y+ygrav+0.49f)][(int)(position.z-0.22f)][0]==1||collisionMap[(int)(position.x-0.22f)][(int)(position.y+ygrav+0.49f)][(int)(position.z+0.22f)][0]==1){
						if(ygrav>0){
							
							if(collisionMap[(int)(position.x)][(int)(position.y+ygrav+0.5f)][(int)(position.z)][0]==0){
								ygrav=ygrav*0.95f;
							}else{
								ygrav=0;
							}
						}
					}
				}else{
					if(collisionMap[(int)(position.x+0.22f)][(int)(position.y+ygrav+0.49f+blockHeld.size)][(int)(position.z-0.22f)][0]==1||collisionMap[(int)(position.x+0.22f)][(int)(position.y+ygrav+0.49f+blockHeld.size)][(int)(position.z+0.22f)][0]==1||collisionMap[(int)(position.x-0.22f)][(int)(position.y+ygrav+0.49f+blockHeld.size)][(int)(position.z-0.22f)][0]==1||collisionMap[(int)(position.x-0.22f)][(int)(position.y+ygrav+0.49f+blockHeld.size)][(int)(position.z+0.22f)][0]==1){
						if(ygrav>0){
							
							if(collisionMap[(int)(position.x)][(int)(position.y+ygrav+0.49f+blockHeld.size)][(int)(position.z)][0]==0){
								ygrav=ygrav*0.95f;
							}else{
								ygrav=0;
							}
						}
					}
				}
				
			}else{
				// A grounded player starts falling once none of the four corner cells 0.1 below is
				// solid. At heights of 0.1 or less the test is skipped and the player stays
				// grounded.
				if(position.y-0.1f>0){
					if(collisionMap[(int)(position.x+0.22f)][(int)(position.y-0.1f)][(int)(position.z-0.22f)][0]!=1&&collisionMap[(int)(position.x+0.22f)][(int)(position.y-0.1f)][(int)(position.z+0.22f)][0]!=1&&collisionMap[(int)(position.x-0.22f)][(int)(position.y-0.1f)][(int)(position.z-0.22f)][0]!=1&&collisionMap[(int)(position.x-0.22f)][(int)(position.y-0.1f)][(int)(position.z+0.22f)][0]!=1){
						grounded=false;
					}
				}
				
			}
			
			// Climbing lasts only while the current cell's kind is 4.
			if(climbing==4&&collisionMap[(int)position.x][(int)position.y][(int)position.z][1]!=4){
				climbing=-1;
			}
			// Kind 6 with empty hands keeps the player airborne. blowing is recomputed on every
			// call, so leaving the cell or holding a block ends it.
			if(collisionMap[(int)position.x][(int)position.y][(int)position.z][1]==6&&blockHeld==null){
				blowing=true;
				grounded=false;
			}else{
				blowing=false;
			}
			// A jump needs the ground and starts at 0.099 up. With the per-frame gravity step, the
			// steps 0.099, 0.094 and so on add up to about 1.1 units over 22 frames in open air,
			// and half that in water, where each step is halved.
			if(grounded==true&&jump==true){
				climbing=-1;
				ygrav=0.099f;
				grounded=false;
			}
			jump=false;
			// On a kind 4 cell, special starts climbing. On kind 8 with empty hands, it needs a
			// type 7 block directly below whose partner is also active, and places the player one
			// unit above the partner at its cell centre.
			if(grounded==true&&special==true){
				if(collisionMap[(int)position.x][(int)position.y][(int)position.z][1]==4){
					climbing=4;
					ygrav=0;
				}else if(collisionMap[(int)position.x][(int)position.y][(int)position.z][1]==8&&blockHeld==null){
					Block teleportBlock = allBlocks.getBlock((int)position.x, (int)position.y-1, (int)position.z);
					if(teleportBlock!=null){
						if(teleportBlock.type==7){
							Teleporter tele = (Teleporter)teleportBlock;
							if(tele.teleActive&&tele.partner.teleActive){
								position.x=tele.partner.position.x+0.5f;
								position.y=tele.partner.position.y+1;
								position.z=tele.partner.position.z+0.5f;
							}
						}
					}
				}
			}
			special=false;
			if(grounded==false){
				if(inWater==true){
					position.y+=(ygrav/2);
				}else{
					position.y+=ygrav;
				}
			}
			// The last matching test wins, so x input overrides y for a diagonal stick. With no
			// input, direction keeps its old x and z, and only its y follows the player below.
			if(blockHeld==null){
				if(angle.y<-0.5f){
					direction.set(position.x, position.y, position.z+1);
				}else if(angle.y>0.5f){
					direction.set(position.x, position.y, position.z-1);
				}
				if(angle.x>0.5f){
					direction.set(position.x-1, position.y, position.z);
				}else if(angle.x<-0.5f){
					direction.set(position.x+1, position.y, position.z);
				}
	
			}else{
				if(angle.y<-0.5f){
					direction.set(position.x, position.y, position.z+1);
				}else if(angle.y>0.5f){
					direction.set(position.x, position.y, position.z-1);
				}
				if(angle.x>0.5f){
					direction.set(position.x-1, position.y, position.z);
				}else if(angle.x<-0.5f){
					direction.set(position.x+1, position.y, position.z);
				}
			}
			direction.y=position.y;
			
		}
	}
	public void checkGrounded() {
		
	}
	/**
	 * True only when (x, y, z) lies inside level.levelData, the column is not -1 in playArea, the
	 * column's floor is not above y, and slot 0 of the levelData cell is 0. It reads
	 * level.levelData rather than collisionMap. The bounds tests come first, so levelData is
	 * indexed only within its size. Example: with playArea at 2 in the column, y 1.5 is rejected
	 * as under the floor.
	 */
	public boolean notColliding(float x,float y,float z,Level level){
		if(x<0||x>=level.levelData.length||y<0||y>=level.levelData[0].length||z<0||z>=level.levelData[0][0].length || playArea[(int)x][(int)z]==-1 || playArea[(int) x][(int) z]>y || level.levelData[(int)x][(int)y][(int)z][0]!=0){
			return false;
		}else{
			return true;
		}
	}
}
