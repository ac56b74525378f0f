package com.valvaren.model;

import java.util.ArrayList;

/**
 * Holds a track's entries and flags. setNotes stores the list reference it is given, so anyone
 * sharing that list sees later changes.
 */
public class TrackInfo {
	int trackIndex;
	String name;
	ArrayList<SongEntry> notes;
	boolean enabled;
	int count;
	String label;

	public ArrayList<SongEntry> getNotes() {

		return notes;
	}

	public void setTrackIndex(int index) {
		trackIndex = index;

	}

	public void setName(String name) {
		this.name = name;

	}

	public void setNotes(ArrayList<SongEntry> notes) {

		this.notes = notes;

	}

	public void setEnabled(boolean b) {
		enabled = b;

	}

	public void setCount(int sz) {
		count = sz;

	}

	public void setLabel(String lbl) {
		label = lbl;

	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getCount() {
		return count;
	}

}
