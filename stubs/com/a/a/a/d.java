// Stand-in for the shrunk MIDI library name the app calls: the base MIDI event of a small
// standard MIDI file reader, written here, not the library's code.
package com.a.a.a;

public abstract class d {
	private final long tick;

	protected d(long tick) {
		this.tick = tick;
	}

	/** Absolute tick (sum of delta times from the track start). */
	public long c() {
		return tick;
	}
}
