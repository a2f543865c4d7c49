package net.obretec.hanksadventure;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
	 
	  private SoundPool mSoundPool;
	  private HashMap<Integer, Integer> mSoundPoolMap;
	  // the stream each index last started, for the volume and stop calls
	  private HashMap<Integer, Integer> mStreamMap = new HashMap<Integer, Integer>();
	  private Context mContext;
	  public float volume;
	  public boolean off = false;  //mute
	 
	 /**
	  * Must be called before any other method, since the pool and map are null until then.
	  */
	 public void initSounds(Context theContext) { 
	   mContext = theContext;
	   // Up to 40 sounds may play at once.
	   mSoundPool =  new SoundPool(40, AudioManager.STREAM_MUSIC, 0);
	   mSoundPoolMap = new HashMap<Integer, Integer>();
	 }
	 
	 public void addSound(int Index,int SoundID) {
	  // The map stores the pool's stream-load id under a caller-chosen index.
	  mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	 }
	 
	 public void playSound(int index) {
		 if(!off) {  // check to see if sound is on!
			 // An unknown index gives a null map lookup, which fails when unboxed.
			 mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f));
		 }
	 }
	 
	 public void playLoopedSound(int index) {
		 if(!off) {  // check to see if sound is on!
			 // Loop count -1 repeats until stopped.
			 mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, -1, 1f));
		 }
	 }

	 public void stopSound(int index) {
		 // Stream id 0 is never a playing stream, so an index that never played stops nothing.
		 mSoundPool.stop(mStreamMap.containsKey(index) ? mStreamMap.get(index) : 0);
	 }

	public void ChangeVolume(int index, float left, float right) {
	    mSoundPool.setVolume(mStreamMap.containsKey(index) ? mStreamMap.get(index) : 0, left, right);
		
	}
	 
}
