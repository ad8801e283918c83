/*
 * Plays game sound effects on a background thread by polling the native side. The constructor
 * creates a SoundManager and loads nine effects under their index constants. run fetches the
 * native sound array every 10 ms and plays effect i whenever element i is 1, for indexes 0 to 7.
 * Lifecycle calls from the activity are passed to the manager, and onStop or onDestroy set the
 * flag that ends the poll loop.
 */
package lorlelio.alienattack;

import android.content.Context;

public class SoundThread extends Thread{
	private int []mPlaying;
	private volatile boolean mStop = false;
	private SoundManager mSoundManager;
	
	public SoundThread (Context context) {
		mPlaying = new int [32];
		
		mSoundManager = new SoundManager();
		for (int Sound=0; Sound < 32; Sound++)
		{
			mPlaying[Sound] = 0;
		}
		
		mSoundManager.initSounds (context);
		
		mSoundManager.addSound (SoundManager.FARMER_SHOOT_MUSIC, R.raw.gun_shot);
		mSoundManager.addSound (SoundManager.ALIEN_SHOOT_MUSIC, R.raw.laser_gun_shot);
		mSoundManager.addSound (SoundManager.POST_GUN_SHOOT_MUSIC, R.raw.laser_strong);
		mSoundManager.addSound (SoundManager.RAY_GUN_SHOOT_MUSIC, R.raw.laser_poof);
		mSoundManager.addSound (SoundManager.DOUBLE_RAY_GUN_SHOOT_MUSIC, R.raw.laser_belch);
		mSoundManager.addSound (SoundManager.COW_MOO_MUSIC, R.raw.cow);
		mSoundManager.addSound (SoundManager.COW_CAGE_MUSIC, R.raw.cows_cage);
		mSoundManager.addSound (SoundManager.HEALTH_PACK_MUSIC, R.raw.health_pack);
		mSoundManager.addSound (SoundManager.ALIEN_SCREAM_MUSIC, R.raw.alien_scream);
		
	}

	
	// Polls the native sound flags and plays every sound flagged with 1
	public void run() {
		while (isAlive()) {			
			int  sounds [] = GL2JNILib.GetSoundArray();
			
			for (int Sound=0; Sound < 8; Sound++)
			{
				// Any value other than 1 is skipped, and a sound flagged with 1 on consecutive
				// polls is played again each time.
				switch (sounds [Sound])
				{
					case 1:
					{
						mPlaying[Sound] = 1;
						mSoundManager.playSound (Sound);
						break;
					}

				}
			}
			sounds = null;
			try {
				sleep(10);
			} catch (InterruptedException e) {}
			if (mStop) {
				return;
			}
		}
	
	}
	
	public void onPause() {
		mSoundManager.pause();
	}
	
	public void onResume() {
		mSoundManager.resume();
	}
	
	public void onStop() {
		mStop = true;
		mSoundManager.stop();
	}
	
	public void onRestart() {
		
	}
	
	public void onDestroy() {
		mStop = true;
		// The manager is released only once the poll thread has ended and can no longer play.
		try {
			join();
		} catch (InterruptedException e) {}
		mSoundManager = null;
	}
	
}
