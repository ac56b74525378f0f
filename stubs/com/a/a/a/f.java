// Stand-in for the shrunk MIDI library name the app calls: the note-off event of a small standard
// MIDI file reader, written here, not the library's code.
package com.a.a.a;

public class f extends d {
	private final int note;

	public f(long tick, int note) {
		super(tick);
		this.note = note;
	}

	/** Note number. */
	public int e() {
		return note;
	}
}
