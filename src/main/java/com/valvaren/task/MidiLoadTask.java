package com.valvaren.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.a.a.a_2;
import com.valvaren.model.Note;
import com.valvaren.player.PlaybackState;
import com.valvaren.util.AppConfig;
import com.valvaren.util.MidiNoteReader;
import com.hd.pianolite.R;

import java.io.File;

/**
 * Parses the MIDI file into the shared PlaybackState off the UI thread, with a non-cancelable
 * progress dialog shown meanwhile.
 */
public class MidiLoadTask extends AsyncTask {
	Context         context;
	ProgressDialog  progressDialog;
	String          filePath;

	public MidiLoadTask(Context context, String filePath) {
		this.context = context;
		// The dialog is built here, so the task must be constructed on the UI thread. The context
		// must be an Activity, because showResult casts it.
		progressDialog = new ProgressDialog(context);
		this.filePath = filePath;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage(context.getString(R.string.processing));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Scans from state.startIndex for the first non-rest note and stores its name as the start
	 * note. Null entries are skipped. Returns false if only rests follow.
	 */
	private boolean selectStartNote(int startIndex, PlaybackState state) {
		boolean found   = false;

		for (int i = state.startIndex; i < state.notes.size(); i++) {
			Note note = state.notes.get(i);
			Log.d("MidiProcessing", "find start note " + i);

			if (note != null) {
				if (!note.getName().equalsIgnoreCase("rest")) {
					state.startNote = note.getName();
					// songList must hold at least one entry. If it does not, the exception reaches
					// loadMidi's catch and the load fails.
					state.songList.getSongs().get(0).setStartNote(note.getName());
					found = true;
					break;
				}
			}
		}
		return found;
	}

	protected Boolean loadMidi(Void... params) {
		Boolean       success       = false;
		PlaybackState state         = PlaybackState.getInstance();
		File          inputMidiFile = new File(filePath);

		try {
			Log.d("MidiProcessor", " track = " + state.primaryTrack);

			// Parsing runs until a load succeeds; a failure leaves no notes. If notes are already
			// loaded, or the primary track is negative, the load counts as a success without doing
			// any work.
			if (state.notes == null && state.primaryTrack >= 0) {
				a_2 midi       = new a_2(inputMidiFile);
				MidiNoteReader noteReader = new MidiNoteReader(midi);

				state.notes = noteReader.parseTrack(state.primaryTrack);
				if (!selectStartNote(state.startIndex, state)) {
					state.notes = null;
					return false;
				}
				// The second track is parsed only when it is enabled in AppConfig and secondaryTrack
				// holds a non-negative track index.
				if (state.secondaryNotes == null && state.secondaryTrack >= 0) {
					if (AppConfig.dualTrack) {
						state.secondaryNotes = noteReader.parseTrack(state.secondaryTrack);
					}
				}
			}
			success = true;

		} catch (Exception err) {
			err.printStackTrace();
			state.notes = null;
		}

		return success;
	}

	protected void showResult(Boolean result) {
		super.onPostExecute(result);

		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Both outcomes are posted to the UI thread. If the context is not an Activity, the
			// cast throws and the error is only logged.
			if (result == true) {
				((Activity)context).runOnUiThread(new SelectTrackRunnable(this));
			} else {
				((Activity)context).runOnUiThread(new ShowFailureRunnable(this));
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadMidi();
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean)result);
	}
}
