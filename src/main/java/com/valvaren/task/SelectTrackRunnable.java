/*
 * Posted on the UI thread after a successful load to resume SongPlayer at the shared start index.
 */
package com.valvaren.task;

import com.valvaren.player.PlaybackState;
import com.valvaren.player.SongPlayer;

class SelectTrackRunnable implements Runnable {
	final MidiLoadTask task;

	SelectTrackRunnable(MidiLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// startIndex is read when run executes, not when the runnable is posted.
		SongPlayer.getInstance().resumeAt(PlaybackState.getInstance().startIndex);
	}
}
