/*
 * Robolectric tests that launch GL2JNIActivity and check what it hands the native engine by
 * reading engine.log from the app's data directory. Each activity test first calls start(), which
 * waits for the content loader and drains the main looper so the loader's UI updates are visible
 * before any assertion. The tests then drive the GL view, its renderer, the sound manager held by
 * the sound thread, the music player and the ad refresh. endThreads stops the sound and ads
 * threads after each test so they do not run into the next one.
 */
package lorlelio.alienattack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIActivityTest {

	/**
	 * Set by start(); still null in tests that never launch the activity.
	 */
	private ActivityController<GL2JNIActivity> controller;
	private GL2JNIActivity activity;

	@Before
	public void letTheMusicDecode() {
		// Gives every data source default media info so the shadow music player can prepare
		// whatever source the activity sets.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
	}

	// Launches the activity through create, start and resume, and lets the loader finish
	private void start() throws InterruptedException {
		controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		activity = controller.get();
		// The loader posts its UI changes to the main looper, so joining it alone is not enough;
		// idling the looper then runs those posted updates.
		activity.mAppLoaderThread.join();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void endThreads() throws InterruptedException {
		// loopedSoundPlaysAtTheStreamVolume never calls start(), so there are no threads to stop.
		if (activity != null) {
			activity.mSoundThread.onDestroy();
			activity.mAdsThread.onDestroy();
			// Interrupting and joining makes sure the ads thread has ended, not just been asked to
			// stop, before the next test begins.
			activity.mAdsThread.interrupt();
			activity.mAdsThread.join();
		}
	}

	// What the engine stand-in was handed, line by line
	private String engineLog() throws Exception {
		return new String(Files.readAllBytes(new File(activity.getApplicationInfo().dataDir, "engine.log").toPath()));
	}

	// One touch event on the GL view, with a finger at each x, y pair
	private void touch(int action, float... places) {
		// Values come in x, y pairs, so an odd trailing value is dropped by the integer division.
		int fingers = places.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int finger = 0; finger < fingers; finger++) {
			ids[finger] = new MotionEvent.PointerProperties();
			ids[finger].id = finger;
			coords[finger] = new MotionEvent.PointerCoords();
			coords[finger].x = places[2 * finger];
			coords[finger].y = places[2 * finger + 1];
		}
		// Sent through dispatchTouchEvent so it reaches GL2JNIView.onTouchEvent; only the action,
		// pointer ids and coordinates matter, and every other field is zero or one.
		activity.mGLView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private <T> T soundManagerField(String name) {
		// Reaches a private field of the sound thread's private mSoundManager by reflection.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity.mSoundThread, "mSoundManager"), name);
	}

	@Test
	public void startShowsTheGameOnceContentIsInstalled() throws Exception {
		start();
		assertEquals(View.VISIBLE, activity.mGLView.getVisibility());
		assertEquals(View.INVISIBLE, activity.mSplashView.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ProgressBar01).getVisibility());
		// gameStart must be the last thing the engine hears once start() returns.
		assertTrue(engineLog().endsWith("engine: gameStart\n"));
		controller.pause().stop();
	}

	@Test
	public void contentInstallCopiesTheAssetsIntoTheReadPath() throws Exception {
		// A small zip posing as the APK: the two assets entries should be copied with the assets/
		// prefix removed, while classes.dex is skipped but still counted, so progress ends at 3.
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
		// The renderer is called by hand, which fixes the exact order and number of engine calls
		// being checked.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.mGLView, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 320);
		for (int frame = 0; frame < 3; frame++) {
			renderer.onDrawFrame(null);
		}
		// Three onDrawFrame calls mean three step() calls, which the engine reports as "after 3
		// frames".
		GL2JNILib.gameEnd();
		assertTrue(engineLog().endsWith("engine: deviceCreated\nengine: init 480 320\nengine: gameEnd after 3 frames\n"));
	}

	@Test
	public void touchesOnEachHalfMoveThatStick() throws Exception {
		start();
		float width = activity.mGLView.getWidth(), height = activity.mGLView.getHeight();
		// Puts pointer index 1 into the action's index bits, so POINTER_UP lifts the second finger
		// and onTouchEvent skips it.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Worked case: quarter is width/4, and x = width/8 lies on the left half, so x gives
		// (width/8 - width/4)/(width/4) = -0.5 and y = height/4 gives (height/4 -
		// height/2)/(height/2) = -0.5.
		touch(MotionEvent.ACTION_DOWN, width / 8, height / 4);
		// The second finger at x = width gives (width - 3·width/4)/(width/4) = 1, and y = 2·height
		// gives 3, which is clamped to 1.
		touch(MotionEvent.ACTION_POINTER_DOWN | second, width / 8, height / 4, width, height * 2);
		touch(MotionEvent.ACTION_POINTER_UP | second, width / 8, height / 4, width, height * 2);
		touch(MotionEvent.ACTION_UP, width / 8, height / 4);
		assertTrue(engineLog().endsWith("engine: setJoysticks -0.50 -0.50 0.00 0.00\n"
				+ "engine: setJoysticks -0.50 -0.50 1.00 1.00\n"
				+ "engine: setJoysticks -0.50 -0.50 0.00 0.00\n"
				+ "engine: setJoysticks 0.00 0.00 0.00 0.00\n"));
	}

	@Test
	public void rightStickPlaysTheFarmersGunShot() throws Exception {
		start();
		// x = width lands on the right stick; the sound is played asynchronously, so the loop
		// polls for up to 200 × 10 ms before asserting.
		touch(MotionEvent.ACTION_DOWN, activity.mGLView.getWidth(), 0);
		touch(MotionEvent.ACTION_UP, activity.mGLView.getWidth(), 0);
		ShadowSoundPool sounds = shadowOf((SoundPool) soundManagerField("mSoundPool"));
		for (int poll = 0; poll < 200 && !sounds.wasResourcePlayed(R.raw.gun_shot); poll++) {
			Thread.sleep(10);
		}
		assertTrue(sounds.wasResourcePlayed(R.raw.gun_shot));
		// Only the gun shot may have played, and none of the other sounds.
		for (int other : new int[] { R.raw.laser_gun_shot, R.raw.laser_strong, R.raw.laser_poof, R.raw.laser_belch,
				R.raw.cow, R.raw.cows_cage, R.raw.health_pack, R.raw.alien_scream }) {
			assertFalse(sounds.wasResourcePlayed(other));
		}
	}

	@Test
	public void musicPlaysWhileTheGameIsResumed() throws Exception {
		start();
		ShadowMediaPlayer music = shadowOf((MediaPlayer) soundManagerField("mMediaPlayer"));
		// Music is started on resume, paused on pause and stopped on stop.
		assertEquals(State.STARTED, music.getState());
		controller.pause();
		assertEquals(State.PAUSED, music.getState());
		controller.resume();
		assertEquals(State.STARTED, music.getState());
		controller.pause().stop();
		assertEquals(State.STOPPED, music.getState());
	}

	@Test
	public void lifecycleReachesTheViewAndDestroyEndsTheGame() throws Exception {
		start();
		// The mock is put in after start() so that verify counts only the pause and resume calls
		// below.
		activity.mGLView = mock(GL2JNIView.class);
		controller.pause();
		verify(activity.mGLView).onPause();
		controller.resume();
		verify(activity.mGLView).onResume();
		SecurityManager host = System.getSecurityManager();
		// Turns System.exit into a SecurityException so the test JVM survives; checkPermission
		// allows everything else, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission permission) {}
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			controller.destroy();
			fail("destroy did not exit");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(host);
		}
		// After destroy the sound thread should finish within one second.
		activity.mSoundThread.join(1000);
		assertFalse(activity.mSoundThread.isAlive());
		assertTrue(engineLog().contains("engine: gameEnd after "));
	}

	@Test
	public void loopedSoundPlaysAtTheStreamVolume() {
		SoundManager sounds = new SoundManager();
		sounds.initSounds(RuntimeEnvironment.getApplication());
		sounds.addSound(SoundManager.COW_MOO_MUSIC, R.raw.cow);
		// Sets the music stream to volume 9; the loop is expected at 0.6 on both channels, and
		// loop -1 means repeat until stopped.
		RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		sounds.playLoopedSound(SoundManager.COW_MOO_MUSIC);
		ShadowSoundPool.Playback loop = shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "mSoundPool"))
				.getResourcePlaybacks(R.raw.cow).get(0);
		assertEquals(0.6f, loop.leftVolume, 1e-6f);
		assertEquals(0.6f, loop.rightVolume, 1e-6f);
		assertEquals(-1, loop.loop);
	}

	@Test
	public void adViewIsAskedForAFreshAdOnceThirtySecondsHavePassed() throws Exception {
		long started = System.currentTimeMillis();
		start();
		// The clock starts before start(), so loader time counts toward the wait; exactly one
		// request after at least 30 s shows that none came earlier.
		while (ShadowLog.getLogsForTag("AdView").isEmpty() && System.currentTimeMillis() - started < 35000) {
			Thread.sleep(100);
		}
		assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
		assertTrue(System.currentTimeMillis() - started >= 30000);
	}
}
