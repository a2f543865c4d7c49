/*
 * Runs an Android 3D block game through one OpenGL ES 2.0 view. onCreate wires a renderer, a
 * SoundManager and a GameLoop thread, and the touch and key handlers turn input into state on the
 * renderer. onTouch routes each event by the renderer's gameMode (0 main menu, 1 level, 2
 * tutorial) and by level flags to one handler, which writes button hits, camera turns and
 * analog-stick points into the shared ButtonEngine and player objects. GameLoop reads that state
 * about every 16 ms to fade music, step blocks, particles and the player, and to compute shadow
 * widths with checkShadows. Both threads share the touch fields, moveAnalog, shouldStartMusic and
 * mp without locks.
 */
package net.obretec.hanksadventure;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.obretec.hanksadventure.Blocks.AirConditioner;
import net.obretec.hanksadventure.Blocks.Cloud;
import net.obretec.hanksadventure.Blocks.Crate;
import net.obretec.hanksadventure.Blocks.CrateDouble;
import net.obretec.hanksadventure.Blocks.IronBlock;
import net.obretec.hanksadventure.Blocks.Pot;
import net.obretec.hanksadventure.Blocks.SlidingBlock;
import net.obretec.hanksadventure.Blocks.StickyBlock;
import net.obretec.hanksadventure.Blocks.Teleporter;

/**
 * Touch events from the GL view arrive in onTouch on the UI thread, while GameLoop reads and
 * writes many of the same public fields from its own thread; myRender is the hub both sides go
 * through.
 */
public class SuperBlock extends Activity implements View.OnTouchListener {
	
	private static int fileVersion = 0;
	
	// everything used to handle opengl
	private GLSurfaceView mGLSurfaceView;
	 /**
	  * Each touch handler only acts while this is below 1; nothing in this class changes it from
	  * 0, so they act on every event.
	  */
	 private int touchTimer = 0;
		
	 // used to handle gameloop
	public GameLoop gameLoop;
	long lastTimeMs;
	long curTime = 0;

	// random number generator passed to the player update
	Random rand = new Random();
	
	// shader renderer, holds the loaded levels and menus
	SimpleVertexShaderRenderer myRender = new SimpleVertexShaderRenderer(this);
	
	// sound manager
	public SoundManager mSoundManager;	
	 
	/**
	 * Holds the first tracked finger, and (-200,-200) means no finger. It is in screen pixels
	 * except in gameMenuTouch and menuTouchOld, which rescale it into menu units. The POINTER_DOWN
	 * handlers replace the object rather than setting it.
	 */
	public Vector2 point0 = new Vector2(-200,-200); // used for touch controls
	/**
	 * Slot values are -1 when free. In gameTouch and tutorialTouch the first finger lands in this
	 * slot, and later fingers fill p1id first when both slots are free.
	 */
	public int p0id = -1; // touch id's for android (multitouch)

	public Vector2 point1 = new Vector2(-200,-200); // used for touch controls
	public int p1id = -1; // touch id! for android

	/**
	 * Holds p0id or p1id, whichever finger started the stick, or -1 when none does; a later finger
	 * can only start the stick while this is -1, and lifting the owning finger parks the stick
	 * again.
	 */
	public int analogPointer = -1; // pointer that drives the analog stick

	/**
	 * editorTouch writes +2 or -2 into one axis on a d-pad press; GameLoop reads it on its next
	 * tick, moves the player one cell and zeroes it, so each press moves exactly one cell.
	 */
	public  Vector2 moveAnalog =  new Vector2(0,0); // editor d-pad movement


	
	// for music
	public MediaPlayer mp;
	/**
	 * Request for GameLoop to start or restart the background music; each branch of that code
	 * clears it once the request is handled.
	 */
	public boolean shouldStartMusic = false;
	/**
	 * Ticks since the music last started, counted up to 124; GameLoop keeps the volume at 0
	 * through tick 24 and then ramps it linearly, e.g. tick 75 gives 0.4*(50/100)=0.2.
	 */
	public float musicTimer = 0f; 
	
	 // screen size
	private int ht = 0;
	/**
	 * Display size in pixels, read in onCreate; wt also sets analogSize, the size of the mute
	 * corner and the half-screen split where the stick may start.
	 */
	private int wt = 0;
	
	// counts game loop ticks
	int moveTimer = 0;
	
	// tracks the hidden button sequence on the options page
	private int backTimer = 0;

	// for vibration
	Vibrator vib;

	// used for size of analog input
	public float analogSize = -1;
	
	// last game loop tick, for fps
	private long mLastTime = 0;
	
	/**
	 * Order matters: requestWindowFeature must come before setContentView, the EGL version and
	 * config must be set before setRenderer, and the ButtonEngine needs ht and wt, so it follows
	 * the display query. GameLoop starts early, so it already runs while the rest of this setup
	 * completes.
	 */
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Android only accepts window features before content is set, so this has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // no title bar
		
		// used for vibrating devices in some touches
		vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		 
		
		// set fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The loop thread runs until onDestroy clears its running flag; it is not restarted on
		// resume.
		gameLoop = new GameLoop();
		gameLoop.start();
		
		// Sound ids 1 to 3 are the keys later passed to playSound; id 2 is the one played on
		// camera turns in the touch handlers.
		mSoundManager = new SoundManager();
		mSoundManager.initSounds(getBaseContext());

		mSoundManager.addSound(1, R.raw.thud);
		mSoundManager.addSound(2, R.raw.woosh);
		mSoundManager.addSound(3, R.raw.success);
		mSoundManager.volume = 1;

	    // The renderer holds this same SoundManager object, whose off flag is set below and by the
	    // mute toggle.
	    myRender.mSoundManager = mSoundManager;
	    
		// opengl view
		mGLSurfaceView = new GLSurfaceView(this);
		
		// used to determine screen resolution
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ht = displaymetrics.heightPixels;
		wt = displaymetrics.widthPixels;		
		// The integer division happens first: wt=1280 gives 128*1.5=192, and wt=1285 gives the
		// same 192. The stick knob is clamped at 0.4 of this, 76.8 px for 192. The second display
		// read after setContentView updates ht and wt only, not this value.
		analogSize = wt/10*1.5f; 
		
		// Requests a GLES 2.0 context and an RGBA 8-8-8-8 config with a 16-bit depth buffer and no
		// stencil; GLSurfaceView only allows both calls before setRenderer.
		mGLSurfaceView.setEGLContextClientVersion(2);
		mGLSurfaceView.setEGLConfigChooser(8,8,8,8,16,0);
		mGLSurfaceView.setRenderer(myRender);
		
		// Pins the surface buffer to the measured display size instead of letting it follow the
		// view.
		mGLSurfaceView.getHolder().setFixedSize(wt, ht);

		setContentView(mGLSurfaceView);
		
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		ht = displaymetrics.heightPixels;	
		wt = displaymetrics.widthPixels;
		
		// set on touch listener
		mGLSurfaceView.setOnTouchListener(this);
		
		// Starts empty; menuTouchOld bounds its row picks by the size of this list.
		myRender.fileNames = new ArrayList<String>();
		
		for (int i=1;i<1000;i++)
		{
		}
		
		// create button engine
		myRender.mBe = new ButtonEngine(ht,wt,this);
		
		// Mute is stored under key "mute" in the private "settings" preferences, the same key
		// menuTouch writes on each toggle; SoundManager.off is set to match it from the start.
		SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		myRender.mute = settings.getBoolean("mute",  false);
		if (!myRender.mute)
		{
			mSoundManager.off = false;
		}
		else
		{
			mSoundManager.off = true;
		}
	}
	
	/**
	 * reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16, so
	 * any value at or above 0x20000 means OpenGL ES 2.0 or later.
	 */
	private boolean detectOpenGLES20() {

		ActivityManager am =
		(ActivityManager)
			getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return (info.reqGlEsVersion >= 0x20000);

	}
	
	/**
	 * Raises shouldStartMusic before the GL view resumes, so GameLoop can restart the music once
	 * the renderer reports ready.
	 */
	protected void onResume() {

		if (!myRender.mute)
		{
			shouldStartMusic = true;
		}
		
		super.onResume();
		mGLSurfaceView.onResume();
		
		// GLSurfaceView may drop its EGL context while paused, so refreshBuffers is set on
		// whichever of level and tutorial exists.
		if (myRender != null && myRender.level != null)
		{
			myRender.level.refreshBuffers = true;
		}
		
		if (myRender != null && myRender.tutorial != null)
		{
			myRender.tutorial.refreshBuffers = true;
		}

	}
	/**
	 * mp.stop() leaves the player created but not playing; when music is requested again GameLoop
	 * sees it is not playing and replaces it with a new player. The request flag is only cleared
	 * here once the renderer has its mGd object.
	 */
	protected void onPause() {
		if (myRender != null && myRender.mGd != null )
		{ 
			shouldStartMusic = false;
		}
		if (mp != null)
		{
			mp.stop();
		}

		super.onPause();
		mGLSurfaceView.onPause();
	}
	
	/**
	 * Unlike onPause, this clears the music request unconditionally before stopping the player.
	 */
	@Override
	protected void onStop() 
	{
		shouldStartMusic = false;
		if (mp != null)
		{
			mp.stop();
		}

		super.onStop();		
	}

	/**
	 * running is volatile, so the loop thread sees this write and exits after its current tick;
	 * the activity does not wait for it to finish.
	 */
	@Override
	protected void onDestroy()
	{
		// The game loop ends with the activity.
		gameLoop.running = false;
		super.onDestroy();
	}
	

	  /**
	   * Returning true consumes the event, which Android needs to keep sending the rest of the
	   * gesture (MOVE, UP) to this listener. Touches are only routed once the renderer reports mGd
	   * ready and no fade is active, which blackOutMode -1 marks.
	   */
	  @Override 
	    public boolean onTouch(View v, MotionEvent e) { 
	  
	  // did the opengl initialize?
	  if (myRender != null && myRender.mGd != null && myRender.mGd.ready && myRender.blackOutMode == -1)
	  {
		  // tutorial
		  if (myRender.gameMode == 2)
			  tutorialTouch(e);
		  // level
		  else if (myRender.gameMode == 1)
		  {
			  // editor 
			  if (myRender.level.editing)
			  {
				  // While editing, editorTouch gets the events instead of gameTouch, so the stick,
				  // jump, grab and special buttons are not handled.
				  editorTouch(e);
			  }
			  // menu in level
			  else if (myRender.level.menu && myRender.menu != null)
			  {
				  // Touches are dropped while the in-level menu is still opening or closing.
				  if (myRender.level.menuTransition == -1)
					  gameMenuTouch(e);
			  }	  // level, but not menu or editing
			  else 
				  gameTouch(e);
		  }
		  // main menu
		  else if (myRender.gameMode == 0)
		  {
			  // Main-menu touches are likewise dropped during a page transition.
			  if (myRender.menu != null && myRender.menu.menuTransition == -1)
			  {
				  menuTouch(e);
			  }
		  }
	  }
	  // fading, so reset the analog stick
	  else if (myRender != null && myRender.mGd != null && myRender.mGd.ready)
	  {
		  // During a fade the stick is parked off screen at (-200,-200) with a zero angle, so a
		  // finger held through the fade does not keep steering; GameLoop ignores the stick while
		  // analogEnd.x is not positive.
		  myRender.mBe.analogStart.set(-200,-200);
		  myRender.mBe.analogEnd.set(-200,-200);
		  myRender.mBe.analogEndShow.set(-200,-200);
		  myRender.mBe.analogAngle.set(0,0);
		  
	  }
	  
	  return true;
	} 
	  
	  /**
	   * Handles the in-level menu. DOWN and MOVE let the level track the button under the finger;
	   * UP acts on that button and then clears it. Page 1 holds main menu, reset and close; page 2
	   * holds main menu and next level.
	   */
	  public void gameMenuTouch(MotionEvent event)
	  {
			point0.set(event.getX(0),event.getY(0));
			// Rescales pixels into Menu.targetWidth by Menu.targetHeight units: a tap at x=640 on
			// a 1280-px-wide screen maps to half of targetWidth.
			point0.set(Menu.targetWidth*(point0.x/wt),Menu.targetHeight*(point0.y/ht));
			
			myRender.mBe.analogStart.set(-200,-200);
			myRender.mBe.analogEnd.set(-200,-200);
			myRender.mBe.analogEndShow.set(-200,-200);
			myRender.mBe.analogAngle.set(0,0);
			// The stick is cleared and released on every event here, so it cannot move the player
			// behind the menu and no finger owns it once the menu closes.
			analogPointer = -1;
			
			// used for touch and up
			  switch (event.getAction() & MotionEvent.ACTION_MASK)
			  {
			  case MotionEvent.ACTION_DOWN:
			  {
				  // Both pages only track the pressed button on DOWN; nothing is triggered until
				  // the release.
				  if (myRender.level.currentPage == 1)
				  {
					  myRender.level.getButtonPress(event);
				  }
				  else if (myRender.level.currentPage == 2)
				  {
					  myRender.level.getButtonPress(event);
				  }
				  break;
			  }
			  case MotionEvent.ACTION_UP:
			  {
				  if (myRender.level.currentPage == 1)
				  {
					  if (myRender.level.currentButton == 1) // main menu
					  {
						  // The wait below spins on the UI thread until the renderer raises
						  // blackOut to 1 or changes blackOutMode. Only then is the level list
						  // refreshed and gameMode switched to 0, and blackOutMode 2 is handed
						  // back to the renderer.
						  myRender.blackOutMode = 1;
						  
			              // wait for the fade out
			              while (myRender.blackOutMode == 1)
			              {
			            	  if (myRender.blackOut >= 1f)
			            		  break; 
			              }
			              myRender.menu.updateLevels(getBaseContext());
			              myRender.gameMode = 0;
			              myRender.blackOutMode = 2;
			              
						  
					  }
					  if (myRender.level.currentButton == 2) // reset
					  {
						  // Reset only sets the start request and leaves levelNumber unchanged.
						  myRender.start = "level";
					  }
					  if (myRender.level.currentButton == 3) // close menu
					  {
						  // nextPage -1 with menuTransition 2 and a 100-step timer closes the
						  // menu; onKeyDown uses the same three values to close it with the back
						  // key.
						  myRender.level.nextPage = -1; // back to the game
						  myRender.level.menuTransition = 2;
						  myRender.level.menuTransitionTimer = 100;
					  }
					  // Cleared after every release, so the next release only acts on a fresh
					  // press.
					  myRender.level.currentButton = -1;
				  }
				  else if (myRender.level.currentPage == 2)
				  {
					  if (myRender.level.currentButton == 1) // main menu
					  {
						  myRender.blackOutMode = 1;
						  
			              // wait for the fade out
			              while (myRender.blackOutMode == 1)
			              {
			            	  if (myRender.blackOut >= 1f)
			            		  break; 
			              }
			              myRender.menu.updateLevels(getBaseContext());
			              myRender.gameMode = 0;
			              myRender.blackOutMode = 2;
			              
						  
					  }
					  if (myRender.level.currentButton == 2) // next level
					  {
						  // Two gates, with integer division: level.levelNumber/8 must not exceed
						  // levelCount/7, and myRender.levelNumber must not already be 48. E.g.
						  // with level.levelNumber 15 and levelCount 14, 15/8=1 <= 14/7=2, so
						  // myRender.levelNumber goes up by one; at 48 the press does nothing.
						  if (myRender.level.levelNumber / 8 <= myRender.level.levelCount/7)
						  {
							  if (myRender.levelNumber != 48)
							  {
								  myRender.levelNumber = myRender.levelNumber + 1;
								  myRender.start = "level";
							  }
						  }
						  
					  }					  
					  myRender.level.currentButton = -1;
				  }
				  break;
			  }
			  case MotionEvent.ACTION_MOVE:
			  {
				  if (myRender.level.currentPage == 1)
				  {
					  myRender.level.getButtonPress(event);
				  }
				  else if (myRender.level.currentPage == 2)
				  {
					  myRender.level.getButtonPress(event);
				  }
				  break;
			  }	  
			  }

	  }
	  
	  
	  /**
	   * Handles the main menu, where point0 stays in raw pixels. A mute tap is checked first on
	   * any page but options, and the same event then also reaches the page handler. Pages are 1
	   * main, 2 level select with sliding sub-pages, and 3 options, where the screen buttons can
	   * be moved and resized.
	   */
	  public void menuTouch(MotionEvent event)
	  {
			point0.set(event.getX(0),event.getY(0));

			
			// mute toggle in the top right corner
			if (myRender.menu.currentPage != 3 && event.getAction() == MotionEvent.ACTION_DOWN &&
					event.getY() < wt*.1f && event.getX() > (wt) - (wt*.1f))
			{
				// The mute corner is a square of side wt*0.1, since y is also compared with wt: on
				// a 1280-px-wide screen it is x > 1152 and y < 128. Unmuting sets shouldStartMusic
				// so GameLoop starts the track; muting stops mp at once.
				if (myRender.mute)
				{
					myRender.mute = false;
					// The renderer's mute and the menu's muted flag flip together, and
					// mSoundManager.off follows them.
					myRender.menu.muted = false;
					shouldStartMusic = true;
					mSoundManager.off = false;
				}
				else
				{
					myRender.mute = true;
					mSoundManager.off = true;
					myRender.menu.muted = true;
					if (mp != null)
						mp.stop();
				}
				// commit() writes the preference synchronously on the UI thread; onCreate reads
				// the same key on the next launch.
				SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean("mute", myRender.mute);
			    editor.commit(); 

			}
			
			
			
			// main menu
			if (myRender.menu.currentPage == 1)
			{
				  switch (event.getAction() & MotionEvent.ACTION_MASK) {
				  case MotionEvent.ACTION_DOWN:
				  {
					  myRender.menu.getButtonPress(event,wt,ht);
					  break;
				  }
					  case MotionEvent.ACTION_UP:
					  {
						  // Button 1 goes to level select once the tutorial is finished, and
						  // otherwise asks the renderer to start the tutorial.
						  if (myRender.menu.currentButton == 1) // tutorial / levels
						  {
							  if (myRender.menu.tutorialFinished)
							  {
								  myRender.menu.nextPage = 2; // level select
								  myRender.menu.menuTransition = 1;
								  myRender.menu.menuTransitionTimer = 100;	
							  }
							  else
								  myRender.start = "tutorial";
							  
						  }
						  // Opening options makes six of the play buttons visible (menu, grab,
						  // jump, pan and both camera turns) so they can be arranged on that page.
						  if (myRender.menu.currentButton == 2) // options
						  {
							  myRender.menu.nextPage = 3; // options
							  myRender.menu.menuTransition = 1;
							  myRender.menu.menuTransitionTimer = 100;
							  myRender.menu.currentButton = -1;
							  myRender.mBe.menuButton.visible = true;
							  myRender.mBe.grabButton.visible = true;
							  myRender.mBe.jumpButton.visible = true;
							  myRender.mBe.panButton.visible = true;
							  myRender.mBe.camLeftButton.visible = true;
							  myRender.mBe.camRightButton.visible = true;
						  }					  
						  myRender.menu.currentButton = -1;
						  break;
					  }
					  case MotionEvent.ACTION_MOVE:
					  {
						  myRender.menu.getButtonPress(event,wt,ht);
						  break;
					  }
				  
				  }	
			}
			// tutorial /level page
			else if (myRender.menu.currentPage == 2)
			{
				  switch (event.getAction() & MotionEvent.ACTION_MASK)
				  {
				  case MotionEvent.ACTION_DOWN:
				  {
					  myRender.menu.getButtonPress(event,wt,ht);
					  break;
				  }
					  case MotionEvent.ACTION_UP:
					  {
						  if (myRender.menu.currentButton == 1) // back
						  {
							  // Back leaves for the main menu from sub-page 0. On later sub-pages
							  // it slides one page back, or, if a slide is still running (timer
							  // above 0), sets the timer to -1 instead of starting another.
							  if (myRender.menu.slidingPage == 0){
								  myRender.menu.nextPage = 1; // main menu
								  myRender.menu.menuTransition = 2;
								  myRender.menu.menuTransitionTimer = 100;	}
							  else if (myRender.menu.slidingTransitionTimer > 0){
								  myRender.menu.slidingTransitionTimer = -1;
							  }
							  else // slide to the previous page
							  {
								  myRender.menu.slidingTransitionTimer = 100;
								  myRender.menu.slidingTransition = 2;
							  }
						  }
						  if (myRender.menu.currentButton == 2) // next page
						  {
							  if (myRender.menu.slidingTransitionTimer > 0){
								  myRender.menu.slidingTransitionTimer = -1;
							  }					  
							  else if (myRender.menu.slidingPage != 5 && myRender.menu.levelCount >= (myRender.menu.slidingPage+1)*7)
							  {
								  // Next slides forward only below sub-page 5 and when levelCount
								  // reaches the next block of 7: from sub-page 1, levelCount must
								  // be at least 14.
								  myRender.menu.slidingTransitionTimer = 100;
								  myRender.menu.slidingTransition = 1;
							  }
						  }
						  
						  // 8 levels   (3 through 10)
						  if (myRender.menu.currentButton > 2 && myRender.menu.currentButton < 11)
						  {
							  // Buttons 3 to 10 are the eight level slots of a sub-page, numbered
							  // from 1: sub-page 2, button 5 gives (5-3)+2*8+1=19.
							  myRender.levelNumber = (myRender.menu.currentButton-3) + (myRender.menu.slidingPage*8) + 1;
							  myRender.start = "level";		// level selected!
							  myRender.menu.currentButton = -1;
						  }			
						  else
							  myRender.menu.currentButton = -1;
						  break;
					  }
					  case MotionEvent.ACTION_MOVE:
					  {
						  // check if any buttons are active
						  myRender.menu.getButtonPress(event,wt,ht);
						  break;
					  }
				  }
			}
			// options
			else if (myRender.menu.currentPage == 3)
			{
				  switch (event.getAction() & MotionEvent.ACTION_MASK)
				  {
				  case MotionEvent.ACTION_DOWN:
				  {
					  // getButtonPress runs first so that currentButton is fresh for the backTimer
					  // step that follows.
					  myRender.menu.getButtonPress(event,wt,ht);
					  if (backTimer == 0)
					  {
						  // backTimer walks a fixed gesture: a press on button 1 from idle sets 1,
						  // sliding onto button 2 sets 3, which the release keeps; the next press
						  // on button 1 sets 4, sliding onto button 2 sets 5, and a release back
						  // on button 1 then raises levelCount to 48. From idle any other press
						  // stores its own button number, which the next press resets to 0.
						  backTimer = myRender.menu.currentButton;
					  }
					  else if (backTimer == 3 && myRender.menu.currentButton == 1)
					  {
						  backTimer = 4;
					  }
					  else
					  {
						  backTimer = 0;
					  }
					  
					  // button selection!
					  for (int i=0;i<myRender.menu.mBe.buttons.size();i++)
					  {
						  // A press on any movable button selects it by Id and clears
						  // currentButton, so the release does not also trigger a menu button.
						  if (myRender.mBe.buttons.get(i).isTouched(point0))
						  {
							 myRender.mBe.buttonSelected = myRender.mBe.buttons.get(i).Id;
							 myRender.menu.currentButton = -1;
						  }
					  }
					  
					  
					  break;
				  }
					  case MotionEvent.ACTION_UP:
					  {
						  // Leaving options saves the button layout through the ButtonEngine; a
						  // backTimer of 5 at this release sets the menu's levelCount to 48, the
						  // highest level number the next-level button allows.
						  if (myRender.menu.currentButton == 1) // main menu
						  {
							myRender.menu.nextPage = 1; // main menu
							myRender.menu.menuTransition = 2;
							myRender.menu.menuTransitionTimer = 100;
							// save button layout
							myRender.menu.mBe.saveData(this);
							// completed button sequence unlocks all levels
							if (backTimer == 5)
							{
								backTimer = 0;
								myRender.menu.levelCount = 48;
							}
						  }
						  if (myRender.menu.currentButton == 2) // default buttons
						  {
							  // setDefault runs under the button list's lock, so any code
							  // synchronizing on that list never sees a half-reset layout.
							  synchronized (myRender.menu.mBe.buttons) {
								  myRender.menu.mBe.setDefault();
							  }
						  }			

						  // buttonSelectedTimer counts events since the selection, starting from
						  // the -1 left by the previous release. A release with the count at 5 or
						  // less counts as a tap and grows the button: three MOVE events bring it
						  // to 2 and the release to 3. Longer holds were already dragging the
						  // button in the MOVE case.
						  if (myRender.menu.mBe.buttonSelected != -1)
						  {
							  myRender.menu.currentButton = -1;

							  myRender.menu.mBe.buttonSelectedTimer++;
							  if (myRender.menu.mBe.buttonSelectedTimer <= 5)
							  {
								  for (int i=0;i<myRender.menu.mBe.buttons.size();i++)
								  {
									  if (myRender.menu.mBe.buttons.get(i).Id == myRender.mBe.buttonSelected)
										 myRender.menu.mBe.buttons.get(i).increaseSize();
								  }
							  }
						  }
						  
						  // 3 is kept across the release because the first half of the gesture
						  // ends by lifting on button 2; every other value goes back to 0.
						  if (backTimer != 3)
							  backTimer = 0;
						  
						  // cancel button selection
						  myRender.menu.mBe.buttonSelectedTimer = -1;
						  myRender.menu.mBe.buttonSelected = -1;
						  
						  // cancel buttons
						  myRender.menu.currentButton = -1;
						  break;
					  }
					  case MotionEvent.ACTION_MOVE:
					  {
						  
						  // check if any buttons are active
						  myRender.menu.getButtonPress(event,wt,ht);
						  
						  // Sliding from button 1 onto button 2 moves the gesture from 1 to 3 on
						  // the first pass and from 4 to 5 on the second.
						  if (backTimer == 1 && myRender.menu.currentButton == 2)
						  {
							  backTimer = 3;
						  }
						  if (backTimer == 4 && myRender.menu.currentButton == 2)
						  {
							  backTimer = 5;
						  }
						  
						  // Past 5 counted events the selection is a drag: the selected button
						  // follows point0, in raw pixels, on every further MOVE.
						  if (myRender.menu.mBe.buttonSelected != -1)
						  {
							  myRender.menu.currentButton = -1;

							  myRender.menu.mBe.buttonSelectedTimer++;
							  if (myRender.menu.mBe.buttonSelectedTimer > 5)
							  {
								  for (int i=0;i<myRender.menu.mBe.buttons.size();i++)
								  {
									  if (myRender.menu.mBe.buttons.get(i).Id == myRender.mBe.buttonSelected)
										 myRender.menu.mBe.buttons.get(i).setLocation(point0);
								  }
							  }
						  }
						  
						  break;
					  }	  
				  }
			}
	  }//end main menu
	  
	  /**
	   * Level-list handler working in a 960 by 540 space: x<90 pages back, x>870 pages forward, a
	   * tap at y<60 right of x=480 opens a new file named from freeSlot for editing, and other
	   * taps pick a row, playing left of x=640 and editing right of it.
	   */
	  public void menuTouchOld(MotionEvent event)
	  {
			// used for touch
			if (touchTimer < 1)
			{
				  int action = event.getAction();

				  switch (event.getAction() & MotionEvent.ACTION_MASK)
				  {
				  case MotionEvent.ACTION_DOWN:
				  {
					  point0.set(event.getX(0),event.getY(0));
					  // Scales pixels into 960x540 units: a tap at (640, 360) on a 1280x720 screen
					  // becomes (480, 270).
					  point0.set(960*(point0.x/wt),(point0.y/ht)*540);
					  break;
				  }
				  // for picking level
				  case MotionEvent.ACTION_UP:
				  {
					  myRender.mBe.analogStart.set(-200,-200);
					  myRender.mBe.analogEnd.set(-200,-200);
					  myRender.mBe.analogEndShow.set(-200,-200);
					  myRender.mBe.analogAngle.set(0,0);
					  analogPointer = -1;

					  point0.set(event.getX(0),event.getY(0));
					  point0.set(960*(point0.x/wt),(point0.y/ht)*540); 
					  if (point0.x < 90) // previous page
					  {
						  if (myRender.levelPage > 0)
						  {
							  myRender.levelPage--;
						  }
					  }
					  else if (point0.x > 870) // next page
					  {
						  // levelPage has no upper limit here; on a page past the list no row
						  // index is below the list size, so taps pick nothing.
						  myRender.levelPage++;						  
					  }
					  else if (point0.y < 60 && point0.x > 480) // new level
					  {
						  myRender.editing = true;
						  myRender.start = "firstLevel"+myRender.freeSlot+".bin";
					  }
					  else
					  {
						  // Row i is the first with y < 120+i*60: y=200 fails 120 and 180 and
						  // passes 240, so i=2 and the file is fileNames[levelPage*8+2] when that
						  // index exists.
						  for (int i=0;i<8;i++) // 8 rows
						  {
							  if (point0.y < 120+i*60) // touched ok selection
							  {
								  if (point0.x < 640) // play
								  {
									  if (myRender.levelPage*8+i < myRender.fileNames.size())
									  {
										  myRender.start = myRender.fileNames.get(myRender.levelPage*8+i);
										  break;
									  }
								  }
								  else // edit
								  {
									  if (myRender.levelPage*8+i < myRender.fileNames.size())
									  {
										  myRender.editing = true;
										  myRender.start = myRender.fileNames.get(myRender.levelPage*8+i);	
										  break;
									  }
								  }
							  }
						  }
					  }
					  // After a release both finger slots are freed and both points parked at
					  // -200.
					  point1.set(-200,-200);
					  point0.set(-200,-200);
					  p1id = -1;
					  p0id = -1;
					  break;
				  }
				 
				  case MotionEvent.ACTION_MOVE:
				  {
					  point0.set(event.getX(0),event.getY(0));
					  point0.set(960*(point0.x/wt),(point0.y/ht)*540);
					  break;
				  }
					case MotionEvent.ACTION_POINTER_UP:
					{

						  int pIndex = action>>MotionEvent.ACTION_POINTER_ID_SHIFT;
						  if (p1id == pIndex) // cancelling, don't do level stuff
						  {
							  if (analogPointer == p1id)
							  {
								  myRender.mBe.analogStart.set(-200,-200);
								  myRender.mBe.analogEnd.set(-200,-200);
								  myRender.mBe.analogEndShow.set(-200,-200);
								  myRender.mBe.analogAngle.set(0,0);
								  analogPointer = -1;
							  }
							  p1id = -1;
							  point1.set(-200,-200);
						  }
						  else if (p0id == pIndex)
						  {
							  if (analogPointer == p0id)
							  {
								  myRender.mBe.analogStart.set(-200,-200);
								  myRender.mBe.analogEnd.set(-200,-200);
								  myRender.mBe.analogEndShow.set(-200,-200);
								  myRender.mBe.analogAngle.set(0,0);
								  analogPointer = -1;
							  }
							  p0id = -1;
							  point0.set(-200,-200);
						  }
						
						break;
					}
				  }
			}
			
	}
	
	/**
	 * Play controls for a level. The first finger (DOWN) and any later finger (POINTER_DOWN) are
	 * tested against the buttons in a fixed order, and the first hit wins; a touch on the left
	 * half of the screen that hits none starts the analog stick there. MOVE drags the stick with
	 * whichever finger owns it, POINTER_UP frees one slot, and UP, the last finger lifting, clears
	 * everything and checks the menu button.
	 */
	public void gameTouch(MotionEvent event)
	{
		// used for touch
		if (touchTimer < 1)
		{
			  int action = event.getAction();

			  switch (event.getAction() & MotionEvent.ACTION_MASK)
			  {
			  case MotionEvent.ACTION_DOWN:
			  {
				  point0.set(event.getX(0), event.getY(0));
				  // For ACTION_DOWN the pointer-index bits of the action are 0, so the first
				  // finger gets slot value 0.
				  p0id = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;

				  // A touch exactly at x=0 is ignored.
				  if (point0.x != 0)
				  {
					  
					  if (myRender.mBe.jumpButton.isTouched(point0))
					  {
						  myRender.level.player.jump = true;
						  // In this handler each accepted button press gives a 30 ms vibration.
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.grabButton.isTouched(point0))
					  {
						  myRender.level.player.pickup = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.specialButton.isTouched(point0))
					  {
						  myRender.level.player.special = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.editorButton.isTouched(point0) && myRender.level.editor)
					  {
						  // switch to the editor controls
						  vib.vibrate(30);
						  myRender.level.editing = true;
						  myRender.mBe.dPadDown.visible = true;
						  myRender.mBe.dPadUp.visible = true;
						  myRender.mBe.dPadRight.visible = true;
						  myRender.mBe.dPadLeft.visible = true;
						  myRender.mBe.upButton.visible = true;
						  myRender.mBe.downButton.visible = true;
						  myRender.mBe.rightButton.visible = true;
						  myRender.mBe.leftButton.visible = true;
						  myRender.mBe.saveButton.visible = true;
						  myRender.mBe.minButton.visible = true;
						  myRender.mBe.maxButton.visible = true;
						  myRender.mBe.goalButton.visible = true;
						  myRender.mBe.raiseButton.visible = true;
						  myRender.mBe.camLeftButton.visible = true;
						  myRender.mBe.camRightButton.visible = true;
						  myRender.mBe.panButton.visible = true;
						  myRender.mBe.specialButton.visible = false;
						  myRender.mBe.grabButton.visible = false;
						  myRender.mBe.jumpButton.visible = false;
					  }
					  else if (myRender.mBe.camLeftButton.isTouched(point0))
					  {
						  // A turn is accepted only when the camera angle is within 0.1 of its
						  // goal, so the previous 90-degree turn must be finished. changeAngle
						  // counts quarter turns 0 to 3 and wraps, so 0 minus 1 becomes 3. The pan
						  // offset's x resets even when the turn is refused.
						  if ( Math.abs(myRender.level.angleGoal - myRender.level.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.level.angleGoal += -90;
							  myRender.level.changeAngle -= 1;
								if (myRender.level.changeAngle == -1)
									myRender.level.changeAngle = 3;
						  }
						  myRender.level.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.camRightButton.isTouched(point0))
					  {
						  // The right turn mirrors the left: angleGoal +90 and changeAngle 3 wraps
						  // to 0.
						  if ( Math.abs(myRender.level.angleGoal - myRender.level.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.level.angleGoal += 90;
							  myRender.level.changeAngle += 1;
								if (myRender.level.changeAngle == 4)
									myRender.level.changeAngle = 0;
						  }
						  myRender.level.player.panCamera.x = 0;	
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.panButton.isTouched(point0))
					  {
						  // Pan mode changes what the stick drives: GameLoop then feeds the stick
						  // offset to cameraMove and passes the player a zero move.
						  if (myRender.level.player.panning)
							  myRender.level.player.panning = false;
						  else
							  myRender.level.player.panning = true;
						  myRender.level.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (point0.x < wt/2 && !myRender.level.player.frozen) // left half starts the analog stick
					  {
						  // The stick starts at copies of point0, so later writes to point0 do not
						  // move analogStart; a frozen player cannot start the stick.
						  analogPointer = p0id;
						  myRender.mBe.analogStart = point0.cpy();
						  myRender.mBe.analogEnd = point0.cpy();
					  }		  
				  }
				  break;
			  }
			  case MotionEvent.ACTION_UP:
			  {
				  // The last finger is up, so the stick is parked at (-200,-200), which fails the
				  // x>0 tests in MOVE and in GameLoop.
				  myRender.mBe.analogStart.set(-200,-200);
				  myRender.mBe.analogEnd.set(-200,-200);
				  myRender.mBe.analogEndShow.set(-200,-200);
				  myRender.mBe.analogAngle.set(0,0);
				  
				  analogPointer = -1;
				  point0.set(event.getX(),event.getY());
				  
				  // The menu opens on release, not on press, tested at the release position of
				  // pointer index 0; currentPage -1 with nextPage 1, menuTransition 1 and a
				  // 100-step timer starts the in-level menu's opening transition.
				  if (myRender.mBe.menuButton.isTouched(point0)) // menu active?
				  {
					  myRender.level.menu = true;
					  myRender.level.currentPage = -1;
					  myRender.level.nextPage = 1;
					  myRender.level.menuTransition = 1;
					  myRender.level.menuTransitionTimer = 100;			  
					  vib.vibrate(30);
				  }
				  
				  p1id = -1;
				  point1.set(-200,-200);
				  
				  p0id = -1;
				  point0.set(-200,-200);
				  break;
			  }
			  case MotionEvent.ACTION_MOVE:
			  {
				  // second analog
				  if (p1id != -1)
				  {

					  // Each tracked slot is looked up by id in this event; a slot whose finger is
					  // not in the event (index -1) is skipped.
					  int pointerIndex = event.findPointerIndex(p1id);
					  if (pointerIndex != -1)
					  {
						  point1.set(event.getX(event.findPointerIndex(p1id)),event.getY(event.findPointerIndex(p1id)));
						  if (analogPointer == p1id)
						  {
							  // The x>0 tests skip updates while the stick is parked at -200. If
							  // analogStart has a zero coordinate, it is moved onto the finger.
							  if (point1.x >0 && myRender.mBe.analogStart.x > 0)
							  {
								  myRender.mBe.analogEnd.x = point1.x;
								  myRender.mBe.analogEnd.y = point1.y;
							
							      myRender.mBe.analogAngle = point1.sub(myRender.mBe.analogStart);
							      if (myRender.mBe.analogStart.x == 0 || myRender.mBe.analogStart.y == 0)
							      {
									  myRender.mBe.analogStart.y = point1.y;
									  myRender.mBe.analogStart.x = point1.x;							    	  
							      }

							  }

							  // When the offset is longer than 0.4*analogSize it is normalised and
							  // scaled to that radius, and the shown knob sits at start plus the
							  // clamped offset; otherwise the knob sits under the finger. With
							  // analogSize 192, a finger 100 px right of start shows the knob 76.8
							  // px right. analogEnd itself is not clamped, so GameLoop sees the
							  // full offset.
							  if (myRender.mBe.analogAngle.len() > analogSize* 0.4f)
							  {
								  myRender.mBe.analogAngle.nor();
								  myRender.mBe.analogAngle.mul(analogSize*0.4f);
								  myRender.mBe.analogEndShow.x = myRender.mBe.analogStart.x + myRender.mBe.analogAngle.x;
								  myRender.mBe.analogEndShow.y = myRender.mBe.analogStart.y + myRender.mBe.analogAngle.y;
							  }
							  else
							  {
								  myRender.mBe.analogEndShow.x = myRender.mBe.analogEnd.x;
								  myRender.mBe.analogEndShow.y = myRender.mBe.analogEnd.y;
							  }
						  }
					  }
				  }
				  if (p0id != -1)
				  {

					  int pointerIndex = event.findPointerIndex(p0id);
					  if (pointerIndex != -1)
					  {
						  point0.set(event.getX(event.findPointerIndex(p0id)),event.getY(event.findPointerIndex(p0id)));
						  // The same steps as for p1id, for the finger in slot p0id.
						  if (analogPointer == p0id)
						  {
							  if (point0.x >0 && myRender.mBe.analogStart.x > 0)
							  {
								  myRender.mBe.analogEnd.x = point0.x;
								  myRender.mBe.analogEnd.y = point0.y;
	
							      myRender.mBe.analogAngle = point0.sub(myRender.mBe.analogStart);
							      if (myRender.mBe.analogStart.x == 0 || myRender.mBe.analogStart.y == 0)
							      {
									  myRender.mBe.analogStart.y = point0.y;
									  myRender.mBe.analogStart.x = point0.x;							    	  
							      }
							  }

							  if (myRender.mBe.analogAngle.len() > analogSize* 0.4f)
							  {
								  myRender.mBe.analogAngle.nor();
								  myRender.mBe.analogAngle.mul(analogSize*0.4f);
								  myRender.mBe.analogEndShow.x = myRender.mBe.analogStart.x + myRender.mBe.analogAngle.x;
								  myRender.mBe.analogEndShow.y = myRender.mBe.analogStart.y + myRender.mBe.analogAngle.y;
							  }
							  else
							  {
								  myRender.mBe.analogEndShow.x = myRender.mBe.analogEnd.x;
								  myRender.mBe.analogEndShow.y = myRender.mBe.analogEnd.y;
							  }
						  }
					  }
				  }
				  
				  
			      break;
			  }
			  case MotionEvent.ACTION_POINTER_DOWN:
			  {
				  // A new finger fills p1id if it is free, else p0id; with both slots taken it is
				  // ignored. The index bits of the action serve both as the stored slot value and
				  // as the index for getX and getY.
				  if (p1id == -1)
				  {
					  p1id = action>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					  // A new Vector2 replaces point1 here instead of updating the old object.
					  point1 = new Vector2(event.getX(p1id),event.getY(p1id));
					  if (myRender.mBe.jumpButton.isTouched(point1))
					  {
						  myRender.level.player.jump = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.grabButton.isTouched(point1))
					  {
						  myRender.level.player.pickup = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.specialButton.isTouched(point1))
					  {
						  // special button does nothing for a second finger
					  }
					  else if (myRender.mBe.camLeftButton.isTouched(point1))
					  {
						  if ( Math.abs(myRender.level.angleGoal - myRender.level.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.level.angleGoal += -90;
							  myRender.level.changeAngle -= 1;
								if (myRender.level.changeAngle == -1)
									myRender.level.changeAngle = 3;
						  }
						  myRender.level.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.camRightButton.isTouched(point1))
					  {
						  if ( Math.abs(myRender.level.angleGoal - myRender.level.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.level.angleGoal += 90;
							  myRender.level.changeAngle += 1;
								if (myRender.level.changeAngle == 4)
									myRender.level.changeAngle = 0;
						  }
						  myRender.level.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.panButton.isTouched(point1))
					  {
						  if (myRender.level.player.panning)
							  myRender.level.player.panning = false;
						  else
							  myRender.level.player.panning = true;
						  myRender.level.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (point1.x < wt/2 && analogPointer == -1 && !myRender.level.player.frozen)
					  {
						  // A later finger may only take the stick if no finger owns it yet.
						  analogPointer = p1id;
						  myRender.mBe.analogStart = point1.cpy();
						  myRender.mBe.analogEnd = point1.cpy();
					  }	 
				  }
				  else if (p0id == -1)
				  {
					  p0id = action>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					  point0 = new Vector2(event.getX(p0id),event.getY(p0id));
					  
					  if (myRender.mBe.jumpButton.isTouched(point0))
					  {
						  myRender.level.player.jump = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.grabButton.isTouched(point0))
					  {
						  myRender.level.player.pickup = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.specialButton.isTouched(point0))
					  {
						  // special button does nothing for a second finger
					  }
					  else if (myRender.mBe.camLeftButton.isTouched(point0))
					  {
						  if ( Math.abs(myRender.level.angleGoal - myRender.level.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.level.angleGoal += -90;
							  myRender.level.changeAngle -= 1;
								if (myRender.level.changeAngle == -1)
									myRender.level.changeAngle = 3;
						  }
						  myRender.level.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.camRightButton.isTouched(point0))
					  {
						  if ( Math.abs(myRender.level.angleGoal - myRender.level.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.level.angleGoal += 90;
							  myRender.level.changeAngle += 1;
								if (myRender.level.changeAngle == 4)
									myRender.level.changeAngle = 0;
						  }
						  myRender.level.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.panButton.isTouched(point0))
					  {
						  if (myRender.level.player.panning)
							  myRender.level.player.panning = false;
						  else
							  myRender.level.player.panning = true;
						  myRender.level.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (point0.x < wt/2 && analogPointer == -1 && !myRender.level.player.frozen)
					  {
						  analogPointer = p0id;
						  myRender.mBe.analogStart = point0.cpy();
						  myRender.mBe.analogEnd = point0.cpy();
					  }	 															
				  }
				  break;
			  }
				case MotionEvent.ACTION_POINTER_UP:
				{
					  // The action's index bits are turned into a pointer id before matching the
					  // slots, because the slots are compared as ids here.
					  int pIndex = action>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					  int pointerId = event.getPointerId(pIndex);
					  if (p1id == pointerId)
					  {
						  // If the lifted finger owned the stick, the stick is parked and
						  // released, so the other finger can start it again.
						  if (analogPointer == p1id)
						  {
							  myRender.mBe.analogStart.set(-200,-200);
							  myRender.mBe.analogEnd.set(-200,-200);
							  myRender.mBe.analogEndShow.set(-200,-200);
							  myRender.mBe.analogAngle.set(0,0);
							  analogPointer = -1;
						  }
						  p1id = -1;
						  point1.set(-200,-200);
					  }
					  else if (p0id == pointerId)
					  {
						  if (analogPointer == p0id)
						  {
							  myRender.mBe.analogStart.set(-200,-200);
							  myRender.mBe.analogEnd.set(-200,-200);
							  myRender.mBe.analogEndShow.set(-200,-200);
							  myRender.mBe.analogAngle.set(0,0);
							  analogPointer = -1;
						  }
						  p0id = -1;
						  point0.set(-200,-200);
					  }
					
					break;
				}
			  }
		}
}
	
	/**
	 * The same finger, button and stick handling as gameTouch, applied to the tutorial.
	 * Differences: the special button and the editor switch do not vibrate, camera turns reset
	 * both pan axes, a later finger cannot toggle pan, and the menu button on release leaves for
	 * the main menu through a fade instead of opening an in-level menu.
	 */
	public void tutorialTouch(MotionEvent event)
	{
		// used for touch
		if (touchTimer < 1)
		{
			  int action = event.getAction();

			  switch (event.getAction() & MotionEvent.ACTION_MASK)
			  {
			  case MotionEvent.ACTION_DOWN:
			  {
				  point0.set(event.getX(0), event.getY(0));
				  p0id = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;

				  if (point0.x != 0)
				  {
					  
					  if (myRender.mBe.jumpButton.isTouched(point0))
					  {
						  myRender.tutorial.player.jump = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.grabButton.isTouched(point0))
					  {
						  myRender.tutorial.player.pickup = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.specialButton.isTouched(point0))
					  {
						  myRender.tutorial.player.special = true;
					  }
					  else if (myRender.mBe.editorButton.isTouched(point0) && myRender.tutorial.editor)
					  {
						  // switch to the editor controls
						  myRender.tutorial.editing = true;
						  myRender.mBe.dPadDown.visible = true;
						  myRender.mBe.dPadUp.visible = true;
						  myRender.mBe.dPadRight.visible = true;
						  myRender.mBe.dPadLeft.visible = true;
						  myRender.mBe.upButton.visible = true;
						  myRender.mBe.downButton.visible = true;
						  myRender.mBe.rightButton.visible = true;
						  myRender.mBe.leftButton.visible = true;
						  myRender.mBe.saveButton.visible = true;
						  myRender.mBe.minButton.visible = true;
						  myRender.mBe.maxButton.visible = true;
						  myRender.mBe.goalButton.visible = true;
						  myRender.mBe.raiseButton.visible = true;
						  myRender.mBe.camLeftButton.visible = true;
						  myRender.mBe.camRightButton.visible = true;
						  myRender.mBe.panButton.visible = true;
						  myRender.mBe.specialButton.visible = false;
						  myRender.mBe.grabButton.visible = false;
						  myRender.mBe.jumpButton.visible = false;			  
					  }
					  else if (myRender.mBe.camLeftButton.isTouched(point0))
					  {
						  if ( Math.abs(myRender.tutorial.angleGoal - myRender.tutorial.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.tutorial.angleGoal += -90;
								myRender.tutorial.changeAngle -= 1;
								if (myRender.tutorial.changeAngle == -1)
									myRender.tutorial.changeAngle = 3;
						  }
						  myRender.tutorial.player.panCamera.set(0,0);
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.camRightButton.isTouched(point0))
					  {
						  if ( Math.abs(myRender.tutorial.angleGoal - myRender.tutorial.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.tutorial.angleGoal += 90;
								myRender.tutorial.changeAngle += 1;
								if (myRender.tutorial.changeAngle == 4)
									myRender.tutorial.changeAngle = 0;
						  }
						  myRender.tutorial.player.panCamera.set(0,0);
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.panButton.isTouched(point0))
					  {
						  if (myRender.tutorial.player.panning)
							  myRender.tutorial.player.panning = false;
						  else
							  myRender.tutorial.player.panning = true;
						  myRender.tutorial.player.panCamera.x = 0;
						  vib.vibrate(30);
					  }
					  else if (point0.x < wt/2 && !myRender.tutorial.player.frozen) // left half starts the analog stick
					  {
						  analogPointer = p0id;
						  myRender.mBe.analogStart = point0.cpy();
						  myRender.mBe.analogEnd = point0.cpy();
					  }		  
				  }
				  break;
			  }
			  case MotionEvent.ACTION_UP:
			  {
				  myRender.mBe.analogStart.set(-200,-200);
				  myRender.mBe.analogEnd.set(-200,-200);
				  myRender.mBe.analogEndShow.set(-200,-200);
				  myRender.mBe.analogAngle.set(0,0);
				  
				  analogPointer = -1;
				  point0.set(event.getX(),event.getY());
				  
				  if (myRender.mBe.menuButton.isTouched(point0)) // menu active?
				  {
					  // As in gameMenuTouch, the UI thread spins until blackOut reaches 1 or
					  // blackOutMode changes, then refreshes the level list and switches to the
					  // main menu.
					  myRender.blackOutMode = 1;
					  
		              // wait for the fade out
		              while (myRender.blackOutMode == 1)
		              {
		            	  if (myRender.blackOut >= 1f)
		            		  break; 
		              }
		              myRender.menu.updateLevels(getBaseContext());
		              myRender.gameMode = 0;
		              myRender.blackOutMode = 2;
				  }
				  
				  p1id = -1;
				  point1.set(-200,-200);
				  
				  p0id = -1;
				  point0.set(-200,-200);
				  break;
			  }
			  case MotionEvent.ACTION_MOVE:
			  {
				  // second analog
				  if (p1id != -1)
				  {

					  int pointerIndex = event.findPointerIndex(p1id);
					  if (pointerIndex != -1)
					  {
						  point1.set(event.getX(event.findPointerIndex(p1id)),event.getY(event.findPointerIndex(p1id)));
						  if (analogPointer == p1id)
						  {
							  if (point1.x >0 && myRender.mBe.analogStart.x > 0)
							  {
								  myRender.mBe.analogEnd.x = point1.x;
								  myRender.mBe.analogEnd.y = point1.y;
							
							      myRender.mBe.analogAngle = point1.sub(myRender.mBe.analogStart);
							      if (myRender.mBe.analogStart.x == 0 || myRender.mBe.analogStart.y == 0)
							      {
									  myRender.mBe.analogStart.y = point1.y;
									  myRender.mBe.analogStart.x = point1.x;							    	  
							      }

							  }

							  if (myRender.mBe.analogAngle.len() > analogSize* 0.4f)
							  {
								  myRender.mBe.analogAngle.nor();
								  myRender.mBe.analogAngle.mul(analogSize*0.4f);
								  myRender.mBe.analogEndShow.x = myRender.mBe.analogStart.x + myRender.mBe.analogAngle.x;
								  myRender.mBe.analogEndShow.y = myRender.mBe.analogStart.y + myRender.mBe.analogAngle.y;
							  }
							  else
							  {
								  myRender.mBe.analogEndShow.x = myRender.mBe.analogEnd.x;
								  myRender.mBe.analogEndShow.y = myRender.mBe.analogEnd.y;
							  }
						  }
					  }
				  }
				  if (p0id != -1)
				  {

					  int pointerIndex = event.findPointerIndex(p0id);
					  if (pointerIndex != -1)
					  {
						  point0.set(event.getX(event.findPointerIndex(p0id)),event.getY(event.findPointerIndex(p0id)));
						  if (analogPointer == p0id)
						  {
							  if (point0.x >0 && myRender.mBe.analogStart.x > 0)
							  {
								  myRender.mBe.analogEnd.x = point0.x;
								  myRender.mBe.analogEnd.y = point0.y;
	
							      myRender.mBe.analogAngle = point0.sub(myRender.mBe.analogStart);
							      if (myRender.mBe.analogStart.x == 0 || myRender.mBe.analogStart.y == 0)
							      {
									  myRender.mBe.analogStart.y = point0.y;
									  myRender.mBe.analogStart.x = point0.x;							    	  
							      }
							  }

							  if (myRender.mBe.analogAngle.len() > analogSize* 0.4f)
							  {
								  myRender.mBe.analogAngle.nor();
								  myRender.mBe.analogAngle.mul(analogSize*0.4f);
								  myRender.mBe.analogEndShow.x = myRender.mBe.analogStart.x + myRender.mBe.analogAngle.x;
								  myRender.mBe.analogEndShow.y = myRender.mBe.analogStart.y + myRender.mBe.analogAngle.y;
							  }
							  else
							  {
								  myRender.mBe.analogEndShow.x = myRender.mBe.analogEnd.x;
								  myRender.mBe.analogEndShow.y = myRender.mBe.analogEnd.y;
							  }
						  }
					  }
				  }
				  
				  
			      break;
			  }
			  case MotionEvent.ACTION_POINTER_DOWN:
			  {
				  if (p1id == -1)
				  {
					  p1id = action>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					  point1 = new Vector2(event.getX(p1id),event.getY(p1id));
					  if (myRender.mBe.jumpButton.isTouched(point1))
					  {
						  myRender.tutorial.player.jump = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.grabButton.isTouched(point1))
					  {
						  myRender.tutorial.player.pickup = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.specialButton.isTouched(point1))
					  {
						  // special button does nothing for a second finger
					  }
					  else if (myRender.mBe.camLeftButton.isTouched(point1))
					  {
						  if ( Math.abs(myRender.tutorial.angleGoal - myRender.tutorial.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.tutorial.angleGoal += -90;
								myRender.tutorial.changeAngle -= 1;
								if (myRender.tutorial.changeAngle == -1)
									myRender.tutorial.changeAngle = 3;
						  }
						  myRender.tutorial.player.panCamera.set(0,0);
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.camRightButton.isTouched(point1))
					  {
						  if ( Math.abs(myRender.tutorial.angleGoal - myRender.tutorial.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.tutorial.angleGoal += 90;
								myRender.tutorial.changeAngle += 1;
								if (myRender.tutorial.changeAngle == 4)
									myRender.tutorial.changeAngle = 0;
						  }
						  myRender.tutorial.player.panCamera.set(0,0);
						  vib.vibrate(30);
					  }
					  else if (point1.x < wt/2 && analogPointer == -1 && !myRender.tutorial.player.frozen)
					  {
						  analogPointer = p1id;
						  myRender.mBe.analogStart = point1.cpy();
						  myRender.mBe.analogEnd = point1.cpy();
					  }	 
				  }
				  else if (p0id == -1)
				  {
					  p0id = action>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					  point0 = new Vector2(event.getX(p0id),event.getY(p0id));
					  
					  if (myRender.mBe.jumpButton.isTouched(point0))
					  {
						  myRender.tutorial.player.jump = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.grabButton.isTouched(point0))
					  {
						  myRender.tutorial.player.pickup = true;
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.specialButton.isTouched(point0))
					  {
						  // special button does nothing for a second finger
					  }
					  else if (myRender.mBe.camLeftButton.isTouched(point0))
					  {
						  if ( Math.abs(myRender.tutorial.angleGoal - myRender.tutorial.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.tutorial.angleGoal += -90;
								myRender.tutorial.changeAngle -= 1;
								if (myRender.tutorial.changeAngle == -1)
									myRender.tutorial.changeAngle = 3;
						  }
						  myRender.tutorial.player.panCamera.set(0,0);
						  vib.vibrate(30);
					  }
					  else if (myRender.mBe.camRightButton.isTouched(point0))
					  {
						  if ( Math.abs(myRender.tutorial.angleGoal - myRender.tutorial.angle) < 0.1f)
						  {
							  mSoundManager.playSound(2);
							  myRender.tutorial.angleGoal += 90;
								myRender.tutorial.changeAngle += 1;
								if (myRender.tutorial.changeAngle == 4)
									myRender.tutorial.changeAngle = 0;
						  }
						  myRender.tutorial.player.panCamera.set(0,0);
						  vib.vibrate(30);
					  }
					  else if (point0.x < wt/2 && analogPointer == -1 && !myRender.tutorial.player.frozen)
					  {
						  analogPointer = p0id;
						  myRender.mBe.analogStart = point0.cpy();
						  myRender.mBe.analogEnd = point0.cpy();
					  }	 															
				  }
				  break;
			  }
				case MotionEvent.ACTION_POINTER_UP:
				{
					  int pIndex = action>>MotionEvent.ACTION_POINTER_ID_SHIFT;
					  int pointerId = event.getPointerId(pIndex);
					  if (p1id == pointerId)
					  {
						  if (analogPointer == p1id)
						  {
							  myRender.mBe.analogStart.set(-200,-200);
							  myRender.mBe.analogEnd.set(-200,-200);
							  myRender.mBe.analogEndShow.set(-200,-200);
							  myRender.mBe.analogAngle.set(0,0);
							  analogPointer = -1;
						  }
						  p1id = -1;
						  point1.set(-200,-200);
					  }
					  else if (p0id == pointerId)
					  {
						  if (analogPointer == p0id)
						  {
							  myRender.mBe.analogStart.set(-200,-200);
							  myRender.mBe.analogEnd.set(-200,-200);
							  myRender.mBe.analogEndShow.set(-200,-200);
							  myRender.mBe.analogAngle.set(0,0);
							  analogPointer = -1;
						  }
						  p0id = -1;
						  point0.set(-200,-200);
					  }
					
					break;
				}
			  }
		}
}
	
	/**
	 * Editor controls while level.editing is set. Only DOWN and UP are handled: DOWN checks the
	 * editor, bound, goal, clear, camera, d-pad, height and block buttons in that order against
	 * the first finger, and UP leaves for the main menu when released on the menu button. There is
	 * no stick; movement goes through moveAnalog, which GameLoop applies on its next tick.
	 */
	public void editorTouch(MotionEvent event)
	{
		if (touchTimer < 1)
		{
			  switch (event.getAction() & MotionEvent.ACTION_MASK)
			  {
			  case MotionEvent.ACTION_DOWN:
			  {
				  int action = event.getAction();
				  point0.set(event.getX(0),event.getY(0));
				  p0id = action>>MotionEvent.ACTION_POINTER_ID_SHIFT;
				  if (point0.x != 0)
				  {
					  // Switching back to play hides the editor set and shows the camera, special,
					  // grab and jump buttons again.
					  if (myRender.mBe.editorButton.isTouched(point0))
					  {
						  // back to the game controls
						  myRender.level.editing = false;
						  myRender.mBe.dPadDown.visible = false;
						  myRender.mBe.dPadUp.visible = false;
						  myRender.mBe.dPadRight.visible = false;
						  myRender.mBe.dPadLeft.visible = false;
						  myRender.mBe.upButton.visible = false;
						  myRender.mBe.downButton.visible = false;
						  myRender.mBe.rightButton.visible = false;
						  myRender.mBe.leftButton.visible = false;
						  myRender.mBe.saveButton.visible = false;
						  myRender.mBe.minButton.visible = false;
						  myRender.mBe.maxButton.visible = false;
						  myRender.mBe.goalButton.visible = false;
						  myRender.mBe.raiseButton.visible = false;
						  myRender.mBe.camLeftButton.visible = true;
						  myRender.mBe.camRightButton.visible = true;
						  myRender.mBe.specialButton.visible = true;
						  myRender.mBe.grabButton.visible = true;
						  myRender.mBe.jumpButton.visible = true;
					 }
					  else if (!myRender.mBe.saveButton.isTouched(point0))
					  {
						  
						  
						  // A press on the save button skips every test here and does nothing in
						  // this method. Min, max and goal take the player's position truncated to
						  // whole cells, so x 5.5 becomes 5.
						  if (myRender.mBe.minButton.isTouched(point0))
						  {
							  myRender.level.xMin = (int)myRender.level.player.position.x;
							  myRender.level.yMin = (int)myRender.level.player.position.y;
							  myRender.level.zMin = (int)myRender.level.player.position.z;
						  }
						  else if (myRender.mBe.maxButton.isTouched(point0))
						  {
							  myRender.level.xMax = (int)myRender.level.player.position.x;
							  myRender.level.yMax = (int)myRender.level.player.position.y;
							  myRender.level.zMax = (int)myRender.level.player.position.z;
						  }
						  else if (myRender.mBe.goalButton.isTouched(point0))
						  {
							  myRender.level.goalPosition.x = (int)myRender.level.player.position.x;
							  myRender.level.goalPosition.y = (int)myRender.level.player.position.y;
							  myRender.level.goalPosition.z = (int)myRender.level.player.position.z;
						  }
						  // clear the whole map
						  else if (myRender.mBe.raiseButton.isTouched(point0))
						  {
							  // Java fills a new int array with zeros, so this builds an empty map
							  // with the same four dimensions. collisionMap and levelData then
							  // refer to this one array, so a later edit through either shows in
							  // both.
							  int trashCollision[][][][] = new int[myRender.level.player.collisionMap.length]
							  [myRender.level.player.collisionMap[0].length]
							                     [myRender.level.player.collisionMap[0][0].length]
							                    		 [myRender.level.player.collisionMap[0][0][0].length];
							  
							  
							  myRender.level.player.collisionMap = trashCollision;
							  myRender.level.levelData = trashCollision;
							  myRender.level.refreshLevel = true;
						  }
						  else if (myRender.mBe.camLeftButton.isTouched(point0))
						  {
							  // In the editor the left camera button turns the opposite way from
							  // gameTouch: angleGoal +90 and changeAngle up by one, wrapping 4 to
							  // 0; the right one does the reverse.
							  if ( Math.abs(myRender.level.angleGoal - myRender.level.angle) < 0.1f)
							  {
								  mSoundManager.playSound(2);
								  myRender.level.angleGoal += 90;
									myRender.level.changeAngle += 1;
									if (myRender.level.changeAngle == 4)
										myRender.level.changeAngle = 0;
							  }
							  myRender.level.player.panCamera.x = 0;	
							  vib.vibrate(30);
						  }
						  else if (myRender.mBe.camRightButton.isTouched(point0))
						  {
							  if ( Math.abs(myRender.level.angleGoal - myRender.level.angle) < 0.1f)
							  {
								  mSoundManager.playSound(2);
								  myRender.level.angleGoal += -90;
									myRender.level.changeAngle -= 1;
									if (myRender.level.changeAngle == -1)
										myRender.level.changeAngle = 3;
							  }
							  myRender.level.player.panCamera.x = 0;
							  vib.vibrate(30);	
						  }
						  else
						  // DPAD
						  {
							  // D-pad presses only record a direction; the right and left arrows
							  // map to -2 and +2 on x. GameLoop rotates it by changeAngle and
							  // moves one cell.
							  if (myRender.mBe.dPadUp.isTouched(point0))
							  {
								  moveAnalog.y = 2;
							  }
							  else if (myRender.mBe.dPadRight.isTouched(point0))
							  {
								  moveAnalog.x = -2;
							  }
							  else if (myRender.mBe.dPadDown.isTouched(point0))
							  {
								  moveAnalog.y = -2;
							  }
							  else if (myRender.mBe.dPadLeft.isTouched(point0))
							  {
								  moveAnalog.x = 2;
							  }
							  else if (myRender.mBe.upButton.isTouched(point0) && myRender.level.player.position.y < 31)
							  {
								 
								  // Height steps one cell at a time, up only while y is below 31
								  // and down only while it is above 1: from y 30.5 one press
								  // reaches 31.5 and the next is refused.
								  myRender.level.player.position.y += 1;
							  }
							  else if (myRender.mBe.downButton.isTouched(point0) && myRender.level.player.position.y > 1)
							  {
								  myRender.level.player.position.y -= 1;
							  }
							  else if (myRender.mBe.leftButton.isTouched(point0))
							  {
								  // Left cycles the block in the player's cell. It notes whether
								  // the cell was empty, clears both map channels, removes the
								  // block found there (the last match if several) and places the
								  // next kind by the removed type: none on an empty cell gives a
								  // Crate, 2 a Pot, 3 an AirConditioner, 5 a Teleporter, 7 and 10
								  // an IronBlock, 11 a StickyBlock, 12 a CrateDouble, 13 a
								  // SlidingBlock, 14 a Cloud. Any other type, or a solid cell with
								  // no block, leaves the cell empty.
								  boolean empty = false;

								  if (myRender.level.player.collisionMap[(int)myRender.level.player.position.x]
										[(int)myRender.level.player.position.y]
												[(int)myRender.level.player.position.z][0] == 0)
								  {
									  empty = true;
								  }
								  // clear the current cell
								  	myRender.level.player.collisionMap[(int)myRender.level.player.position.x]
										[(int)myRender.level.player.position.y]
												[(int)myRender.level.player.position.z][0] = 0;
								  	myRender.level.player.collisionMap[(int)myRender.level.player.position.x]
										[(int)myRender.level.player.position.y]
												[(int)myRender.level.player.position.z][1] = 0;
								  	int removeId = -1;
								  	int blockId = -1;
								  	int i;
								  	for (i=0;i<myRender.level.blockEngine.allBlocks.size();i++)
								  	{
								  		if ((int)myRender.level.blockEngine.allBlocks.get(i).position.x == (int)myRender.level.player.position.x
								  	 			&&
								  	 			  (int)myRender.level.blockEngine.allBlocks.get(i).position.y == (int)myRender.level.player.position.y
								  	 			  &&
									  	 			  (int)myRender.level.blockEngine.allBlocks.get(i).position.z == (int)myRender.level.player.position.z)
									  	{
								  			removeId = i;
								  			blockId = myRender.level.blockEngine.allBlocks.get(i).type;
									  	}
								  	}
								  	if (removeId != -1)
								  		myRender.level.blockEngine.allBlocks.remove(removeId);
								  	
								  	// cycle though blocks 
								  	if (blockId == -1 && empty)
								  	{
									  	myRender.level.blockEngine.allBlocks.add(new Crate(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));								  		
								  	}
								  	else if (blockId == 2)
								  	{
									  	myRender.level.blockEngine.allBlocks.add(new Pot(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));							  		
								  	}
								  	else if (blockId == 3)
								  	{
									  	myRender.level.blockEngine.allBlocks.add(new AirConditioner(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));							  										
								  	}
								  	else if (blockId == 5)
								  	{
									  	myRender.level.blockEngine.allBlocks.add(new Teleporter(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),null,myRender.level.blockEngine));												  
								  	}
								  	else if (blockId == 7)
								  	{
								  		myRender.level.blockEngine.allBlocks.add(new IronBlock(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));													  												  		
								  	}
								  	else if (blockId == 10)
								  	{
									  	myRender.level.blockEngine.allBlocks.add(new IronBlock(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));											  		
								  	}
								  	else if (blockId == 11)
								  	{
									  	myRender.level.blockEngine.allBlocks.add(new StickyBlock(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));											  		
								  	}
								  	else if (blockId == 12)
								  	{
								  		myRender.level.blockEngine.allBlocks.add(new CrateDouble(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));										  		
								  	}
								  	else if (blockId == 13)
								  	{
									  	// Before the SlidingBlock is placed, channel 0 of
									  	// levelData in the cell above the player is cleared; this
									  	// indexes y+1, so the player must be below the top layer.
									  	myRender.level.levelData[(int)myRender.level.player.position.x]
										[(int)myRender.level.player.position.y+1]
												[(int)myRender.level.player.position.z][0] = 0;
									  	myRender.level.blockEngine.allBlocks.add(new SlidingBlock(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));										  												  														
								  	}
								  	else if (blockId == 14)
								  	{
									  	myRender.level.blockEngine.allBlocks.add(new Cloud(new Vector3
									  			((int)myRender.level.player.position.x,
												 (int)myRender.level.player.position.y,
												 (int)myRender.level.player.position.z),myRender.level.blockEngine));											   											  		
								  	}

								  	
								  	// reset teleporters
								    for (i=0;i<myRender.level.blockEngine.allBlocks.size();i++)
								    {
									    // Teleporter pairs are rebuilt from scratch after every
									    // change: first all type-7 blocks lose their partner, then
									    // each unpaired one links to the next unpaired one later
									    // in the list. Type-7 blocks at indices 2, 5 and 9 pair 2
									    // with 5 and leave 9 without a partner.
									    if (myRender.level.blockEngine.allBlocks.get(i).type == 7)
									    {
									    	((Teleporter)myRender.level.blockEngine.allBlocks.get(i)).partner = null;
									    }
								    }
								    
								    
								    // now, cycle through again, setting partners
								    for (i=0;i<myRender.level.blockEngine.allBlocks.size();i++)
								    {
									    if (myRender.level.blockEngine.allBlocks.get(i).type == 7 && ((Teleporter)myRender.level.blockEngine.allBlocks.get(i)).partner == null)
									    {
									    	// find next without partner
									    	for (int t=(i+1);t < myRender.level.blockEngine.allBlocks.size();t++)
									    	{
									    		if (myRender.level.blockEngine.allBlocks.get(t).type == 7 && ((Teleporter)myRender.level.blockEngine.allBlocks.get(t)).partner == null)
									    		{
									    			((Teleporter)myRender.level.blockEngine.allBlocks.get(i)).partner = ((Teleporter)myRender.level.blockEngine.allBlocks.get(t));
									    			((Teleporter)myRender.level.blockEngine.allBlocks.get(t)).partner = ((Teleporter)myRender.level.blockEngine.allBlocks.get(i));
									    			break;
									    		}
									    	}
									    }
									    
									    
								    }
								    
								    
								    
								    // Each map edit in this method ends by setting refreshLevel.
								    myRender.level.refreshLevel = true;
							  }
							  else if (myRender.mBe.rightButton.isTouched(point0))
							  {
								  // Right toggles plain solid ground in the cell: the cell is
								  // cleared first; if a block stood there it is removed and the
								  // cell stays clear, otherwise an empty cell becomes solid (1 in
								  // both channels) and a solid one stays clear.
								  boolean empty = false;

								  if (myRender.level.player.collisionMap[(int)myRender.level.player.position.x]
										[(int)myRender.level.player.position.y]
												[(int)myRender.level.player.position.z][0] == 0)
								  {
									  empty = true;
								  }
								  // clear the current cell
								  	myRender.level.player.collisionMap[(int)myRender.level.player.position.x]
										[(int)myRender.level.player.position.y]
												[(int)myRender.level.player.position.z][0] = 0;
								  	myRender.level.player.collisionMap[(int)myRender.level.player.position.x]
										[(int)myRender.level.player.position.y]
												[(int)myRender.level.player.position.z][1] = 0;
								  	

								  	int removeId = -1;
								  	int blockId = -1;
								  	for (int i=0;i<myRender.level.blockEngine.allBlocks.size();i++)
								  	{
								  		if ((int)myRender.level.blockEngine.allBlocks.get(i).position.x == (int)myRender.level.player.position.x
								  	 			&&
								  	 			  (int)myRender.level.blockEngine.allBlocks.get(i).position.y == (int)myRender.level.player.position.y
								  	 			  &&
									  	 			  (int)myRender.level.blockEngine.allBlocks.get(i).position.z == (int)myRender.level.player.position.z)
									  	{
								  			removeId = i;
								  			blockId = myRender.level.blockEngine.allBlocks.get(i).type;
									  	}
								  	}
								  	if (removeId != -1)
								  	{
								  		myRender.level.blockEngine.allBlocks.remove(removeId);
								  		
								  	}
								  	else if (empty)
								  	{
										myRender.level.player.collisionMap[(int)myRender.level.player.position.x]
												[(int)myRender.level.player.position.y]
														[(int)myRender.level.player.position.z][0] = 1;	
										myRender.level.player.collisionMap[(int)myRender.level.player.position.x]
												[(int)myRender.level.player.position.y]
														[(int)myRender.level.player.position.z][1] = 1;	
								  	}
								  		
								  	myRender.level.refreshLevel = true;
							  }
									  
						  }
					  }
					  
				  }
				  break;
			  }
			  case MotionEvent.ACTION_UP:
			  {


				  // The release position is read through p0id's current index in this event. The
				  // last finger up may be another one, when p0id was lifted first.
				  if (event.findPointerIndex(p0id) == -1)
					  break;
				  point0.set(event.getX(event.findPointerIndex(p0id)),event.getY(event.findPointerIndex(p0id)));
				  // Unlike the play-mode menu button, this switches gameMode to 0 at once, without
				  // a fade.
				  if (myRender.mBe.menuButton.isTouched(point0)) // menu active?
				  {
					  myRender.menu.updateLevels(getBaseContext());
					  myRender.gameMode = 0;
				  }
				  
			      break;
			  }
			  }
		}
}

	  	/**
	  	 * Fixed-step worker thread: each pass averages the frame rate, steps the music fade and
	  	 * start request, updates the active mode (tutorial, level or menu background) and then
	  	 * sleeps for what is left of 16 ms. It reads the touch state written on the UI thread
	  	 * without locks; only the particle updates take a lock.
	  	 */
	  	private class GameLoop extends Thread {
	  		
	        private volatile boolean running = true;
	     
	        public void run() {


	            while (running) {
	                // start marks the beginning of the tick for the 16 ms budget at the end of the
	                // pass.
	                long start = SystemClock.uptimeMillis();
	            	  
	            	  // mLastTime is 0 only before the first tick; seeding it here makes the first
	            	  // measured gap start from this tick.
	            	  if (mLastTime == 0)
	            	  {
	            		  mLastTime = SystemClock.uptimeMillis();
	            	  }
	            	  
	                  long curTime = SystemClock.uptimeMillis();
	                  long elapsedTime = curTime - mLastTime;
	                  // Ticks per second from this tick's gap: 16 ms gives 62.5, and 20 ms gives
	                  // 50.
	                  float deltaTime = (float) 1000 / elapsedTime;
	                  mLastTime = curTime;

	                  // average fps over 30 ticks
	                if (myRender.level != null)
	                {
	            		// fps2 is the running mean since the last reset: fpsCount2 climbs to 31,
	            		// the mean is taken, and then both sums reset, so it covers at most 31
	            		// ticks.
	            		myRender.level.fpsTotal2 += deltaTime; 
	            		myRender.level.fpsCount2++;
	            		myRender.level.fps2 = myRender.level.fpsTotal2 / myRender.level.fpsCount2;
	            		
	            		if (myRender.level.fpsCount2 > 30)
	            		{
	            			myRender.level.fpsCount2 = 0;
	            			myRender.level.fpsTotal2 = 0;
	            		}
	                }
	               	
				  // music fade in
				  if (musicTimer < 124f)
				  {
					  // The volume stays 0 until musicTimer passes 24, then rises by 0.004 per
					  // tick to about 0.396 at 124 (0.4*99/100), roughly two seconds at 16 ms per
					  // tick.
					  musicTimer++;
					  if (mp != null && musicTimer > 24)
					  {
						  mp.setVolume(0.4f*((musicTimer-25)/100f),0.4f*((musicTimer-25)/100f));
					  }
					  else if (mp != null)
						  mp.setVolume(0f,0f);
						  
				  }
				  
	      		// A music request is only handled once the renderer is ready. A playing player
	      		// just clears the request; a stopped one is replaced by a new looping player
	      		// unless muted; a missing one is created unless muted. Each branch clears
	      		// shouldStartMusic and restarts the fade at 0.
	      		if (myRender.mGd != null && shouldStartMusic && myRender.mGd.ready)
	    		{
	      			if (mp != null)
	      			{
	      				// A player that exists but has stopped, for example after onPause or
	      				// onStop called stop(), is released and replaced by a new one rather than
	      				// restarted.
	      				if (!mp.isPlaying() && !myRender.mute)
	      				{
	      					// The stopped player is kept in a local so it can be released after mp
	      					// already refers to the new one.
	      					MediaPlayer stopped = mp;
	      					mp = MediaPlayer.create(getApplicationContext(), R.raw.backyard);
	      					stopped.release();
	      					mp.setLooping(true);
	      					mp.start();
	      					shouldStartMusic = false;
	      					musicTimer = 0;
	      				}
	      				else
	      				{
	      					shouldStartMusic = false;
	      					musicTimer = 0;
	      				}
	      			}
	      			else if (!myRender.mute)
	      			{
	      				mp = MediaPlayer.create(getApplicationContext(), R.raw.backyard);
	      				mp.setLooping(true);
	      				mp.start();
	      				shouldStartMusic = false;
	      				musicTimer = 0;
	      			}
	      			else
	      			{
	      				shouldStartMusic = false;
	      				musicTimer = 0;
	      			}
	      				
	    		}
				
			if (myRender.gameMode == 2) // tutorial
			{
	  			// The tutorial tick runs in this order: tutorial Update, shadow widths when not
	  			// editing, particles, moving blocks, the block engine, then the player and its
	  			// input. checkShadows writes into whichever of tutorial and level gameMode
	  			// selects, here the tutorial.
	  			myRender.tutorial.Update(myRender, getBaseContext());
				if (!myRender.tutorial.editing)
					checkShadows(myRender.tutorial.levelData,myRender.tutorial.player.position,myRender.tutorial.changeAngle);
	  				
			// particles
			synchronized (myRender.tutorial.mPe.particles) {
				// The particle update runs under the list's lock with fps fixed at 60; any other
				// code synchronizing on the same list waits for it.
				myRender.tutorial.mPe.fps = 60;
				myRender.tutorial.mPe.update(myRender.tutorial.player.position,myRender.tutorial.xMin,myRender.tutorial.xMax, myRender.tutorial.zMin, myRender.tutorial.zMax,
						myRender.tutorial.changeAngle);
			}

				// moving blocks update
				for (int i=0;i<myRender.tutorial.Blocks.size();i++)
				{
					// Each block's update is called twice per tick, and so is the block engine's
					// update below.
					myRender.tutorial.Blocks.get(i).update(myRender.tutorial.player.level, mSoundManager);
					myRender.tutorial.Blocks.get(i).update(myRender.tutorial.player.level, mSoundManager);

				}

	  				
				if (myRender.tutorial.blockEngine != null)
				{
					myRender.tutorial.blockEngine.update(myRender.tutorial.player);
					myRender.tutorial.blockEngine.update(myRender.tutorial.player);

				}
					
				moveTimer++;

						// The player update receives the activity's single Random instance.
						myRender.tutorial.player.update(rand);
						// movex is zeroed right after the player update on every tick.
						myRender.tutorial.player.movex = 0;
						
						Vector2 moveAngle = new Vector2(0,0);
						Vector2 originalAngle = new Vector2(0,0);
						
						// editor d-pad moves one cell at a time
						if (moveAnalog.x != 0 || moveAnalog.y != 0)
						{
							// The d-pad direction is rotated by the camera's quarter turns with
							// the same mapping as the stick below: changeAngle 1 turns (x,y) into
							// (y,-x), 2 into (-x,-y) and 3 into (-y,x). dPadUp (0,2) at
							// changeAngle 1 becomes (2,0), so x drops by one.
							moveAngle = moveAnalog.cpy();
							
							if (myRender.tutorial.changeAngle == 1)
								moveAngle.set(moveAngle.y,-moveAngle.x);
							else if (myRender.tutorial.changeAngle == 2)
								moveAngle.set(-moveAngle.x,-moveAngle.y);
							else if (myRender.tutorial.changeAngle == 3)
								moveAngle.set(-moveAngle.y,moveAngle.x);	
							
							// A step that lowers x or z needs the coordinate above 1, and a step
							// that raises it needs it below 311; a refused step leaves the axis
							// where it is.
							if (moveAngle.x > 1 && myRender.tutorial.player.position.x > 1)
							{
								myRender.tutorial.player.position.x -= 1;
							}
							else if (moveAngle.x < 0 && myRender.tutorial.player.position.x < 311)
							{
								myRender.tutorial.player.position.x += 1;
							}
								
							if (moveAngle.y > 1 && myRender.tutorial.player.position.z > 1)
							{
								myRender.tutorial.player.position.z -= 1;

							}
							else if (moveAngle.y < 0 && myRender.tutorial.player.position.z < 311)
							{
								myRender.tutorial.player.position.z += 1;
							}
								
							
							// snap to the grid after the move
							myRender.tutorial.player.position.x = (int)myRender.tutorial.player.position.x+.5f; 
							// Every axis snaps to a cell centre even when no step was taken, so
							// 5.9 becomes 5.5.
							myRender.tutorial.player.position.y = (int)myRender.tutorial.player.position.y+.5f;
							myRender.tutorial.player.position.z = (int)myRender.tutorial.player.position.z+.5f;

							
							moveAngle.set(0, 0);
							// need to zero this so you don't keep barrelling
							moveAnalog.x = 0;
							moveAnalog.y = 0;
						}
						
						if (!myRender.tutorial.editing)
						{
							// analogEnd.x above 0 means a finger owns the stick, since the parked
							// value is -200. An offset under 1 px counts as no input.
							if (myRender.mBe.analogEnd.x >0)
							{
								if (myRender.mBe.analogEnd.dst(myRender.mBe.analogStart) < 1)
								{
									// do nothing
									moveAngle.set(0, 0);
									originalAngle.set(0, 0);
								}
								else
								{
									// The offset is start minus end, so dragging right gives a
									// negative x. originalAngle keeps the screen-space offset,
									// and moveAngle is rotated into world space by changeAngle.
									moveAngle = myRender.mBe.analogStart.cpy().sub(myRender.mBe.analogEnd);	
									originalAngle = moveAngle.cpy();
									if (myRender.tutorial.changeAngle == 1)
										moveAngle.set(moveAngle.y,-moveAngle.x);
									else if (myRender.tutorial.changeAngle == 2)
										moveAngle.set(-moveAngle.x,-moveAngle.y);
									else if (myRender.tutorial.changeAngle == 3)
										moveAngle.set(-moveAngle.y,moveAngle.x);	
									
								}
							}
										
							// In pan mode the screen-space offset moves the camera and the player
							// is still called, with a zero move vector; otherwise the player gets
							// the rotated vector. Both calls also receive the unrotated offset and
							// changeAngle.
							if (myRender.tutorial.player.panning)
							{
								myRender.tutorial.player.cameraMove(originalAngle,myRender.tutorial.changeAngle);
								myRender.tutorial.player.move(new Vector2(0,0), mSoundManager, originalAngle,myRender.tutorial.changeAngle, myRender.tutorial.blockEngine);
							}
							else
							{
								myRender.tutorial.player.move(moveAngle, mSoundManager, originalAngle,myRender.tutorial.changeAngle, myRender.tutorial.blockEngine);
							}
						}
			}
			else if (myRender.gameMode == 1) // level
			{
				// The level tick follows the tutorial order, except that level.update takes the
				// context and sound manager, the particle update leaves mPe.fps as it is, and
				// blocks are updated against the level.
				myRender.level.update(getBaseContext(), mSoundManager);
				if (!myRender.level.editing)
					checkShadows(myRender.level.levelData,myRender.level.player.position,myRender.level.changeAngle);
				// particles
				synchronized (myRender.level.mPe.particles) {
					myRender.level.mPe.update(myRender.level.player.position,myRender.level.xMin,myRender.level.xMax, myRender.level.zMin, myRender.level.zMax,
							myRender.level.changeAngle);
				}

				// moving blocks update
				for (int i=0;i<myRender.level.Blocks.size();i++)
				{
					myRender.level.Blocks.get(i).update(myRender.level, mSoundManager);
					myRender.level.Blocks.get(i).update(myRender.level, mSoundManager);

				}

				
				if (myRender.level.blockEngine != null)
				{
					myRender.level.blockEngine.update(myRender.level.player);
					myRender.level.blockEngine.update(myRender.level.player);

				}
				
				moveTimer++;

						myRender.level.player.update(rand);
						myRender.level.player.movex = 0;
						
						Vector2 moveAngle = new Vector2(0,0);
						Vector2 originalAngle = new Vector2(0,0);
						
						// editor d-pad moves one cell at a time
						if (moveAnalog.x != 0 || moveAnalog.y != 0)
						{
							// The same one-cell d-pad step as in the tutorial branch, for the
							// level's player.
							moveAngle = moveAnalog.cpy();
							
							if (myRender.level.changeAngle == 1)
								moveAngle.set(moveAngle.y,-moveAngle.x);
							else if (myRender.level.changeAngle == 2)
								moveAngle.set(-moveAngle.x,-moveAngle.y);
							else if (myRender.level.changeAngle == 3)
								moveAngle.set(-moveAngle.y,moveAngle.x);	
							
							if (moveAngle.x > 1 && myRender.level.player.position.x > 1)
							{
								myRender.level.player.position.x -= 1;
							}
							else if (moveAngle.x < 0 && myRender.level.player.position.x < 311)
							{
								myRender.level.player.position.x += 1;
							}
								
							if (moveAngle.y > 1 && myRender.level.player.position.z > 1)
							{
								myRender.level.player.position.z -= 1;

							}
							else if (moveAngle.y < 0 && myRender.level.player.position.z < 311)
							{
								myRender.level.player.position.z += 1;
							}
								
							
							// snap to the grid after the move
							myRender.level.player.position.x = (int)myRender.level.player.position.x+.5f; 
							myRender.level.player.position.y = (int)myRender.level.player.position.y+.5f;
							myRender.level.player.position.z = (int)myRender.level.player.position.z+.5f;

							
							moveAngle.set(0, 0);
							// need to zero this so you don't keep barrelling
							moveAnalog.x = 0;
							moveAnalog.y = 0;
						}
						
						if (!myRender.level.editing)
						{
							if (myRender.mBe.analogEnd.x >0)
							{
								if (myRender.mBe.analogEnd.dst(myRender.mBe.analogStart) < 1)
								{
									// do nothing
									moveAngle.set(0, 0);
									originalAngle.set(0, 0);
								}
								else
								{
									// Stick vector is start minus end. originalAngle is the
									// screen-space copy used for the camera, and moveAngle is
									// rotated by changeAngle for the player.
									moveAngle = myRender.mBe.analogStart.cpy().sub(myRender.mBe.analogEnd);	
									originalAngle = moveAngle.cpy();
									if (myRender.level.changeAngle == 1)
										moveAngle.set(moveAngle.y,-moveAngle.x);
									else if (myRender.level.changeAngle == 2)
										moveAngle.set(-moveAngle.x,-moveAngle.y);
									else if (myRender.level.changeAngle == 3)
										moveAngle.set(-moveAngle.y,moveAngle.x);	
									
								}
							}
										
							if (myRender.level.player.panning)
							{
								myRender.level.player.cameraMove(originalAngle,myRender.level.changeAngle);
								myRender.level.player.move(new Vector2(0,0), mSoundManager, originalAngle,myRender.level.changeAngle, myRender.level.blockEngine);
							}
							else
							{
								myRender.level.player.move(moveAngle, mSoundManager, originalAngle,myRender.level.changeAngle, myRender.level.blockEngine);
							}
						}
			}
			// main menu background
			else if (myRender.gameMode == 0 && myRender.menu != null)
			{
				// The menu background engine is created on the first menu tick and updated from
				// the next one, across the whole screen 0..wt by 0..ht, under its particle list's
				// lock; its constructor takes height before width.
				if (myRender.menu.backgroundEngine != null)
				{
					synchronized (myRender.menu.backgroundEngine.particles) {
						myRender.menu.backgroundEngine.particleDelay = 1;
						myRender.menu.backgroundEngine.update( 0,wt,0,ht);
					}
				}
				else
				{
					myRender.menu.backgroundEngine = new ParticleBackgroundEngine(ht, wt);
				}
			}
				
				// aim for a 16 ms tick
				long time = 16 - ((SystemClock.uptimeMillis() - start));
				// A tick that took 16 ms or longer gives a zero or negative time, and
				// TimeUnit.sleep returns at once for that, so the next tick starts immediately. An
				// interrupt is printed and the loop carries on.
				try {
					TimeUnit.MILLISECONDS.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
	        }
	  
	  	}
	}
	  
	  /**
	   * Computes two shadow widths from 0 to 64 and stores them on the level or the tutorial,
	   * chosen by gameMode. It scans every layer above the player in three columns along the
	   * screen's horizontal axis: x-1, x, x+1 for quarter turns 0 and 2, and z-1, z, z+1 for 1 and
	   * 3. Cover in all three columns gives a full 64 on one side; partial cover gives a width
	   * from how far a one-cell-wide player, centred on its position, overlaps a covered cell.
	   */
	  public void checkShadows(int[][][][] levelData,Vector3 position,int changeAngle)
		{
			int shadowRight = 0;
			int shadowLeft = 0;
			// Both widths start at 0 and stay 0 for a changeAngle outside 0 to 3.
			if (changeAngle == 0)
	        {
				Boolean s1 = false;
				Boolean s2 = false;
				Boolean s3 = false;

				int s = 0;

				// solid cells above the player and its x neighbours
				for (int y=(int)(position.y)+1;y<levelData[0].length;y++)
				{
					// The column indices (int)x-1 and (int)x+1 must both be inside the array; only
					// channel 0 equal to 1 counts as cover.
					if (levelData[(int)(position.x)-1][y][(int)(position.z)][0] == 1)
					{
						s1 = true;
					}
					if (levelData[(int)(position.x)][y][(int)(position.z)][0] == 1)
					{
						s2 = true;
					}
					if (levelData[(int)(position.x)+1][y][(int)(position.z)][0] == 1)
					{
						s3 = true;
					}
				}
				if (s1 )
				{
					s++;
				}
				if (s2)
				{
					s++;
				}
				if (s3)
				{
					s++;
				}
				
				if (s==3)
				{
					shadowRight = 64;
				}
				else if (s>0)
				{
					int p1 = ((int)(position.x )-1);
					int p2 = ((int)(position.x ));
					int p3 = ((int)(position.x )+1);
					// With cover only overhead, at x=5.3 the player is in the left half of its
					// cell, so overlap = 1-(5-4.8) = 0.8 and shadowRight gets 64*0.8 = 51.2,
					// stored as 51 because += on an int casts. At x=5.8, with no cover to the
					// right, overlap = 1-(6.3-6) = 0.7 and shadowLeft gets 44.
					if (s2)
					{
						if (position.x - p2 > .5f)
						{
							if (s3)
								shadowRight = 64;
							else
							{
								float overlap = (1-(position.x + .5f - p3));
								shadowLeft += 64f*overlap;
							}
						}
						else 
						{
							if (s1)
								shadowLeft = 64;
							else
							{
								float overlap = 1-(p2- (position.x - .5f));
								shadowRight += 64f*overlap;
							}
						}
					}
					else // going between p1 and p3
					{
						// Cover beside but not overhead: with only x+1 covered at x=5.7, overlap =
						// x+0.5-p3 = 0.2 and shadowRight is 12. With x-1 covered and the player in
						// the left half, e.g. x=5.3, overlap = 1+(4-4.8) = 0.2 gives shadowLeft
						// 12, applied only when positive.
						if (s1 != true)
						{
							if (s3)
							{
								float overlap = (1)-(p3- (position.x + .5f))-1;
								shadowRight = (int)(64f* overlap);
							}
						}
						else
						{
							if (position.x - (int)(position.x) < .5f)
							{
								float overlap = 1+(p1 - (position.x- .5f));
								
								if (overlap > 0)
								{
									shadowLeft = (int)(64f*overlap);
								}
							}
							else if (s3)
							{
								float overlap = (1)-(p3- (position.x + .5f))-1;
								shadowRight = (int)(64f* overlap);
							}
						}
					}
				}
				else
				{
					shadowRight = 0;
					shadowLeft = 0;
				}
				
				
	        }
	        else if (changeAngle == 2)
	        {
				// Turn 2 repeats the turn-0 scan with the left and right widths swapped.
				Boolean s1 = false;
				Boolean s2 = false;
				Boolean s3 = false;

				int s = 0;

				for (int y=(int)(position.y)+1;y<levelData[0].length;y++)
				{
					if (levelData[(int)(position.x)-1][y][(int)(position.z)][0] == 1)
					{
						s1 = true;
					}
					if (levelData[(int)(position.x)][y][(int)(position.z)][0] == 1)
					{
						s2 = true;
					}
					if (levelData[(int)(position.x)+1][y][(int)(position.z)][0] == 1)
					{
						s3 = true;
					}
				}
				if (s1 )
				{
					s++;
				}
				if (s2)
				{
					s++;
				}
				if (s3)
				{
					s++;
				}
				
				if (s==3)
				{
					shadowLeft = 64;
				}
				else if (s>0) 
				{
					int p1 = ((int)(position.x )-1);
					int p2 = ((int)(position.x ));
					int p3 = ((int)(position.x )+1);
					if (s2)
					{
						if (position.x - p2 > .5f)
						{
							if (s3)
								shadowLeft = 64;
							else
							{
								float overlap = (1-(position.x + .5f - p3));
								shadowRight += 64f*overlap;
							}
						}
						else
						{
							if (s1)
								shadowRight = 64;
							else
							{
								float overlap = 1-(p2- (position.x - .5f));
								shadowLeft += 64f*overlap;
							}
						}
					}
					else // going between p1 and p3
					{
						if (s1 != true)
						{
							if (s3)
							{
								float overlap = (1)-(p3- (position.x + .5f))-1;
								shadowLeft = (int)(64f* overlap);
							}
						}
						else
						{
							if (position.x - (int)(position.x) < .5f)
							{
								float overlap = 1+(p1- (position.x - .5f));
								
								if (overlap > 0)
								{
									shadowRight= (int)(64f* overlap);
								}
							}
							else if (s3)
							{
								float overlap = (1)-(p3- (position.x + .5f))-1;
								shadowLeft = (int)(64f* overlap);
							}
						}
					}
				}
				else
				{
					shadowLeft = 0;
					shadowRight = 0;
				}
				
				
	        }
	        else if (changeAngle == 1)
	        {
				// Turns 1 and 3 scan along z instead of x; turn 1 assigns sides like turn 2, and
				// turn 3 like turn 0.
				Boolean s1 = false;
				Boolean s2 = false;
				Boolean s3 = false;

				int s = 0;

				// solid cells above the player and its z neighbours
				for (int y=(int)(position.y)+1;y<levelData[0].length;y++)
				{
					if (levelData[(int)position.x][y][(int)(position.z)-1][0] == 1)
					{
						s1 = true;
					}
					if (levelData[(int)position.x][y][(int)(position.z)][0] == 1)
					{
						s2 = true;
					}
					if (levelData[(int)position.x][y][(int)(position.z)+1][0] == 1)
					{
						s3 = true;
					}
				}
				if (s1 )
				{
					s++;
				}
				if (s2)
				{
					s++;
				}
				if (s3)
				{
					s++;
				}
				if (s==3)
				{
					shadowLeft = 64;
				}
				else if (s>0)
				{
					int p1 = ((int)(position.z )-1);
					int p2 = ((int)(position.z ));
					int p3 = ((int)(position.z )+1);
					if (s2)
					{
						if (position.z - p2 > .5f)
						{
							if (s3)
								shadowLeft = 64;
							else
							{
								float overlap = (1-(position.z + .5f - p3));
								shadowRight += 64f*overlap;
							}
						}
						else
						{
							if (s1)
								shadowRight = 64;
							else
							{
								float overlap = 1-(p2- (position.z - .5f));
								shadowLeft += 64f*overlap;
							}
						}
					}
					else // going between p1 and p3
					{
						if (s1 != true)
						{
							if (s3)
							{
								float overlap = (1)-(p3- (position.z + .5f))-1;
								shadowLeft = (int)(64f* overlap);
							}
						}
						else
						{
							if (position.z - (int)(position.z) < .5f)
							{
								float overlap = 1+(p1- (position.z - .5f));
								
								if (overlap > 0)
								{
									shadowRight= (int)(64f* overlap);
								}
							}
							else if (s3)
							{
								float overlap = (1)-(p3- (position.z + .5f))-1;
								shadowLeft = (int)(64f* overlap);
							}
						}
					}
				}
				else
				{
					shadowRight = 0;
					shadowLeft = 0;
				}
				
				
	        }
	        else if (changeAngle == 3)
	        {
				Boolean s1 = false;
				Boolean s2 = false;
				Boolean s3 = false;

				int s = 0;

				for (int y=(int)(position.y)+1;y<levelData[0].length;y++)
				{
					if (levelData[(int)position.x][y][(int)(position.z)-1][0] == 1)
					{
						s1 = true;
					}
					if (levelData[(int)position.x][y][(int)(position.z)][0] == 1)
					{
						s2 = true;
					}
					if (levelData[(int)position.x][y][(int)(position.z)+1][0] == 1)
					{
						s3 = true;
					}
				}
				if (s1 )
				{
					s++;
				}
				if (s2)
				{
					s++;
				}
				if (s3)
				{
					s++;
				}
				if (s==3)
				{
					shadowRight = 64;
				}
				else if (s>0)
				{
					int p1 = ((int)(position.z )-1);
					int p2 = ((int)(position.z ));
					int p3 = ((int)(position.z )+1);
					if (s2)
					{
						if (position.z - p2 > .5f)
						{
							if (s3)
								shadowRight = 64;
							else
							{
								float overlap = (1-(position.z + .5f - p3));
								shadowLeft += 64f*overlap;
							}
						}
						else
						{
							if (s1)
								shadowLeft = 64;
							else
							{
								float overlap = 1-(p2- (position.z - .5f));
								shadowRight += 64f*overlap;
							}
						}
					}
					else // going between p1 and p3
					{
						if (s1 != true)
						{
							if (s3)
							{
								float overlap = (1)-(p3- (position.z + .5f))-1;
								shadowRight = (int)(64f* overlap);
							}
						}
						else
						{
							if (position.z - (int)(position.z) < .5f)
							{
								float overlap = 1+(p1- (position.z - .5f));
								
								if (overlap > 0)
								{
									shadowLeft= (int)(64f* overlap);
								}
							}
							else if (s3)
							{
								float overlap = (1)-(p3- (position.z + .5f))-1;
								shadowRight = (int)(64f* overlap);
							}
						}
					}
				}
				else
				{
					shadowLeft = 0;
					shadowRight = 0;
				}
	        }
			// The results go to the running mode; in any other gameMode they are dropped.
			if (myRender.gameMode == 1) // level
			{
				myRender.level.shadowRight = shadowRight;
				myRender.level.shadowLeft = shadowLeft;
			}
			else if (myRender.gameMode == 2) // tutorial
			{
				myRender.tutorial.shadowRight = shadowRight;
				myRender.tutorial.shadowLeft = shadowLeft;
			}
				
		}
	
		/**
		 * True only for a cell inside levelData, inside the level's x and z bounds (inclusive; y
		 * has no level bound here) and with channel 0 equal to 0. E.g. i = xMax+1 returns false
		 * even when the array has room.
		 */
		public boolean notColliding(int i,int j,int k, Level level)
		{
	    	boolean empty = false;

			// The array bounds are checked first, so the levelData read below cannot go out of
			// range.
			if (i < 0 || i >= level.levelData.length || j < 0 || j >= level.levelData[0].length || k < 0 || k >= level.levelData[0][0].length)
				return false;
			if (i < level.xMin || i > level.xMax || k < level.zMin || k > level.zMax)
				return false;
			if (level.levelData[i][j][k][0] == 0)
				empty = true;	
			
			return empty;
			
		}
		
	    /**
	     * Back-key handling per mode; returning true tells Android the key was handled. Main-menu
	     * page 1 passes back to the default handling, page 2 acts like its on-screen back button,
	     * and options returns to the main menu after saving the layout, without the unlock check.
	     * In the tutorial, back fades out to the main menu, spinning on the UI thread as the menu
	     * button does. Other keys go to the default handling.
	     */
	    @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    	
			boolean safeReturn = true;
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	if (myRender.gameMode == 0) // menu --> back
				    	{
				    		 if (myRender.menu.currentPage == 1)
				    		 {
				    			 safeReturn = super.onKeyDown(keyCode,event);
				    		 }
				    		 else if (myRender.menu.currentPage == 2)
				    		 {
				    			 if (myRender.menu.slidingPage == 0){
									  myRender.menu.nextPage = 1; // main menu
									  myRender.menu.menuTransition = 2;
									  myRender.menu.menuTransitionTimer = 100;	}
								  else if (myRender.menu.slidingTransitionTimer > 0){
									  myRender.menu.slidingTransitionTimer = -1;
								  }
								  else // slide to the previous page
								  {
									  myRender.menu.slidingTransitionTimer = 100;
									  myRender.menu.slidingTransition = 2;
								  }	
				    		 }
				    		 else if (myRender.menu.currentPage == 3)
				    		 {
				    			 					myRender.menu.nextPage = 1; // main menu
													myRender.menu.menuTransition = 2;
													myRender.menu.menuTransitionTimer = 100;
													// save button layout
													myRender.menu.mBe.saveData(this);
				    		 }
				    		 
						
				    	}
				    	else if (myRender.gameMode == 1) // level --> back
				    	{
				    		// In a level, back opens the menu when it is closed and starts its
				    		// close transition when it is open, whatever page is showing.
				    		if (!myRender.level.menu)
							{
								myRender.level.menu = true;
								myRender.level.currentPage = -1;
								myRender.level.nextPage = 1;
								myRender.level.menuTransition = 1;
								myRender.level.menuTransitionTimer = 100;			  
							}
				    		else
							{
								  myRender.level.nextPage = -1; // back to the game
								  myRender.level.menuTransition = 2;
								  myRender.level.menuTransitionTimer = 100;							
							}
				    	}
				    	else if (myRender.gameMode == 2) // tutorial --> back
				    	{
							// The same fade-out hand-off as the tutorial's menu button: spin until
							// blackOut reaches 1 or blackOutMode changes, then switch to the main
							// menu and set blackOutMode 2.
							myRender.blackOutMode = 1;
							
				            // wait for the fade out
				            while (myRender.blackOutMode == 1)
				            {
				          	  if (myRender.blackOut >= 1f)
				          		  break; 
				            }
				            myRender.menu.updateLevels(getBaseContext());
				            myRender.gameMode = 0;
				            myRender.blackOutMode = 2;
				    	}
		    } 
	    	else
			{
			    	safeReturn = super.onKeyDown(keyCode,event);
			}
	    	return safeReturn; 
    }
}
