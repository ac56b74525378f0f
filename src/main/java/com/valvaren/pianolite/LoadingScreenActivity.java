package com.valvaren.pianolite;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valvaren.util.AppConfig;
import com.valvaren.util.ScreenDensity;

/**
 * Launcher. Sets the screen figures the keyboard is laid out by, then lets LoadingScreenTask read
 * the saved settings and prepare the sounds before it opens MainActivity.
 */
public class LoadingScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard runs in landscape: its width is the long side, and a keyboard as tall as
		// the short side means the screen is not in landscape yet.
		ScreenDensity screen = new ScreenDensity(this);
		AppConfig.screenWidth = screen.getLongSide();
		AppConfig.screenHeight = screen.getShortSide();
		AppConfig.maxKeyboardHeight = screen.getShortSide();
		AppConfig.density = getResources().getDisplayMetrics().density;
		new LoadingScreenTask(this, this, PreferenceManager.getDefaultSharedPreferences(this)).execute();
	}
}
