package lorlelio.alienattack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {

	private ActivityController<GL2JNIActivity> controller;
	private GL2JNIActivity activity;

	@Before
	public void letTheMusicDecode() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
	}

	// Launches the activity through create, start and resume, and lets the loader finish
	private void start() throws InterruptedException {
		controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		activity = controller.get();
		activity.mAppLoaderThread.join();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void endThreads() throws InterruptedException {
		if (activity != null) {
			activity.mSoundThread.onDestroy();
			activity.mSoundThread.join();
		}
	}

	// What the engine stand-in was handed, line by line
	private String engineLog() throws Exception {
		return new String(Files.readAllBytes(new File(activity.getApplicationInfo().dataDir, "engine.log").toPath()));
	}

	@Test
	public void startShowsTheGameOnceContentIsInstalled() throws Exception {
		start();
		assertEquals(View.VISIBLE, activity.mGLView.getVisibility());
		assertEquals(View.INVISIBLE, activity.mSplashView.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ProgressBar01).getVisibility());
		assertTrue(engineLog().endsWith("engine: gameStart\n"));
		controller.pause().stop();
	}

	@Test
	public void contentInstallCopiesTheAssetsIntoTheReadPath() throws Exception {
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
		String[] entries = { "assets/levels/farm.txt", "assets/title.txt", "classes.dex" };
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(entry.getBytes());
			}
		}
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
		start();
		File readPath = new File(Environment.getExternalStorageDirectory(), "lorlelio/alienattack");
		String[] installed = readPath.list();
		Arrays.sort(installed);
		assertArrayEquals(new String[] { "levels", "title.txt" }, installed);
		assertEquals(entries[0], new String(Files.readAllBytes(new File(readPath, "levels/farm.txt").toPath())));
		assertEquals(entries[1], new String(Files.readAllBytes(new File(readPath, "title.txt").toPath())));
		assertEquals(entries.length, ((ProgressBar) activity.findViewById(R.id.ProgressBar01)).getProgress());
		assertTrue(engineLog().contains("engine: SetReadPath " + readPath.getPath() + "\n"));
	}

	@Test
	public void renderLoopHandsSurfaceAndFramesToTheEngine() throws Exception {
		start();
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.mGLView, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 320);
		for (int frame = 0; frame < 3; frame++) {
			renderer.onDrawFrame(null);
		}
		GL2JNILib.gameEnd();
		assertTrue(engineLog().endsWith("engine: deviceCreated\nengine: init 480 320\nengine: gameEnd after 3 frames\n"));
	}
}
