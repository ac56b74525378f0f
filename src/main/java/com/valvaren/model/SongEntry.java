/*
 * Song metadata record, either filled all at once by the long constructor or left at default
 * values by the empty one. Two entries count as equal when key and fileName match ignoring case,
 * and every other field is ignored.
 */
package com.valvaren.model;

public class SongEntry {
	int trackId;
	String title;
	String artist;
	String fileName;
	boolean favorite;
	int length;
	String startNote;
	String key;
	long createdAt;
	long updatedAt;
	int rank;

	/**
	 * All fields stay null, zero or false, so equals called on such an entry returns false because
	 * key is null.
	 */
	public SongEntry() {

	}

	public SongEntry(int trackId, String title, String artist, String fileName, boolean favorite, int length, String startNote, String key, long createdAt, long updatedAt, int rank) {
		this.trackId = trackId;
		this.title = title;
		this.artist = artist;
		this.fileName = fileName;
		this.favorite = favorite;
		this.length = length;
		this.startNote = startNote;
		this.key = key;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.rank = rank;
	}

	public String getKey() {
		return key;
	}

	public void setStartNote(String startNote) {
		this.startNote = startNote;
	}

	public String getArtist() {
		return artist;
	}

	public String getFileName() {
		return fileName;
	}

	public String getStartNote() {
		return startNote;
	}

	/**
	 * Any failure, such as a null or non-SongEntry argument or a null key or fileName on this
	 * entry, is caught and printed, and the result is false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equals = false;

		try {
			SongEntry entry = (SongEntry) o;

			if (key.equalsIgnoreCase(entry.getKey()) && fileName.equalsIgnoreCase(entry.getFileName())) {
				equals = true;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return equals;
	}
}
