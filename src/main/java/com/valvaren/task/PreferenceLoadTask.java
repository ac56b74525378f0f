package com.valvaren.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.valvaren.player.NotePlayer;
import com.valvaren.util.AppConfig;
import com.valvaren.util.AppUtils;

/**
 * Reads the saved settings into AppConfig and loads the instrument's samples off the UI thread.
 * The result reaches onLoadFinished on the UI thread.
 */
public class PreferenceLoadTask extends AsyncTask {
	Context           context;
	SharedPreferences prefs;

	public PreferenceLoadTask(Context context, SharedPreferences prefs) {
		this.context = context;
		this.prefs = prefs;
	}

	protected Boolean loadPreferences() {
		// Keys as OptionActivity and PerScreenSelectListener write them; AppConfig holds the
		// defaults.
		AppConfig.noteNaming = prefs.getBoolean("NOTE_NAMING", AppConfig.noteNaming);
		AppConfig.otherHand = prefs.getBoolean("OTHER_HAND", AppConfig.otherHand);
		AppConfig.vibrate = prefs.getBoolean("VIBRATE", AppConfig.vibrate);
		AppConfig.keysPerScreen = prefs.getInt("key_per_screen", AppConfig.keysPerScreen);

		NotePlayer player = NotePlayer.getInstance();
		player.init(context);
		player.loadFromAssets(AppConfig.instrument, AppUtils.getSoundPath(AppConfig.instrument));
		return true;
	}

	protected void onLoadFinished(Boolean result) {
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadPreferences();
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoadFinished((Boolean) result);
	}
}
