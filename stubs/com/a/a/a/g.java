// Stand-in for the shrunk MIDI library name the app calls: the note-on event of a small standard
// MIDI file reader, written here, not the library's code. Velocity 0 is kept as a note on.
package com.a.a.a;

public class g extends d {
	private final int note;
	private final int velocity;

	public g(long tick, int note, int velocity) {
		super(tick);
		this.note = note;
		this.velocity = velocity;
	}

	/** Note number. */
	public int e() {
		return note;
	}

	/** Velocity (0 means note off). */
	public int f() {
		return velocity;
	}
}
