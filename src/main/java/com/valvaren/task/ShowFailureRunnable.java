/*
 * Posted on the UI thread when a load fails, and shows the failure string as a toast.
 */
package com.valvaren.task;

import android.widget.Toast;

import com.hd.pianolite.R;

class ShowFailureRunnable implements Runnable {
	final MidiLoadTask task;

	ShowFailureRunnable(MidiLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Uses the context held by the task that posted it.
		Toast.makeText(task.context, R.string.failure, 500).show();
	}
}
