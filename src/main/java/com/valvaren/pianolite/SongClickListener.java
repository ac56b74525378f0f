/*
 * Handles a tap on a song row by loading that song. It then returns groupId 0 and the row position
 * as childId in a RESULT_OK intent and closes the activity.
 */
package com.valvaren.pianolite;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.FileNotFoundException;
import java.io.IOException;

class SongClickListener implements AdapterView.OnItemClickListener {
	final SelectSongActivity activity;
	SongClickListener(SelectSongActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		try {
			// Position indexes songNames directly, so the list rows must follow songNames order.
			activity.loadSong(activity.songNames.get(position));
			
			Intent data = new Intent();
			data.putExtra("groupId", 0);
			data.putExtra("childId", position);
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
