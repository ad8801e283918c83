/*
 * Wraps a MediaPlayer that plays the R.raw.back1 track and a SoundPool for short effects.
 * initSounds must run before any other call, because it creates the player, pool, map and audio
 * manager that the other methods use. addSound then loads a raw resource into the pool and stores
 * its sample id under a game index, and the play methods look up that index. stop, pause and
 * resume act on the player and the pool together.
 */
package lorlelio.alienattack;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public class SoundManager implements SoundPool.OnLoadCompleteListener{

	private MediaPlayer mMediaPlayer;
	private SoundPool mSoundPool;
	private AudioManager  mAudioManager;
	private Context mContext;
	/**
	 * Maps a game sound index, one of the constants below, to the sample id that SoundPool.load
	 * returned.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	
	public static final int FARMER_SHOOT_MUSIC = 0;
	public static final int ALIEN_SHOOT_MUSIC = 1;
	public static final int POST_GUN_SHOOT_MUSIC = 2;
	public static final int RAY_GUN_SHOOT_MUSIC = 3;	
	public static final int DOUBLE_RAY_GUN_SHOOT_MUSIC = 4;
	public static final int COW_MOO_MUSIC = 5;
	public static final int COW_CAGE_MUSIC = 6;
	
	public static final int HEALTH_PACK_MUSIC = 7;
	public static final int ALIEN_SCREAM_MUSIC = 8;
	
	public void initSounds (Context theContext) {
		 mContext 				= theContext;
		 mMediaPlayer		= MediaPlayer.create(theContext, R.raw.back1);
		 // No more than 12 effect streams can play at once.
		 mSoundPool 		= new SoundPool (12, AudioManager.STREAM_MUSIC, 0);
		 mSoundPoolMap 	= new HashMap<Integer, Integer> ();
		 mAudioManager 	= (AudioManager) mContext.getSystemService (Context.AUDIO_SERVICE);
	}
	
	public void addSound (int Index, int SoundID) {
		// SoundPool loads samples asynchronously, so a sound played right after addSound may not
		// be ready yet.
		mSoundPoolMap.put (Index, mSoundPool.load (mContext, SoundID, 1));
	}
	
	public void playSound (int index) {
		float volume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
		volume = volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		int Result = mSoundPool.play(mSoundPoolMap.get(index), 1, 1, 1, 0, 1f);
		if (Result == 0)
		{
			Log.e ("SoundEngine", "Failed to play sound");
		}
	}

	public void playLoopedSound (int index) {
		float volume = mAudioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
		volume = volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// The volume is the music stream's level divided by its maximum, so 6 of 15 gives 0.4 on
		// both channels, and a loop count of -1 repeats the sound until it is stopped.
		int Result = mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, -1, 1f);
		if (Result == 0)
		{
			Log.e ("SoundEngine", "Failed to play sound in loop");
		}
	}
		
	public void playBackMusic () {
		mMediaPlayer.start();
	}
	
	public void stop () {
		mMediaPlayer.stop();
		// autoPause pauses every active effect stream, and resume restarts them with autoResume.
		mSoundPool.autoPause();
	}
	
	public void resume () {
		mMediaPlayer.start();
		mSoundPool.autoResume();
	}
	
	public void pause () {
		mMediaPlayer.pause();
		mSoundPool.autoPause();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}
}
