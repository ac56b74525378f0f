package com.valvaren.view;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hd.pianolite.R;
import com.valvaren.model.Point;
import com.valvaren.pianolite.LoadingScreenActivity;
import com.valvaren.pianolite.MainActivity;
import com.valvaren.player.NotePlayer;
import com.valvaren.player.PlaybackState;
import com.valvaren.player.SongPlayer;
import com.valvaren.util.AppConfig;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a user would under Robolectric: starts it through its launcher, touches the
 * keys through the window, and reads what sounds and what the keyboard shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected ActivityController<MainActivity> mainController;
	protected MainActivity main;
	private File samples;
	private long downTime;

	@Before
	public void resetAppState() {
		// The app keeps its state in statics and singletons, which outlive a test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PlaybackState.getInstance().clear();
		SongPlayer.getInstance().songList = null;
		AppConfig.noteNaming = true;
		AppConfig.vibrate = false;
		AppConfig.otherHand = true;
		AppConfig.dualTrack = false;
		AppConfig.keysPerScreen = 12;
	}

	@After
	public void stopNoteTasks() {
		if (SongPlayer.getInstance().pianoView != null && SongPlayer.getInstance().pianoView.timer != null)
			SongPlayer.getInstance().pianoView.timer.cancel();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher as Android would and follows it into MainActivity. */
	protected MainActivity startApp() {
		LoadingScreenActivity launcher = Robolectric.buildActivity(LoadingScreenActivity.class).setup().get();
		idle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
		main = mainController.get();
		idle();
		return main;
	}

	/** Runs a view's scrolling animation to its end, as frames would. */
	protected static void settle(View view) {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
		}
		idle();
	}

	protected PerformPianoView piano() {
		return (PerformPianoView) main.findViewById(R.id.full_piano);
	}

	/** Touches the window where a key's caption sits: down, move or up. */
	protected void touch(int action, int key) {
		Point label = piano().labelPositions.get(key);
		int[] origin = new int[2];
		piano().getLocationInWindow(origin);
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, origin[0] + label.x, origin[1] + label.y, 0);
		main.getWindow().getDecorView().dispatchTouchEvent(event);
		idle();
	}

	protected void tap(int key) {
		touch(MotionEvent.ACTION_DOWN, key);
		touch(MotionEvent.ACTION_UP, key);
	}

	/** Presses a key with a pause before it, as a player would. */
	protected void press(int key) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		tap(key);
	}

	protected List<Integer> expectedKeys() {
		return new ArrayList<Integer>(piano().activeKeys);
	}

	protected List<Integer> nextKeys() {
		return new ArrayList<Integer>(piano().pendingKeys);
	}

	/** Loads one empty sample file per sampled note, so each base note has its own sound id. */
	protected void loadSampleFiles() throws IOException {
		samples = temp.newFolder("samples");
		for (int note = 20; note <= 105; note += 5)
			new File(samples, "0_" + Math.max(note, 21) + ".wav").createNewFile();
		NotePlayer.getInstance().loadFromDirectory(0, samples.getPath());
	}

	protected static SoundPool soundPool() {
		return ReflectionHelpers.getField(NotePlayer.getInstance(), "soundPool");
	}

	/** Every SoundPool.play so far, in order. */
	protected static List<ShadowSoundPool.Playback> playbacks() {
		return ReflectionHelpers.getField(shadowOf(soundPool()), "playedSounds");
	}

	/** How often a note sounded from the samples of loadSampleFiles, and the volume of the last. */
	protected List<ShadowSoundPool.Playback> plays(int note) {
		int base = note < 25 ? 21 : note - note % 5;
		float rate = (float) Math.pow(2.0, (note - base) / 12.0);
		List<ShadowSoundPool.Playback> found = new ArrayList<ShadowSoundPool.Playback>();
		for (ShadowSoundPool.Playback p : shadowOf(soundPool()).getPathPlaybacks(new File(samples, "0_" + base + ".wav").getAbsolutePath()))
			if (Math.abs(p.rate - rate) < 1e-4)
				found.add(p);
		return found;
	}
}
