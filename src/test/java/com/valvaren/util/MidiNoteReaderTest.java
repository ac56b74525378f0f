package com.valvaren.util;

import static org.junit.Assert.assertEquals;

import com.a.a.a_2;
import com.valvaren.model.Note;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MidiNoteReader on small MIDI files written here, 480 ticks per quarter. At the default 120 bpm
 * 480 ticks are 500 ms, 48 ticks exactly 50 ms and 49 ticks 51 ms. Notes are described as
 * "name end-ms duration-ms" (plus " tied"), since after insertRests getStart() is the end time.
 */
public class MidiNoteReaderTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	// --- tick to millisecond conversion ---

	@Test public void ticksToMillisUsesFirstTempoEventOfAnyTrackAndTruncates() throws IOException {
		MidiNoteReader reader = new MidiNoteReader(midi(
				track(on(0, 60), off(480, 60)),
				track(tempo(0, 100), tempo(960, 60))));
		assertEquals(600, reader.ticksToMillis(480));
		assertEquals(1, reader.ticksToMillis(1)); // 1.25 ms
	}

	@Test public void ticksToMillisDefaultsTo120BpmWithoutTempoEvent() throws IOException {
		MidiNoteReader reader = new MidiNoteReader(midi(track(on(0, 60), off(480, 60))));
		assertEquals(500, reader.ticksToMillis(480));
		assertEquals(104, reader.ticksToMillis(100)); // 104.17 ms
		assertEquals(1250, reader.ticksToMillis(1200));
	}

	// --- note pairing in parseTrack ---

	@Test public void noteOffOrVelocityZeroClosesNoteAndStrayClosesAreIgnored() throws IOException {
		assertNotes(parse(track(on(0, 60), off(480, 60), on(480, 62), on(960, 62, 0),
				on(960, 65, 0), off(960, 64), off(1200, 65))),
				"c4 500 500", "d4 1000 500");
	}

	@Test public void secondNoteOnOfOpenPitchReplacesTheEarlierNote() throws IOException {
		// c4 opened at 0 is dropped; the c4 opened again at 240 is the one closed at 480.
		assertNotes(parse(track(on(0, 62), on(0, 60), off(240, 62), on(240, 60), off(480, 60))),
				"d4 250 250", "c4 500 250");
	}

	@Test public void notesStartingTogetherKeepTheirOrder() throws IOException {
		assertNotes(parse(track(on(0, 60), on(0, 64), on(0, 67), off(480, 60), off(480, 64),
				off(480, 67))),
				"c4 500 500", "e4 500 500 tied", "g4 500 500 tied");
	}

	// --- rests ---

	@Test public void restsBeforeLateFirstNoteAndInGapBetweenNotes() throws IOException {
		assertNotes(parse(track(on(240, 60), off(960, 60), on(1440, 62), off(1920, 62))),
				"rest 250 250", "c4 1000 750", "rest 1500 500", "d4 2000 500");
	}

	// --- joining within 50 ms ---

	@Test public void startsWithin50MsAreTiedAndGroupExtendsToNextStart() throws IOException {
		// e4 starts 48 ticks (50 ms) after c4: tied, given c4's start and duration. The group then
		// reaches to g4's start, so no rest comes before g4 and the tied overlap makes no rest.
		assertNotes(parse(track(on(0, 60), on(48, 64), off(480, 60), off(960, 64),
				on(1440, 67), off(1680, 67))),
				"c4 1500 1500", "e4 1500 1500 tied", "g4 1750 250");
	}

	@Test public void gapUpTo50MsIsClosedByLengtheningNote() throws IOException {
		// 48-tick (50 ms) gap after c4 is closed; 49-tick (51 ms) gap after d4 becomes a rest.
		assertNotes(parse(track(on(0, 60), off(480, 60), on(528, 62), off(960, 62),
				on(1009, 64), off(1440, 64))),
				"c4 550 550", "d4 1000 450", "rest 1051 51", "e4 1500 448");
	}

	@Test public void noteOverlappingLaterStartIsTrimmedAndNotesSortByStart() throws IOException {
		// e4 closes first, so it is listed before c4 until sorted; e4 starts 49 ticks (51 ms) in.
		assertNotes(parse(track(on(0, 60), on(49, 64), off(480, 64), off(960, 60))),
				"c4 51 51", "e4 500 448");
	}

	// --- tracks ---

	@Test public void findNoteTracksListsTracksWithNoteEventsAndParseTrackPastLastIsEmpty()
			throws IOException {
		a_2 file = midi(
				track(tempo(0, 100)),
				track(off(0, 60)),
				track(),
				track(on(0, 60), off(480, 60), on(480, 62), off(960, 62)));
		assertEquals(Arrays.asList(1, 3), MidiNoteReader.findNoteTracks(file));
		MidiNoteReader reader = new MidiNoteReader(file);
		assertNotes(reader.parseTrack(3), "c4 600 600", "d4 1200 600");
		assertEquals(Collections.emptyList(), reader.parseTrack(4));
	}

	// --- helpers ---

	private List<Note> parse(byte[] track) throws IOException {
		return new MidiNoteReader(midi(track)).parseTrack(0);
	}

	private static void assertNotes(List<Note> notes, String... expected) {
		List<String> actual = new ArrayList<String>();
		for (Note n : notes) {
			actual.add(n.getName() + " " + (long)n.getStart() + " " + (long)n.getDuration()
					+ (n.isTied() ? " tied" : ""));
		}
		assertEquals(Arrays.asList(expected), actual);
	}

	private a_2 midi(byte[]... tracks) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("MThd".getBytes("US-ASCII"));
		writeInts(out, 0, 0, 0, 6, 0, tracks.length > 1 ? 1 : 0, 0, tracks.length, 480 >> 8, 480 & 0xFF);
		for (byte[] t : tracks) {
			out.write("MTrk".getBytes("US-ASCII"));
			writeInts(out, t.length >>> 24, (t.length >> 16) & 0xFF, (t.length >> 8) & 0xFF, t.length & 0xFF);
			out.write(t);
		}
		File file = folder.newFile();
		Files.write(file.toPath(), out.toByteArray());
		return new a_2(file);
	}

	/** Events carry absolute ticks; they become variable-length delta times, then FF 2F 00. */
	private static byte[] track(int[]... events) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int last = 0;
		for (int[] e : events) {
			int delta = e[0] - last;
			last = e[0];
			byte[] vlq = new byte[4];
			int n = 0;
			vlq[n++] = (byte)(delta & 0x7F);
			while ((delta >>>= 7) > 0) vlq[n++] = (byte)(0x80 | (delta & 0x7F));
			while (n > 0) out.write(vlq[--n]);
			writeInts(out, Arrays.copyOfRange(e, 1, e.length));
		}
		writeInts(out, 0, 0xFF, 0x2F, 0);
		return out.toByteArray();
	}

	private static int[] on(int tick, int pitch, int... velocity) {
		return new int[] {tick, 0x90, pitch, velocity.length > 0 ? velocity[0] : 100};
	}

	private static int[] off(int tick, int pitch) { return new int[] {tick, 0x80, pitch, 64}; }

	private static int[] tempo(int tick, int bpm) {
		int us = 60000000 / bpm;
		return new int[] {tick, 0xFF, 0x51, 3, us >> 16, (us >> 8) & 0xFF, us & 0xFF};
	}

	private static void writeInts(ByteArrayOutputStream out, int... values) {
		for (int v : values) {
			out.write(v);
		}
	}
}
