// Stand-in for the shrunk MIDI library name the app calls: a small standard MIDI file reader
// (format 0 and 1), written here, not the library's code. This class is the whole file.
package com.a.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class a_2 {
	private final int division;
	private final ArrayList<b_2> tracks = new ArrayList<b_2>();

	public a_2(File file) throws IOException {
		byte[] data;
		try (FileInputStream in = new FileInputStream(file)) {
			data = in.readAllBytes();
		}
		if (data.length < 14 || !chunkType(data, 0).equals("MThd")) {
			throw new IOException("Not a standard MIDI file: no MThd header");
		}
		long headerLength = u32(data, 4);
		if (headerLength < 6 || headerLength > data.length - 8) {
			throw new IOException("Bad MThd length: " + headerLength);
		}
		division = ((data[12] & 0xFF) << 8) | (data[13] & 0xFF);

		int pos = 8 + (int)headerLength;
		while (pos < data.length) {
			if (data.length - pos < 8) {
				throw new IOException("Truncated chunk header at " + pos);
			}
			String type = chunkType(data, pos);
			long length = u32(data, pos + 4);
			pos += 8;
			if (length > data.length - pos) {
				throw new IOException("Chunk " + type + " length " + length + " runs past end of file");
			}
			if (type.equals("MTrk")) {
				tracks.add(new b_2(data, pos, pos + (int)length));
			}
			pos += (int)length;
		}
	}

	/** Ticks per quarter note (the header's division, as read). */
	public int a() {
		return division;
	}

	/** The MTrk chunks in file order. */
	public ArrayList<b_2> b() {
		return tracks;
	}

	private static String chunkType(byte[] data, int pos) {
		char[] c = new char[4];
		for (int i = 0; i < 4; i++) {
			c[i] = (char)(data[pos + i] & 0xFF);
		}
		return new String(c);
	}

	private static long u32(byte[] data, int pos) {
		return ((long)(data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
				| ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
	}
}
