/*
 * A fragment base that fetches the default shared preferences and an editor for them in onCreate.
 * Subclasses can use prefs and prefsEditor only after super.onCreate has run.
 */
package com.valvaren.pianolite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

public class GeneralActivity extends Fragment{

	private static final String TAG = GeneralActivity.class.getSimpleName();
	protected SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This runs first so the fragment is attached and getActivity() below has an activity to
		// return.
		super.onCreate(savedInstanceState);
		// Initialise preferences
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		this.prefsEditor = prefs.edit();
	}
}
