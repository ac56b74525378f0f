/*
 * Lowers one SoundPool stream's volume by 0.1 per step on its own thread, pausing
 * AppConfig.fadeStepDelay between steps, and then stops the stream.
 */
package com.valvaren.util;

import android.media.SoundPool;

public class FadeOutRunnable implements Runnable {
	SoundPool soundPool;
	int       streamId;
	float     volume;

	public FadeOutRunnable(int streamId, SoundPool soundPool, float volume) {
		this.streamId = streamId;
		this.soundPool = soundPool;
		this.volume = volume;
		// Constructing the object starts the fade at once, so no separate start call is needed.
		new Thread(this).start();

	}
	@Override
	public void run() {

		// The loop exits only once volume is at or below zero, so the last setVolume call receives
		// that value; starting from 1.0 this takes about ten steps.
		while (volume > 0) {
			volume -= 0.1;
			soundPool.setVolume(streamId, volume, volume);
			try {
				Thread.sleep(AppConfig.fadeStepDelay);
			} catch (InterruptedException utErr) {
				utErr.printStackTrace();
			}
		}
		soundPool.stop(streamId);

	}
}
