// Stand-in for the shrunk MIDI library name the app calls: any other event (other channel
// messages, other meta events, sysex) of a small standard MIDI file reader, written here, not
// the library's code. Only its tick is kept.
package com.a.a.a;

public class b extends d {
	public b(long tick) {
		super(tick);
	}
}
