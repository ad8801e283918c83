/*
 * Hosts the game screen and drives three helper threads. onCreate builds the loader, sound and ad
 * threads, wires them to the layout's views and starts all three. The loader then reports back
 * from its own thread through two Handlers created on the UI thread: one steps the progress bar
 * once per zip entry, and the other hides the splash image and progress bar and shows the GL view
 * after the native game has started. Lifecycle callbacks are passed on to the GL view and the
 * threads, and onDestroy ends the native game before it exits the process.
 */
package lorlelio.alienattack;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class GL2JNIActivity extends Activity {
	GL2JNIView mGLView;
	ImageView mSplashView;
		
	private static String TAG			= "GameEngine";
	AppLoaderThread	mAppLoaderThread;
	SoundThread mSoundThread;
	AdsThread mAdsThread;
	private ProgressBar mProgress;
	private int mProgressStatus = 0;
		
	public void appLoaderProgress (){
		mHandlerProgress.sendEmptyMessage (0);
	}

	public void appLoaderFinish(){
		mHandler.sendEmptyMessage(0);
	}
	
	private Handler mHandler = new Handler () {

	    @Override public void handleMessage(Message msg)
	    {
	    	mProgress.setVisibility(View.INVISIBLE);
	    	mSplashView.setVisibility(View.INVISIBLE);
	    	mGLView.setVisibility(View.VISIBLE);
	    }
	};
	
private Handler mHandlerProgress = new Handler () {

	    @Override public void handleMessage(Message msg)
	    {
	    	// The count stops at 500 however many entries the loader reports.
	    	if (mProgressStatus < 500)	
	    	{
	    		mProgressStatus++;
	    		mProgress.setProgress(mProgressStatus);
	    	}
	    }
	};
    @Override 
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Log.i (TAG, "Starting to load content files.");
		
        mAppLoaderThread  = new AppLoaderThread (getBaseContext ());
        // The activity is handed to the loader before start, because run calls appLoaderProgress
        // and appLoaderFinish on it.
        mAppLoaderThread.SetActivity(this);
        mSoundThread =  new SoundThread (getBaseContext ());
        mAdsThread = new AdsThread (getBaseContext ());
                
        setContentView(R.layout.main);    

		mProgress		= findViewById(R.id.ProgressBar01);
		mSplashView		= findViewById(R.id.ImageViewSplash);
		mGLView			= findViewById(R.id.GLSurfaceViewID);
				
		// The GL view stays hidden behind the splash image until mHandler makes it visible.
		mGLView.setVisibility(View.INVISIBLE);
		mSplashView.setVisibility(View.VISIBLE);
		
		mAppLoaderThread.SetGLView(mGLView);
		mAppLoaderThread.SetSplashView(mSplashView);
		mAdsThread.SetAdsView(findViewById(R.id.AdView01));

		mSoundThread.start();
		mAppLoaderThread.start();
		mAdsThread.start();
		
    }

    
    
    @Override protected void onPause() {
        super.onPause();
        Log.w (TAG, "Activity onPause");
        mGLView.onPause();
        mSoundThread.onPause();
        mAdsThread.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
        Log.w (TAG, "Activity onResume");
        mGLView.onResume();
        mSoundThread.onResume();
        mAdsThread.onResume();
    }

    @Override protected void onStop() {
        super.onStop();
        Log.w (TAG, "Activity onStop");
        mSoundThread.onStop();
        mAdsThread.onStop();
    }

    @Override protected void onRestart() {
        Log.w (TAG, "Activity onRestart");
        super.onRestart();
    }

    @Override protected void onDestroy() {
        Log.w (TAG, "Activity onDestroy");
        // gameEnd runs before the helper threads are stopped and before System.exit ends the
        // process.
        GL2JNILib.gameEnd ();
        super.onDestroy();
        Log.w (TAG, "Activity onDestroy ended");
        mSoundThread.onDestroy ();
        mAdsThread.onDestroy ();
        // Force the process to quit
        System.exit(0);
    }
    
}
