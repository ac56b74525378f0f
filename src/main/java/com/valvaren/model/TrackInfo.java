package com.valvaren.model;

import java.util.ArrayList;

/**
 * Holds a track's entries and flags. setSongs stores the list reference it is given, so anyone
 * sharing that list sees later changes.
 */
public class TrackInfo {
	int trackIndex;
	String name;
	ArrayList<SongEntry> songs;
	boolean external;
	int sourceType;
	String label;

	public ArrayList<SongEntry> getSongs() {

		return songs;
	}

	public void setTrackIndex(int index) {
		trackIndex = index;

	}

	public void setName(String name) {
		this.name = name;

	}

	public void setSongs(ArrayList<SongEntry> songs) {

		this.songs = songs;

	}

	public void setExternal(boolean external) {
		this.external = external;

	}

	public void setSourceType(int type) {
		sourceType = type;

	}

	public void setLabel(String lbl) {
		label = lbl;

	}

	public boolean isExternal() {
		return external;
	}

	public int getSourceType() {
		return sourceType;
	}

}
