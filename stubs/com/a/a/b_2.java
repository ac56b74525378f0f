// Stand-in for the shrunk MIDI library name the app calls: one track of a small standard MIDI
// file reader, written here, not the library's code. Parses the events of one MTrk chunk.
package com.a.a;

import com.a.a.a.b;
import com.a.a.a.d;
import com.a.a.a.f;
import com.a.a.a.g;
import com.a.a.a.a.o;
import java.io.IOException;
import java.util.ArrayList;

public class b_2 {
	private final ArrayList<d> events = new ArrayList<d>();

	b_2(byte[] data, int start, int end) throws IOException {
		Reader in = new Reader(data, start, end);
		long tick = 0;
		int running = 0;
		while (in.pos < end) {
			tick += in.readVarLen();
			int status = in.peek();
			if (status < 0x80) {
				if (running == 0) {
					throw new IOException("Data byte with no running status at " + in.pos);
				}
				status = running;
			} else {
				in.pos++;
			}

			if (status < 0xF0) {
				running = status;
				int type = status & 0xF0;
				int data1 = in.readData();
				int data2 = (type == 0xC0 || type == 0xD0) ? 0 : in.readData();
				if (type == 0x90) {
					events.add(new g(tick, data1, data2));
				} else if (type == 0x80) {
					events.add(new f(tick, data1));
				} else {
					events.add(new b(tick));
				}
			} else if (status == 0xFF) {
				int metaType = in.readByte();
				int length = in.readLength();
				if (metaType == 0x51 && length == 3) {
					int mpqn = (in.readByte() << 16) | (in.readByte() << 8) | in.readByte();
					events.add(new o(tick, mpqn));
				} else {
					in.pos += length;
					events.add(new b(tick));
				}
				if (metaType == 0x2F) {
					break;
				}
			} else if (status == 0xF0 || status == 0xF7) {
				int length = in.readLength();
				in.pos += length;
				events.add(new b(tick));
			} else {
				throw new IOException("Unexpected status byte 0x" + Integer.toHexString(status) + " in track");
			}
		}
	}

	/** The events of this track in tick order. */
	public ArrayList<d> a() {
		return events;
	}

	/** A cursor over one track chunk's bytes; dropped once the track is parsed. */
	private static class Reader {
		private final byte[] data;
		private final int end;
		int pos;

		Reader(byte[] data, int pos, int end) {
			this.data = data;
			this.pos = pos;
			this.end = end;
		}

		int peek() throws IOException {
			if (pos >= end) {
				throw new IOException("Truncated track");
			}
			return data[pos] & 0xFF;
		}

		int readByte() throws IOException {
			int v = peek();
			pos++;
			return v;
		}

		int readData() throws IOException {
			int v = readByte();
			if (v >= 0x80) {
				throw new IOException("Expected a data byte at " + (pos - 1));
			}
			return v;
		}

		int readVarLen() throws IOException {
			int value = 0;
			for (int i = 0; i < 4; i++) {
				int v = readByte();
				value = (value << 7) | (v & 0x7F);
				if (v < 0x80) {
					return value;
				}
			}
			throw new IOException("Variable-length quantity longer than 4 bytes");
		}

		int readLength() throws IOException {
			int length = readVarLen();
			if (length > end - pos) {
				throw new IOException("Event length " + length + " runs past end of track");
			}
			return length;
		}
	}
}
