/*
 * Drives MidiActivity from the songs screen's open button, through a file chooser result, to
 * Process, checking the file checks, the hand track lists, the tracks stored in PlaybackState and
 * what MainActivity then plays. openMidiScreen must run before pick, because pick answers the
 * chooser intent it kept. Tests that need MainActivity call startApp and pause it before opening
 * this screen, then resume and idle it so that it loads the chosen song.
 */
package com.valvaren.pianolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.hd.pianolite.R;
import com.valvaren.player.PlaybackState;
import com.valvaren.task.MidiLoadTask;
import com.valvaren.view.AppTestCase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MidiActivityTest extends AppTestCase {
	/**
	 * Shared between the helpers: the controller drives the MIDI screen's lifecycle, and chooser
	 * is the request that pick answers.
	 */
	private ActivityController<MidiActivity> controller;
	private MidiActivity midi;
	private Intent chooser;

	/** Opens MidiActivity from Songs List's open button, as the user does. */
	private void openMidiScreen() {
		SelectSongActivity songs = Robolectric.buildActivity(SelectSongActivity.class).setup().get();
		songs.findViewById(R.id.btn_open_midi).performClick();
		ShadowActivity.IntentForResult open = shadowOf(songs).getNextStartedActivityForResult();
		// The open button asks for a result under code 12 and the file button under 123; asserting
		// both makes a change to either fail here.
		assertEquals(12, open.requestCode);
		controller = Robolectric.buildActivity(MidiActivity.class, open.intent).setup();
		midi = controller.get();

		midi.findViewById(R.id.file_browser_btn).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(midi).getNextStartedActivityForResult();
		assertEquals(123, ask.requestCode);
		// The chooser wraps a get-content intent, so the inner intent is read from its extra.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) ask.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		chooser = ask.intent;
	}

	/** The chooser comes back with this file. */
	private void pick(File file) {
		// The result is delivered between pause and resume, the order in which Android returns a
		// result to an activity that the chooser covered.
		controller.pause();
		shadowOf(midi).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		controller.resume();
	}

	private File songFile(String name) throws Exception {
		File file = temp.newFile(name);
		// Copies the bundled song's bytes, so only the file name differs from the asset and the
		// name check can be tested by extension.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("songs/two_hands.mid")) {
			Files.write(file.toPath(), in.readAllBytes());
		}
		return file;
	}

	private String toast(int id) {
		return midi.getString(id);
	}

	@Test
	public void aPickedFileIsCheckedAndFillsBothHandLists() throws Exception {
		openMidiScreen();
		// The upper-case .MID extension is accepted, so the extension check ignores case.
		File song = songFile("Song.MID");
		pick(song);
		assertEquals(song.getPath(), ((EditText) midi.findViewById(R.id.file_name_tv)).getText().toString());
		Spinner right = (Spinner) midi.findViewById(R.id.right_hand_spinner);
		Spinner left = (Spinner) midi.findViewById(R.id.left_hand_spinner);
		// Item 2 reads Track 2, and selecting 1 stores track 1 in another test, so a list position
		// is the track number and position 0 stands for no track.
		assertEquals(3, right.getAdapter().getCount());
		assertEquals("Track 2", left.getAdapter().getItem(2));
		assertEquals(View.VISIBLE, midi.findViewById(R.id.process_btn).getVisibility());

		// The empty .txt file is refused by its name: a toast shows and Process is hidden.
		pick(temp.newFile("notes.txt"));
		assertEquals(toast(R.string.not_supported_file_type), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, midi.findViewById(R.id.process_btn).getVisibility());

		// A .midi name passes the extension check, but bytes that are not a song fail when the
		// file is read.
		File broken = temp.newFile("broken.midi");
		Files.write(broken.toPath(), "not a song".getBytes());
		pick(broken);
		assertEquals(toast(R.string.invalide_file), ShadowToast.getTextOfLatestToast());
		// the earlier file's tracks are gone, so Process plays nothing
		right.setSelection(1);
		midi.findViewById(R.id.process_btn).performClick();
		assertFalse(midi.isFinishing());
		assertEquals(toast(R.string.invalide_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void processPlaysTheChosenHandsInMainActivity() throws Exception {
		startApp();
		loadSampleFiles();
		mainController.pause();
		openMidiScreen();
		pick(songFile("two_hands.mid"));
		Spinner right = (Spinner) midi.findViewById(R.id.right_hand_spinner);
		Spinner left = (Spinner) midi.findViewById(R.id.left_hand_spinner);

		// With neither hand chosen, Process only asks for a track.
		midi.findViewById(R.id.process_btn).performClick();
		assertEquals(toast(R.string.select_track_to_play), ShadowToast.getTextOfLatestToast());

		// Right hand track 1 and left hand track 2; Process then finishes the screen with
		// RESULT_OK.
		right.setSelection(1);
		left.setSelection(2);
		midi.findViewById(R.id.process_btn).performClick();
		assertTrue(midi.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(midi).getResultCode());
		// Resuming MainActivity and idling lets it load the tracks that Process stored.
		mainController.resume();
		idle();

		// right hand e4 first; its press also sounds the left hand's c3 (note 48) beside it
		assertEquals(Arrays.asList(44), expectedKeys());
		tap(44);
		assertEquals(0.7f, plays(48).get(0).leftVolume, 0.001f);
		// Pressing 47 and 49, the next right hand keys, moves the song on while the left hand's
		// timed note is due.
		press(47);
		press(49);
		// after a quarter (666 ms at 90 bpm) NoteTask plays the left hand's g2 (note 43) alone
		Thread.sleep(1200);
		assertEquals(1, plays(43).size());
	}

	@Test
	public void processWithoutALeftHandPlaysTheRightHandOnly() throws Exception {
		// A left track is set first, so that the -1 afterwards shows that Process clears it when
		// no left hand is chosen.
		PlaybackState.getInstance().setSecondaryTrack(2);
		openMidiScreen();
		pick(songFile("two_hands.mid"));
		((Spinner) midi.findViewById(R.id.right_hand_spinner)).setSelection(1);
		midi.findViewById(R.id.process_btn).performClick();
		assertEquals(1, PlaybackState.getInstance().primaryTrack);
		assertEquals(-1, PlaybackState.getInstance().secondaryTrack);
	}

	@Test
	public void aTrackWithNoNoteFailsEachTimeItIsLoaded() throws Exception {
		startApp();
		mainController.pause();
		openMidiScreen();
		// one track holding a lone note-off
		File empty = temp.newFile("empty.mid");
		Files.write(empty.toPath(), new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 1, (byte) 0xE0,
				'M', 'T', 'r', 'k', 0, 0, 0, 8, 0, (byte) 0x80, 60, 64, 0, (byte) 0xFF, 0x2F, 0});
		pick(empty);
		((Spinner) midi.findViewById(R.id.right_hand_spinner)).setSelection(1);
		midi.findViewById(R.id.process_btn).performClick();
		mainController.resume();
		idle();
		assertEquals(toast(R.string.failure), ShadowToast.getTextOfLatestToast());

		// loading it again fails again
		mainController.pause();
		// Making the state active again while main is paused makes the resume load the same file a
		// second time, and that load shows a second failure toast.
		PlaybackState.getInstance().setActive(true);
		mainController.resume();
		idle();
		assertEquals(2, ShadowToast.shownToastCount());

		// started with no arguments, the task fails the same way
		new MidiLoadTask(main, empty.getPath()).execute();
		idle();
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void cancelAndBackLeaveWithoutASong() {
		openMidiScreen();
		// Cancel and the back key both finish the screen with RESULT_CANCELED.
		midi.findViewById(R.id.cancel_btn).performClick();
		assertTrue(midi.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(midi).getResultCode());

		openMidiScreen();
		midi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(midi.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(midi).getResultCode());
		// Neither way out leaves a song list in PlaybackState.
		assertNull(PlaybackState.getInstance().getSongList());
	}
}
