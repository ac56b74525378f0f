/*
 * Loads a song's note data and builds the timing tables the piano view steps through. loadSong or
 * restoreState reads one JSON file, or two in dual-track mode with the second a same-artist
 * neighbour entry, and readSongData decodes each. loadSources then stops any sounds, clears every
 * table, parses the notes and calls startAt. startAt turns each track into negated onsets, fills
 * notesByTime, indexLinks and timeLinks, merges the onsets into allTimes and moves the view to the
 * first onset holding a primary-track note. PlaybackState is filled by loadSong and read by
 * restoreState and resumeAt so the same song can be rebuilt, and init must run before any loading.
 */
package com.valvaren.player;

import android.content.Context;

import com.valvaren.model.DescendingFloatComparator;
import com.valvaren.model.Note;
import com.valvaren.model.SongEntry;
import com.valvaren.model.TrackInfo;
import com.valvaren.task.MidiLoadTask;
import com.valvaren.util.AppConfig;
import com.valvaren.util.AppUtils;
import com.valvaren.util.Base64Decoder;
import com.valvaren.view.PerformPianoView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongPlayer {
    public float scrollOffset;
    private static SongPlayer instance;
    public boolean finished;
    /**
     * When true, restoreState puts the saved start index and start note back to the song's
     * beginning; startAt sets it to false.
     */
    public boolean restarting;
    /**
     * Must be set before any load, since startAt calls it without a null check.
     */
    public PerformPianoView pianoView;
    public TrackInfo songList;
    public ArrayList<Note> notes;
    public ArrayList<Note> secondaryNotes;
    /**
     * Unique onsets of both tracks after startAt sorts them; its positions are the indexes passed
     * to startAt and the view.
     */
    public ArrayList<Float> allTimes;
    /**
     * Per-note offsets of the primary track, appended by computeOffsets and read in the same order
     * by collectOnsets.
     */
    public ArrayList<Float> primaryTimes;
    public ArrayList<Float> secondaryTimes;
    /**
     * Onset → notes of either track that start there; rests and accent notes are never added.
     */
    public HashMap<Float, ArrayList<Note>> notesByTime;
    /**
     * Onset → key indexes of the same track's notes at the onset before it, built by fillIndexes.
     */
    public HashMap<Float, ArrayList<Integer>> indexLinks;
    /**
     * Primary-track chain: each onset that opened a notesByTime entry → the next such onset,
     * starting from key 0.0f.
     */
    public HashMap<Float, Float> timeLinks;
    /**
     * Entry being loaded; findAdjacentVariant compares against it, so it has to be set before that
     * call.
     */
    public SongEntry currentSong;
    private PlaybackState playState = PlaybackState.getInstance();

    public static SongPlayer getInstance() {
        if (instance == null)
            instance = new SongPlayer();
        return instance;
    }

    /**
     * Turns one track into onsets and fills the shared tables; the returned list holds the onsets
     * of rests and of notes that opened a new notesByTime entry, so an onset the other track
     * already opened is left out. Offsets are negated: 0, 50, 75 give onsets 0, -50, -75, so later
     * notes have smaller values.
     */
    private ArrayList<Float> collectOnsets(ArrayList<Note> noteList, ArrayList<Float> startTimes,
            boolean primary) {
        ArrayList<Float> onsets = new ArrayList<Float>();

        // Every onset of this track in order, rests and onsets shared with the other track
        // included; fillIndexes reads the one before the current.
        ArrayList<Float> trackOnsets = new ArrayList<Float>();
        if (noteList.size() == 0)
            return onsets;

        computeOffsets(noteList, startTimes);

        float prevTime = 0.0f;
        for (int i = 0; i < noteList.size(); i++) {
            float onset = -startTimes.get(i);
            Note note = noteList.get(i);
            // The flag marks the track: hasFlagged and fillIndexes read it back as "is primary".
            note.setActive(primary);

            // A rest gets an onset and index links but no notesByTime entry, so startAt never
            // stops on it.
            if (note.getName().equalsIgnoreCase("rest")) {
                if (!onsets.contains(onset))
                    onsets.add(onset);
                if (!trackOnsets.contains(onset))
                    trackOnsets.add(onset);
                fillIndexes(trackOnsets, onset, primary);
                continue;
            }

            try {
                // Accent notes are left out of every table; an exception from isAccent is ignored
                // and the note is kept.
                if (note.isAccent())
                    continue;
            } catch (Exception e) {
            }

            String noteName = note.getName();
            // One-based position in AppConfig.keyNames; a name not in the list gives 0.
            int keyIndex = AppConfig.keyNames.indexOf(noteName) + 1;
            note.setIndex(keyIndex);

            // The first note at an onset opens the list and, on the primary track, extends
            // timeLinks; later notes at the same onset, from either track, join that list.
            ArrayList<Note> existing = notesByTime.get(onset);
            if (existing == null) {
                onsets.add(onset);
                ArrayList<Note> newList = new ArrayList<Note>();
                newList.add(note);
                notesByTime.put(onset, newList);

                if (primary) {
                    timeLinks.put(prevTime, onset);
                    prevTime = onset;
                }
            } else {
                existing.add(note);
            }
            if (!trackOnsets.contains(onset))
                trackOnsets.add(onset);
            // Called once per note, so an onset holding three notes gets the previous onset's
            // indexes three times.
            fillIndexes(trackOnsets, onset, primary);
        }
        return onsets;
    }

    /**
     * Appends one offset per note without clearing the list, so it relies on reset having emptied
     * it. A note that is not tied takes roundFloat of the getStart of the note before it; a tied
     * note repeats the previous offset and copies that note's duration. Example: for notes A, B, C
     * with C tied, the offsets are 0, the rounded start of A, and that same value again.
     */
    private void computeOffsets(ArrayList<Note> noteList, ArrayList<Float> offsets) {
        offsets.add(0.0f);
        for (int i = 1; i < noteList.size(); i++) {
            Note prev = noteList.get(i - 1);
            Note cur = noteList.get(i);
            if (!cur.isTied()) {
                offsets.add(AppUtils.roundFloat(prev.getStart(), 0));
            } else {
                offsets.add(offsets.get(i - 1));
                cur.setDuration(prev.getDuration());
            }
        }
    }

    /**
     * True when any note was marked primary-track by collectOnsets; startAt uses it to pass over
     * onsets held only by the second track.
     */
    public static boolean hasFlagged(ArrayList<Note> noteArray) {
        boolean found = false;
        for (int i = 0; i < noteArray.size(); i++) {
            if (noteArray.get(i).isActive()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Reads the stream as UTF-8 JSON and returns the decoded ruby.data.base64 field. Any failure,
     * including a missing key, is printed and yields null. The stream is always closed.
     */
    public String readSongData(InputStream stream) {
        String data = null;
        try {
            Writer writer = new StringWriter();
            char[] buf = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            int n;
            while ((n = reader.read(buf)) != -1) {
                writer.write(buf, 0, n);
            }
            String jsonStr = writer.toString();
            JSONObject root = new JSONObject(jsonStr);
            JSONObject ruby = root.getJSONObject("ruby");
            JSONObject dataObj = ruby.getJSONObject("data");
            data = dataObj.getString("base64");
            // The decoded text is what parseNotes reads as a JSON array; a null from here makes
            // parseNotes throw, the track stays empty, and startAt then returns early.
            data = Base64Decoder.decode(data.trim());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return data;
    }

    /**
     * Builds the onset tables from notes, plus secondaryNotes in dual-track mode, and shows the
     * view at the first onset at or after startIndex that holds a primary-track note. Callers
     * clear the tables first, because collectOnsets only adds. If no such onset exists,
     * allTimes.get throws IndexOutOfBoundsException, which loadSources and resumeAt catch and
     * print.
     */
    public void startAt(int startIndex) {
        pianoView.setCurrentIndex(-1);
        restarting = false;
        finished = false;
        int idx = startIndex;
        // An empty primary track stops here, with the view index already set to -1.
        if (notes.size() == 0)
            return;

        allTimes.addAll(collectOnsets(notes, primaryTimes, true));
        if (AppConfig.dualTrack) {
            if (secondaryNotes.size() > 0)
                allTimes.addAll(collectOnsets(secondaryNotes, secondaryTimes, false));
        }

        // Onsets shared by both tracks collapse to one; Float equality is used, so values must
        // match exactly.
        HashSet<Float> uniqueTimes = new HashSet<Float>();
        uniqueTimes.addAll(allTimes);
        allTimes.clear();
        allTimes.addAll(uniqueTimes);
        Collections.sort(allTimes, new DescendingFloatComparator());

        // advance to the first onset that holds a note of the primary track
        for (;;)
        {
            // An onset with no notesByTime entry belongs only to rests.
            if (notesByTime.get(allTimes.get(idx)) == null) { idx++; continue; }
            if (!hasFlagged(notesByTime.get(allTimes.get(idx)))) { idx++; continue; }
            break;
        }

        pianoView.scrollToIndex(idx);
        pianoView.setCurrentIndex(idx);
    }

    /**
     * Must run before loadSong, loadSources or resumeAt, which use these collections without null
     * checks.
     */
    public void init(Context context) {
        notesByTime = new HashMap<Float, ArrayList<Note>>();
        indexLinks = new HashMap<Float, ArrayList<Integer>>();
        notes = new ArrayList<Note>();
        secondaryNotes = new ArrayList<Note>();
        timeLinks = new HashMap<Float, Float>();
        allTimes = new ArrayList<Float>(50);
        primaryTimes = new ArrayList<Float>(50);
        secondaryTimes = new ArrayList<Float>(50);
        currentSong = null;
    }

    /**
     * Loads entry index of songList and starts at the first onset. The source comes from
     * songList.getSourceType(): 1 for assets, 2 for the download directory and 3 for the replay
     * directory. songList.isExternal() selects external over internal storage, and any other
     * source value does nothing. PlaybackState is filled first so restoreState can reload the
     * same song.
     */
    public void loadSong(Context context, int index) {
        if (songList == null)
            return;

        int sourceType;
        boolean isExternal;
        String fileName;

        sourceType = songList.getSourceType();
        isExternal = songList.isExternal();
        currentSong = songList.getSongs().get(index);

        // The saved state is marked active before any file is read, so after a failed load
        // restoreState still tries this song again.
        playState.setSongList(songList);
        playState.setIndex(index);
        playState.setActive(true);
        playState.setStartIndex(0);
        playState.setStartNote(currentSong.getStartNote());
        playState.setDualTrack(AppConfig.dualTrack);

        SongEntry secondSong;
        fileName = currentSong.getFileName();
        ArrayList<String> dataBlocks = new ArrayList<String>();

        switch (sourceType) {
            case 1:
                try {
                    // Only IOException is caught here; readSongData and loadSources catch their
                    // own errors.
                    InputStream stream = context.getAssets().open(fileName);
                    dataBlocks.add(readSongData(stream));
                    if (AppConfig.dualTrack) {
                        // In dual-track mode the second file is a neighbouring entry from
                        // findAdjacentVariant; when none is found the primary track loads alone.
                        secondSong = findAdjacentVariant(index);
                        if (secondSong != null) {
                            String path = secondSong.getFileName();
                            dataBlocks.add(readSongData(context.getAssets().open(path)));
                        }
                    }
                    loadSources(context, dataBlocks, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                if (isExternal) {
                    try {
                        String path = StoragePaths.externalDownloadPath() + fileName;
                        InputStream stream = new FileInputStream(path);
                        dataBlocks.add(readSongData(stream));
                        if (AppConfig.dualTrack) {
                            secondSong = findAdjacentVariant(index);
                            if (secondSong != null) {
                                String path2 = StoragePaths.externalDownloadPath()
                                        + secondSong.getFileName();
                                // If the second file cannot be opened, the exception skips
                                // loadSources, so neither track is loaded; the other branches
                                // behave the same way.
                                dataBlocks.add(readSongData(new FileInputStream(path2)));
                            }
                        }
                        loadSources(context, dataBlocks, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String path = StoragePaths.internalDownloadPath(context.getPackageName())
                                + fileName;
                        InputStream stream = new FileInputStream(path);
                        dataBlocks.add(readSongData(stream));
                        if (AppConfig.dualTrack) {
                            secondSong = findAdjacentVariant(index);
                            if (secondSong != null) {
                                String path2 = StoragePaths
                                        .internalDownloadPath(context.getPackageName())
                                        + secondSong.getFileName();
                                dataBlocks.add(readSongData(new FileInputStream(path2)));
                            }
                        }
                        loadSources(context, dataBlocks, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 3:
                if (isExternal) {
                    try {
                        String path = StoragePaths.externalReplayPath() + fileName;
                        InputStream stream = new FileInputStream(path);
                        dataBlocks.add(readSongData(stream));
                        if (AppConfig.dualTrack) {
                            secondSong = findAdjacentVariant(index);
                            if (secondSong != null) {
                                String path2 = StoragePaths.externalReplayPath()
                                        + secondSong.getFileName();
                                dataBlocks.add(readSongData(new FileInputStream(path2)));
                            }
                        }
                        loadSources(context, dataBlocks, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String path = StoragePaths.internalReplayPath(context.getPackageName())
                                + fileName;
                        InputStream stream = new FileInputStream(path);
                        dataBlocks.add(readSongData(stream));
                        if (AppConfig.dualTrack) {
                            secondSong = findAdjacentVariant(index);
                            if (secondSong != null) {
                                String path2 = StoragePaths
                                        .internalReplayPath(context.getPackageName())
                                        + secondSong.getFileName();
                                dataBlocks.add(readSongData(new FileInputStream(path2)));
                            }
                        }
                        loadSources(context, dataBlocks, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds everything from decoded data blocks: block 0 is the primary track and block 1, used
     * only in dual-track mode, the second. NotePlayer's sounds are stopped and reset empties every
     * table before parsing, since collectOnsets and computeOffsets only append. startIdx is the
     * allTimes position where startAt begins its search.
     */
    public void loadSources(Context context, ArrayList<String> dataBlocks, int startIdx) {
        if (dataBlocks == null || dataBlocks.size() == 0)
            return;
        try {
            NotePlayer.getInstance().stopAll();
            reset();
            parseNotes(notes, dataBlocks.get(0));
            if (AppConfig.dualTrack) {
                if (dataBlocks.size() > 1)
                    parseNotes(secondaryNotes, dataBlocks.get(1));
            }
            startAt(startIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to indexLinks for currentTime the key indexes of this track's notes at the
     * second-to-last entry of times, the onset just before currentTime. Example: times [0, -50]
     * with currentTime -50 gives the indexes of the matching notes at 0. With fewer than two
     * entries, a new onset gets an empty list.
     */
    public void fillIndexes(ArrayList<Float> times, float currentTime, boolean primary) {
        ArrayList<Integer> idxList = indexLinks.get(currentTime);
        if (idxList == null) {
            ArrayList<Integer> newList = new ArrayList<Integer>();
            if (times.size() - 2 >= 0) {
                float prevTime = times.get(times.size() - 2);
                ArrayList<Note> prevNotes = notesByTime.get(prevTime);
                if (prevNotes != null) {
                    for (int i = 0; i < prevNotes.size(); i++) {
                        // The isActive check keeps only notes of the same track, since notesByTime
                        // mixes both.
                        if (prevNotes.get(i).isActive() == primary)
                            newList.add(prevNotes.get(i).getIndex());
                    }
                }
            }
            indexLinks.put(currentTime, newList);
        } else {
            if (times.size() - 2 >= 0) {
                float prevTime = times.get(times.size() - 2);
                ArrayList<Note> prevNotes = notesByTime.get(prevTime);
                if (prevNotes != null) {
                    for (int i = 0; i < prevNotes.size(); i++) {
                        if (prevNotes.get(i).isActive() == primary)
                            idxList.add(prevNotes.get(i).getIndex());
                    }
                }
            }
        }
    }

    /**
     * Parses data as a JSON array whose items are [name, length, tied, accent], lower-casing the
     * names. A failure keeps the notes parsed before it.
     */
    public void parseNotes(ArrayList<Note> noteList, String data) {
        noteList.clear();
        try {
            JSONArray jsonArr = new JSONArray(data);
            int arrLen = jsonArr.length();
            float baseTime = 0.0f;
            for (int i = 0; i < arrLen; i++) {
                JSONArray item = jsonArr.getJSONArray(i);
                String name = item.getString(0).toLowerCase();
                float duration;
                // Both branches scale the same way, length × 100 / (speed + 40); with speed 60 a
                // length of 50 gives 50.
                if (name.equalsIgnoreCase("rest"))
                    duration = (float) (item.getDouble(1) * 100.0 / (AppConfig.speed + 40));
                else
                    duration = (float) (item.getDouble(1) * 100.0 / (AppConfig.speed + 40));
                boolean tied = item.getBoolean(2);
                boolean accent = item.getBoolean(3);
                // A tied note does not advance the running total, so it gets the same value as the
                // note before. Example, speed 60: lengths 50, 25, 25 with the last tied give
                // totals 50, 75, 75.
                if (!tied)
                    baseTime += duration;
                // The running total passed in includes this note's own duration.
                noteList.add(new Note(name, baseTime, duration, tied, accent));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every table in place rather than replacing it.
     */
    public void reset() {
        notes.clear();
        secondaryNotes.clear();
        allTimes.clear();
        primaryTimes.clear();
        secondaryTimes.clear();
        notesByTime.clear();
        indexLinks.clear();
        timeLinks.clear();
    }

    /**
     * Rebuilds the tables from the note lists saved in PlaybackState and starts searching at
     * index. clone is a shallow copy, so the Note objects are shared with PlaybackState, and
     * collectOnsets changes their flags, indexes and durations there too. A null saved primary
     * list throws and is printed; a null secondary list leaves secondaryNotes empty.
     */
    public void resumeAt(int index) {
        try {
            NotePlayer.getInstance().stopAll();
            reset();
            notes = (ArrayList<Note>) playState.notes.clone();
            if (playState.secondaryNotes != null)
                secondaryNotes = (ArrayList<Note>) playState.secondaryNotes.clone();
            startAt(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the song saved by loadSong while PlaybackState is active, reading from the same
     * source types but starting at the saved start index. The saved dual-track flag is copied into
     * AppConfig first, so both the variant lookup and loadSources follow the saved mode.
     */
    public void restoreState(Context context) {
        if (!playState.isActive())
            return;

        int sourceType;
        boolean isExternal;
        AppConfig.dualTrack = playState.dualTrack;

        int songIdx = playState.getIndex();
        songList = playState.getSongList();
        currentSong = songList.getSongs().get(songIdx);

        // A restart puts the start index back to 0 and the start note back to the song's own
        // before loading.
        if (restarting) {
            PlaybackState.getInstance().setStartIndex(0);
            PlaybackState.getInstance().setStartNote(currentSong.getStartNote());
        }

        SongEntry secondSong;
        String fileName = currentSong.getFileName();
        isExternal = songList.isExternal();
        sourceType = songList.getSourceType();
        ArrayList<String> dataBlocks = new ArrayList<String>();

        switch (sourceType) {
            case 1:
                try {
                    InputStream stream = context.getAssets().open(fileName);
                    dataBlocks.add(readSongData(stream));
                    if (AppConfig.dualTrack) {
                        secondSong = findAdjacentVariant(songIdx);
                        if (secondSong != null) {
                            String path = secondSong.getFileName();
                            dataBlocks.add(readSongData(context.getAssets().open(path)));
                        }
                    }
                    loadSources(context, dataBlocks, playState.startIndex);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                if (isExternal) {
                    try {
                        String path = StoragePaths.externalDownloadPath() + fileName;
                        InputStream stream = new FileInputStream(path);
                        dataBlocks.add(readSongData(stream));
                        if (AppConfig.dualTrack) {
                            secondSong = findAdjacentVariant(songIdx);
                            if (secondSong != null) {
                                String path2 = StoragePaths.externalDownloadPath()
                                        + secondSong.getFileName();
                                dataBlocks.add(readSongData(new FileInputStream(path2)));
                            }
                        }
                        loadSources(context, dataBlocks, playState.startIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String path = StoragePaths.internalDownloadPath(context.getPackageName())
                                + fileName;
                        InputStream stream = new FileInputStream(path);
                        dataBlocks.add(readSongData(stream));
                        if (AppConfig.dualTrack) {
                            secondSong = findAdjacentVariant(songIdx);
                            if (secondSong != null) {
                                String path2 = StoragePaths
                                        .internalDownloadPath(context.getPackageName())
                                        + secondSong.getFileName();
                                dataBlocks.add(readSongData(new FileInputStream(path2)));
                            }
                        }
                        loadSources(context, dataBlocks, playState.startIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 3:
                if (isExternal) {
                    try {
                        String path = StoragePaths.externalReplayPath() + fileName;
                        InputStream stream = new FileInputStream(path);
                        dataBlocks.add(readSongData(stream));
                        if (AppConfig.dualTrack) {
                            secondSong = findAdjacentVariant(songIdx);
                            if (secondSong != null) {
                                String path2 = StoragePaths.externalReplayPath()
                                        + secondSong.getFileName();
                                dataBlocks.add(readSongData(new FileInputStream(path2)));
                            }
                        }
                        loadSources(context, dataBlocks, playState.startIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String path = StoragePaths.internalReplayPath(context.getPackageName())
                                + fileName;
                        InputStream stream = new FileInputStream(path);
                        dataBlocks.add(readSongData(stream));
                        if (AppConfig.dualTrack) {
                            secondSong = findAdjacentVariant(songIdx);
                            if (secondSong != null) {
                                String path2 = StoragePaths
                                        .internalReplayPath(context.getPackageName())
                                        + secondSong.getFileName();
                                dataBlocks.add(readSongData(new FileInputStream(path2)));
                            }
                        }
                        loadSources(context, dataBlocks, playState.startIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // A MIDI file is loaded by MidiLoadTask instead of through loadSources.
            case AppConfig.midiSourceType:
                new MidiLoadTask(context, fileName).execute(new Void[0]);
                break;
        }
    }

    /**
     * Returns the entry just after index, then the one just before, whose getArtist matches
     * currentSong's ignoring case and which is not equal to currentSong, or null. Indexes are
     * clamped to the list, so at either end the clamped check lands on the entry itself and is
     * passed over. Example: index 2 of 3 entries checks 2, then 1. currentSong must be set first.
     */
    public SongEntry findAdjacentVariant(int index) {
        int nextIdx = index + 1 > songList.getSongs().size() - 1 ? songList.getSongs().size() - 1
                : index + 1;
        SongEntry candidate = songList.getSongs().get(nextIdx);
        if (candidate.getArtist().equalsIgnoreCase(currentSong.getArtist()) && !candidate.equals(currentSong))
            return candidate;
        int prevIdx = index - 1 < 0 ? 0 : index - 1;
        candidate = songList.getSongs().get(prevIdx);
        if (candidate.getArtist().equalsIgnoreCase(currentSong.getArtist()) && !candidate.equals(currentSong))
            return candidate;
        return null;
    }
}
