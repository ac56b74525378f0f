/*
 * Holds one shared record of the song being played so SongPlayer can rebuild it. loadSong stores
 * the song list, entry index, start note, start index and dual-track flag, and restoreState reads
 * them back only while active is set. resumeAt copies the notes and secondaryNotes lists from
 * here. getInstance takes no lock.
 */
package com.valvaren.player;

import com.valvaren.model.Note;
import com.valvaren.model.TrackInfo;

import java.util.ArrayList;

public class PlaybackState {
    private static PlaybackState instance;
    public boolean active = false;
    public int currentIndex;
    public String startNote;
    public TrackInfo songList;
    public ArrayList<Note> notes;
    public ArrayList<Note> secondaryNotes;
    /**
     * Set to -1 by clear.
     */
    public int secondaryTrack;
    /**
     * Position in the sorted onset list that restoreState hands to loadSources; loadSong sets 0,
     * and a restart puts it back to 0.
     */
    public int startIndex;
    public boolean dualTrack;
    public int primaryTrack;

    public static PlaybackState getInstance() {
        if (instance == null)
            instance = new PlaybackState();
        return instance;
    }

    public void setIndex(int i) {
        currentIndex = i;
    }

    public void setSongList(TrackInfo songList) {
        this.songList = songList;
    }

    public void setStartNote(String startNote) {
        this.startNote = startNote;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Leaves index, start note, start index and dual-track flag as they were; restoreState ignores
     * them while active is false. No second-hand track stays chosen.
     */
    public void clear() {
        songList = null;
        notes = null;
        secondaryNotes = null;
        secondaryTrack = -1;
        active = false;
    }

    public void setDualTrack(boolean dualTrack) {
        this.dualTrack = dualTrack;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getIndex() {
        return currentIndex;
    }

    public void setPrimaryTrack(int track) {
        primaryTrack = track;
    }

    public TrackInfo getSongList() {
        return songList;
    }

    public void setSecondaryTrack(int secondaryTrack) {
        this.secondaryTrack = secondaryTrack;
    }

    public boolean isActive() {
        return active;
    }
}
