/*
 * Runs a background loop that waits thirty seconds and then asks the view given to SetAdsView for
 * a new ad, so that view must be set before start; the stop flag is checked only after each wait
 * and request.
 */
package lorlelio.alienattack;

import android.content.Context;

import com.admob.android.ads.AdView;

// Periodically asks the ad view for a fresh ad until stopped
public class AdsThread extends Thread {
	
	private AdView mAdView;
	/**
	 * Volatile so that a write from the activity's thread in onStop or onDestroy is seen by the
	 * loop in run.
	 */
	private volatile boolean mStop = false;	
	
	public AdsThread(Context context) {
	}
	
	public void run() {
		while (isAlive()) {
			try {
				sleep(30000);
				mAdView.requestFreshAd();
			} catch (InterruptedException e) {}
			if (mStop) {
				break;
			}
		}
	
	}
	
	public void onPause() {

	}
	
	public void onResume() {

	}
	
	public void onStop() {
		mStop = true;
	}
	
	public void onRestart() {
		
	}
	
	public void onDestroy() {
		mStop = true;
	}
	
	public void SetAdsView (AdView adView)
	{
		mAdView = adView;
	}
}
