/*
 * Timer task that plays one time step of a song on a PerformPianoView. It looks up the step's time
 * by index, fades the notes linked to that time, then plays the notes stored under it. If
 * hasActiveNote reports an active note, nothing new plays; instead all sound fades.
 */
package com.valvaren.view;

import com.valvaren.model.Note;
import com.valvaren.util.AppConfig;

import java.util.ArrayList;
import java.util.TimerTask;

class NoteTask extends TimerTask {
	final PerformPianoView pianoView;
	final int index;

	public NoteTask(PerformPianoView pianoView, int index) {
		this.pianoView = pianoView;
		this.index = index;
	}

	@Override
	public void run() {
			// This time is the key into both indexLinks and notesByTime.
			float time = pianoView.playback.allTimes.get(index);
			// Any exception from the fade lookup is swallowed so the notes below still play.
			try {
				ArrayList<Integer> fadeList = pianoView.playback.indexLinks
						.get(time);
				if (fadeList != null) {
					for (int x = 0; x < fadeList.size(); x++) {
						int toFade = fadeList.get(x);
						pianoView.player.fadeOut(toFade, 1.0f);
					}
					
				}
			} catch (Exception ex) {

			}

			ArrayList<Note> notes = pianoView.playback.notesByTime.get(time);
			boolean hasActive = pianoView.hasActiveNote(notes);
			if (notes != null) {
				if (!hasActive) {
					for (int x = 0; x < notes.size(); x++) {
						Note n = notes.get(x);
						int keyIndex = n.getIndex();
						// Active notes sound at full volume 1.0 and their key is removed from the
						// active set; the rest sound at 0.7.
						if(n.isActive()) {
							// Key index k maps to note number 21 + k - 1, so key 1 gives 21 and
							// key 40 gives 60.
							pianoView.player.playNote(AppConfig.instrument,21
								+ keyIndex - 1, keyIndex, 1.0f);
							pianoView.removeActiveKey(keyIndex);
						} else {
							pianoView.player.playNote(AppConfig.instrument,21
									+ keyIndex - 1, keyIndex, 0.7f);
						}
					}

				} else {

					// An active note clears finished and fades every sounding note.
					pianoView.playback.finished = false;
					pianoView.player.fadeOutAll(1.0f);
				}
				
			}

	}
}
