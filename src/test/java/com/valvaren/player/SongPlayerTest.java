package com.valvaren.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvaren.model.DescendingFloatComparator;
import com.valvaren.model.Note;
import com.valvaren.model.SongEntry;
import com.valvaren.model.TrackInfo;
import com.valvaren.util.AppConfig;
import com.valvaren.view.AppTestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

public class SongPlayerTest extends AppTestCase {

	/** A song data file: JSON whose ruby.data.base64 holds the note list. */
	private static void writeSong(File file, String notes) throws Exception {
		file.getParentFile().mkdirs();
		String data = Base64.getEncoder().encodeToString(notes.getBytes("UTF-8"));
		Files.write(file.toPath(), ("{\"ruby\":{\"data\":{\"base64\":\"" + data + "\"}}}").getBytes("UTF-8"));
	}

	private static TrackInfo songs(int source, boolean external, String... files) {
		ArrayList<SongEntry> entries = new ArrayList<SongEntry>();
		for (String file : files)
			entries.add(new SongEntry(1, "Title", "duo", file, false, 0, "", file, 0L, 0L, 0));
		TrackInfo list = new TrackInfo();
		list.setExternal(external);
		list.setSourceType(source);
		list.setSongs(entries);
		return list;
	}

	/** Saves the song as the other screens do, then lets MainActivity restore it on resume. */
	private void restore(TrackInfo list) {
		mainController.pause();
		PlaybackState state = PlaybackState.getInstance();
		state.setSongList(list);
		state.setIndex(0);
		state.setStartIndex(0);
		state.setActive(true);
		state.setDualTrack(AppConfig.dualTrack);
		mainController.resume();
		idle();
	}

	@Test
	public void songDataPlaysFromTheAssetsDownloadAndReplayFolders() throws Exception {
		startApp();
		SongPlayer player = SongPlayer.getInstance();
		player.songList = songs(1, true, "json/arpeggio.json");
		player.loadSong(main, 0);
		assertEquals(Arrays.asList(40), expectedKeys());

		// outside storage, two entries by one artist: in dual mode the second is the other hand
		AppConfig.dualTrack = true;
		writeSong(new File(StoragePaths.externalDownloadPath(), "right.json"), "[[\"e4\",300,false,false],[\"g4\",300,false,false]]");
		writeSong(new File(StoragePaths.externalDownloadPath(), "left.json"), "[[\"c3\",600,false,false]]");
		restore(songs(2, true, "right.json", "left.json"));
		assertEquals(Arrays.asList(44), expectedKeys());
		assertEquals("c3", player.secondaryNotes.get(0).getName());

		AppConfig.dualTrack = false;
		File replay = new File(StoragePaths.internalReplayPath(main.getPackageName()), "replay.json");
		try {
			writeSong(replay, "[[\"d4\",300,false,false]]");
			restore(songs(3, false, "replay.json"));
			assertEquals(Arrays.asList(42), expectedKeys());
		} finally {
			for (File f = replay; f != null; f = f.getParentFile())
				f.delete();
		}
	}

	@Test
	public void onsetsAreMappedAndPlayStartsAtTheFirstStepOfTheMainHand() {
		startApp();
		SongPlayer player = SongPlayer.getInstance();
		AppConfig.dualTrack = true;
		// a rest, then c4 with a tied e4 (one step), g4, and an accented c5 that is left out
		String right = "[[\"rest\",300,false,false],[\"c4\",300,false,false],[\"e4\",300,true,false],"
				+ "[\"g4\",600,false,false],[\"c5\",300,false,true]]";
		String left = "[[\"c3\",900,false,false],[\"g3\",300,false,false]]";
		player.loadSources(main, new ArrayList<String>(Arrays.asList(right, left)), 0);

		assertEquals(Arrays.asList(-0.0f, -300f, -600f, -900f), player.allTimes);
		// the onsets sort in time order, and equal onsets tie
		assertEquals(0, new DescendingFloatComparator().compare(-300f, -300f));
		assertEquals(-300f, player.timeLinks.get(0.0f), 0f);
		assertEquals(-600f, player.timeLinks.get(-300f), 0f);
		assertNull(player.timeLinks.get(-600f));
		// at g4 the main hand's previous step, c4 and e4, fades
		assertEquals(Arrays.asList(40, 44), player.indexLinks.get(-600f));
		assertEquals(Arrays.asList("c4", "e4"), names(player.notesByTime.get(-300f)));
		assertEquals(Arrays.asList("c3"), names(player.notesByTime.get(-0.0f)));
		// the first onset holds a rest and the other hand only: play starts at c4 and e4
		assertEquals(1, piano().getCurrentIndex());
		assertEquals(Arrays.asList(40, 44), expectedKeys());

		// a rest fades the step before it
		player.loadSources(main, new ArrayList<String>(Arrays.asList(
				"[[\"c4\",300,false,false],[\"rest\",300,false,false],[\"g4\",300,false,false]]")), 0);
		assertEquals(Arrays.asList(40), player.indexLinks.get(-300f));

		// both hands on the same steps: at d4 and g3 each hand's previous note fades
		player.loadSources(main, new ArrayList<String>(Arrays.asList("[[\"c4\",300,false,false],[\"d4\",300,false,false]]",
				"[[\"c3\",300,false,false],[\"g3\",300,false,false]]")), 0);
		assertEquals(Arrays.asList(40, 28), player.indexLinks.get(-300f));
	}

	private static List<String> names(List<Note> notes) {
		List<String> names = new ArrayList<String>();
		for (Note note : notes)
			names.add(note.getName());
		return names;
	}
}
