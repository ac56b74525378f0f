/*
 * Loads bundled songs through the songs screen and plays along with press and tap, checking the
 * expected and next keys, wrong keys, the end-of-song toast, and the guard against counting hits
 * that come too quickly. Key k sounds note k + 20, so key 52 is c5, note 72, and key 40 is c4.
 * pickBundledSong repeats the real round trip: main starts the picker, is paused, receives the
 * picker's result, and is resumed and idled so the song loads.
 */
package com.valvaren.pianolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;

import com.hd.pianolite.R;
import com.valvaren.view.AppTestCase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SongsTest extends AppTestCase {

	/** Opens Songs List from the drawer and picks the song at this position. */
	private void pickBundledSong(int position) {
		main.onSongSelected(DrawerLabels.songsLabel);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		mainController.pause();
		SelectSongActivity songs = Robolectric.buildActivity(SelectSongActivity.class, pick.intent).setup().get();
		ListView list = (ListView) songs.findViewById(R.id.listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) list.getAdapter().getItem(i));
		// The list holds the three bundled files in this order, so positions 0 to 2 select them.
		assertEquals(Arrays.asList("c_major_scale.mid", "simple_chords.mid", "two_hands.mid"), names);

		list.performItemClick(list.getChildAt(position), position, position);
		assertTrue(songs.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
		// The picker's result intent is handed to main while it is paused, before it resumes.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(songs).getResultIntent());
		mainController.resume();
		idle();
	}

	@Test
	public void aPickedBundledSongLoadsAndShowsItsFirstKey() {
		startApp();
		pickBundledSong(0);

		// The processing dialog is the latest one shown and is closed once idling lets the load
		// finish.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.processing), shadowOf(progress).getMessage());
		assertFalse(progress.isShowing());
		// the scale starts on c4, key 40
		assertEquals(Arrays.asList(40), expectedKeys());
	}

	@Test
	public void playingAlongStepsThroughTheSongToTheEnd() throws Exception {
		startApp();
		loadSampleFiles();
		pickBundledSong(2);
		// the right hand of two_hands.mid: e4 g4 a4 g4 f4 e4 d4 e4 f4 d4 c4
		assertEquals(Arrays.asList(44), expectedKeys());

		press(44);
		assertEquals(Arrays.asList(47), expectedKeys());
		// nextKeys is the step after the expected one: g4 is key 47 and a4 is key 49.
		assertEquals(Arrays.asList(49), nextKeys());

		// a wrong key only sounds
		press(52);
		assertEquals(1, plays(72).size());
		assertEquals(Arrays.asList(47), expectedKeys());

		// The rest of the right hand from g4 to d4; no step shows a toast, so the end message
		// comes only with the final c4 at key 40.
		int[] rest = {47, 49, 47, 45, 44, 42, 44, 45, 42};
		for (int key : rest) {
			press(key);
			assertTrue(ShadowToast.getTextOfLatestToast() == null);
		}
		assertEquals(Arrays.asList(40), expectedKeys());
		press(40);
		assertEquals(" The End ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExpectedKeyHitWithin100msOfTheLastCountsNoStep() {
		startApp();
		pickBundledSong(0);
		press(40);
		assertEquals(Arrays.asList(42), expectedKeys());

		// idleFor advances the main looper clock. A hit on the expected key 42 at 50 ms does not
		// step, but at 150 ms after the counted press it moves on to 44.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		tap(42);
		assertEquals(Arrays.asList(42), expectedKeys());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(42);
		assertEquals(Arrays.asList(44), expectedKeys());
	}
}
