/*
 * Handles a spinner selection by turning the chosen entry into a keys-per-screen count, storing it
 * in AppConfig and saving it to the default shared preferences.
 */
package com.valvaren.pianolite;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.valvaren.util.AppConfig;

class PerScreenSelectListener implements AdapterView.OnItemSelectedListener {
	
	final OptionActivity activity;
	
	PerScreenSelectListener(OptionActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// the first spinner entry stands for 8 keys
		AppConfig.keysPerScreen = position+8;
		// commit() writes before returning, so the saved count matches AppConfig right after this
		// call.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("key_per_screen", AppConfig.keysPerScreen).commit();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

}
