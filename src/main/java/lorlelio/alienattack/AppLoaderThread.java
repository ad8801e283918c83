/*
 * Prepares the game's content on a background thread and then starts the native game. run copies
 * every asset from the installed APK into a folder on external storage, gives the native library
 * that folder as its read path and the app data folder as its write path, then calls gameStart and
 * tells the activity it has finished. SetActivity must be called before start, because run reports
 * progress and completion through that activity.
 */
package lorlelio.alienattack;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppLoaderThread extends Thread {

	private ImageView mSplashView;
	private GL2JNIView mGLView;
	private Context mContext;
	
	private static String TAG				= "GameEngine";
	/**
	 * Appended to the external storage root to form the read path, so a root of /sdcard gives
	 * /sdcard/lorlelio/alienattack.
	 */
	private static String INSTALL_DIR		= "/lorlelio/alienattack";	
	
	GL2JNIActivity mGL2JNIActivity;
	
	AppLoaderThread (Context context) {
		mContext = context;
	}
	
	public void run()
	{
		// The paths are set and the assets copied before gameStart is called, so the content is in
		// place when the native game starts.
		initContentFilesFirstTime ();
		checkForContentUpdate();
		
		GL2JNILib.gameStart ();
		// This posts to the activity's handler, so the view changes run on the UI thread and not
		// on this one.
		mGL2JNIActivity.appLoaderFinish();
	}

	void checkForContentUpdate () {
		
	}
	
	// Extracts the APK's assets into the external storage read path
	private void initContentFilesFirstTime ()
	{
		ApplicationInfo appInfo = mContext.getApplicationInfo ();
		
		File rootFilePath		= Environment.getExternalStorageDirectory ();
		String readPath     	= rootFilePath.getPath ()+INSTALL_DIR;
		File appDataFiles       = new File (readPath);
	
		// mkdirs is tried only when the folder is missing, and a failure is only logged, so the
		// copy is still attempted.
		if(!appDataFiles.exists() && !appDataFiles.mkdirs())
		{
			Log.e (TAG, "Failed to create: "+readPath);
		}
		
		String rawPath      	= appInfo.dataDir+"/files/";
		
		Log.i (TAG, "ReadPath: "+readPath);

		// The write path ends with a slash and the read path does not.
		GL2JNILib.SetWritePath (appInfo.dataDir+"/");
		GL2JNILib.SetReadPath  (readPath);
		
		// The APK is read as a zip archive, and only entries under assets/ are copied out. The
		// streams are closed on an error as well.
		try (FileInputStream fIn 	= new FileInputStream (appInfo.sourceDir);
			ZipInputStream  zIn 	= new ZipInputStream (new BufferedInputStream (fIn)))
		{
			byte[] buffer			= new byte[2048];
		
			do
			{
				ZipEntry entry = zIn.getNextEntry ();
				if (null == entry)
					break;
				
				String name = entry.getName ();
				// Called once for every zip entry, not only for assets, so the progress bar
				// advances once per entry in the APK.
				mGL2JNIActivity.appLoaderProgress();
				if (name.startsWith ("assets/"))
				{
					// Only the first assets/ prefix is replaced, so assets/img/a.png becomes
					// readPath followed by /img/a.png.
					String writePath = name.replaceFirst ("assets/", readPath+"/");
					File file 		= new File (writePath);
					File parentDir	= file.getParentFile();
					parentDir.mkdirs();
					// If the file already exists, createNewFile leaves it alone, and the
					// FileOutputStream below truncates it, so each run overwrites the earlier
					// copy.
					file.createNewFile ();
					try (BufferedOutputStream bOut = new BufferedOutputStream (new FileOutputStream (file), buffer.length))
					{
						do
						{
							// ZipInputStream.read returns -1 at the end of the current entry, not
							// of the whole archive, so this inner loop copies a single entry.
							int size = zIn.read (buffer, 0, buffer.length);
							if (size == -1)
							{
								break;
							}
							bOut.write (buffer, 0, size);
						} while (true);

						bOut.flush();
					}
				}
			} while (true);
		}   
		catch (IOException ie)
		{
			Log.i (TAG, "Error in unzip "+ie.getMessage());
			ie.printStackTrace();
		}
	}
	
	public void SetGLView (GL2JNIView GLView)
	{
		mGLView = GLView;
	}
	
	public void SetSplashView (ImageView splashView)
	{
		mSplashView	= splashView;
	}
	
	public void SetActivity (GL2JNIActivity activity)
	{
		mGL2JNIActivity = activity;
	}
	
}
