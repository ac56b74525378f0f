package com.valvaren.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per song name, in list order, so a clicked position indexes the same list.
 */
public class SongListAdapter extends ArrayAdapter<String> {

	public SongListAdapter(Context context, ArrayList<String> songNames) {
		super(context, android.R.layout.simple_list_item_1, songNames);
	}
}
