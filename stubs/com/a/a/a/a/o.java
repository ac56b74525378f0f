// Stand-in for the shrunk MIDI library name the app calls: the tempo meta event (FF 51 03) of a
// small standard MIDI file reader, written here, not the library's code.
package com.a.a.a.a;

import com.a.a.a.d;

public class o extends d {
	private final int microsPerQuarter;

	public o(long tick, int microsPerQuarter) {
		super(tick);
		this.microsPerQuarter = microsPerQuarter;
	}

	/** Beats per minute = 60000000 / microseconds per quarter note. */
	public float a() {
		return 60000000f / microsPerQuarter;
	}
}
