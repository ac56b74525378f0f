/*
 * Turns one track of an a_2 object into a list of Note objects timed in milliseconds. The
 * constructor reads bpm and ticksPerQuarter once. parseTrack pairs opening and closing events per
 * pitch into notes timed in ticks and sorts them by start; joinNotes then stretches and groups
 * them in place, and insertRests converts every value to milliseconds and adds rest entries in the
 * gaps. findNoteTracks is a static helper that lists the indexes of tracks holding such events.
 */
package com.valvaren.util;

import com.a.a.a.a.o;
import com.a.a.a_2;
import com.a.a.b_2;
import com.valvaren.model.Note;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MidiNoteReader {
	private float bpm;
	private int   ticksPerQuarter;

	private a_2 midiFile;

 public MidiNoteReader(a_2 midiFile) {
		this.midiFile       = midiFile;
		// Both values are fixed for the reader's lifetime, and every ticksToMillis call depends on
		// them.
		bpm             = findTempo();
		ticksPerQuarter = findResolution();
	}

 /**
  * Changes durations and starts in place and returns the same list; joined only tracks the current
  * group. A silence of at most 50 ms before the next onset is closed by extending the note. When
  * the next onset is more than 50 ms away, an overlap is cut at that onset and every note in the
  * group is stretched to it. Otherwise the next note is moved to the current start, marked tied,
  * given the current duration and added to the group. Example at bpm 120 and 480 ticks per
  * quarter: notes at ticks 0 and 20 form a group, and a note at tick 960 stretches both to 960
  * ticks.
  */
 private ArrayList<Note> joinNotes(ArrayList<Note> sequence) {
	ArrayList<Note> joined = new ArrayList<Note>();

	for (int i = 0; i < sequence.size(); i++) {
		Note current =  sequence.get(i);
		Note next    = (i+1 == sequence.size())? null : sequence.get(i + 1);

		// Casting to long drops any fraction of the tick values.
		long  start  = (long)current.getStart();
		long  dur    = (long)current.getDuration();
		
		if(next!=null && !next.isTied()){
			long nextStart = (long)next.getStart(); 
			
			if((ticksToMillis((nextStart - start) - dur)) <= 50 && (nextStart - start) - dur > 0){
				current.setDuration(nextStart - start);
			}
			if(ticksToMillis((nextStart - start)) > 50){
				if(dur + start>  nextStart){
					current.setDuration(nextStart - start);
				}
				for(int k = 0; k < joined.size(); k++){
					Note temp = joined.get(k);
					temp.setDuration(next.getStart() - temp.getStart());
				}
				joined.clear();
			} else{
				next.setStart(start);
				next.setTied(true);
				next.setDuration(current.getDuration());
				if(!joined.contains(current)){
					joined.add(current);
				}
				joined.add(next);
			}
		}
	}
	return sequence;
}

	/**
	 * Scans tracks in order and returns a() of the first event whose class is exactly o;
	 * subclasses are not matched, and 120 is used when no such event exists.
	 */
	private float findTempo() {
	float             tempo  = 120.0f;
	ArrayList<b_2> tracks = midiFile.b();

	for (int i = 0; i < tracks.size(); i++) {
		b_2 track = tracks.get(i);

		for (com.a.a.a.d event : track.a()) {
			if (event.getClass().equals(o.class)) {
				o tempoEvent = (o)event;
				tempo = tempoEvent.a();

				return tempo;
			}
		}
	}
	return tempo;
	}
	
	/**
	 * Each track index appears once, in ascending order, when any of its events has class exactly
	 * g or f; the break stops scanning a track after its first match.
	 */
	public static ArrayList<Integer> findNoteTracks(a_2 midi)
	{
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		ArrayList<b_2>  tracks   = midi.b();
		
		for (int i = 0; i < tracks.size(); i++) {
			b_2 track = tracks.get(i);

			for (com.a.a.a.d event : track.a()) {
				if (event.getClass().equals(com.a.a.a.g.class) 
						|| event.getClass().equals(com.a.a.a.f.class)) {
					indexes.add(Integer.valueOf(i));
					break;
				}
			}
		}
		return indexes;
	}

	private int findResolution() {
		return midiFile.a();
	}

 private ArrayList<Note> insertRests(ArrayList<Note> sequence) {
	ArrayList<Note> sequenceWithRests = new ArrayList<Note>();

	for (int i = 0; i < sequence.size(); i++) {
		Note      current = sequence.get(i);

		if (i > 0) {
			Note previous = sequence.get(i-1);
			// delta is the silence between the previous note's end and this note's start;
			// overlapping or grouped notes give zero or less, so no rest is added.
			float delta    = (current.getStart() - previous.getStart()) - previous.getDuration();
			
			
			if (delta > 0) {
				// Each entry's start holds the millisecond time at which the entry ends. For
				// example, at bpm 120 and 480 ticks per quarter, a rest from tick 480 to tick 960
				// gets start 1000 and duration 500.
				Note rest = new Note("rest", ticksToMillis(previous.getStart() + previous.getDuration() + delta), ticksToMillis(delta), false, false);
				
				sequenceWithRests.add(rest);
			}
		} else if (current.getStart() != 0) {
			// A first note after tick 0 gets a leading rest whose start and duration both equal
			// that offset.
			Note rest = new Note("rest", ticksToMillis(current.getStart()), ticksToMillis(current.getStart()), false, false);
			sequenceWithRests.add(rest);
		}
		
		Note newNote = new Note(current.getName(), ticksToMillis(current.getStart()+current.getDuration()),
				ticksToMillis(current.getDuration()), current.isTied(), current.isAccent());
		sequenceWithRests.add(newNote);
	}
	return sequenceWithRests;
}

	public long ticksToMillis(float ticks) {
	double millis;
		
		// Example: 480 ticks at bpm 120 and 480 ticks per quarter give 60000000 × 480 / (120 × 480
		// × 1000) = 500 ms. The cast truncates, so 30 ticks give 31 ms, not 31.25.
		millis = ((60000000.0 * ticks)) / (bpm * ticksPerQuarter*1000);
		return (long)millis;
	}

 public ArrayList<Note> parseTrack(int trackNum) {
	ArrayList<Note>                      notes      = new ArrayList<Note>();

	// An index past the last track returns an empty list; a negative index reaches get and throws.
	if(trackNum > midiFile.b().size() - 1){
		return notes;
	}
	// Holds open notes keyed by pitch. A second opening on a pitch that is still open replaces the
	// first note, which is dropped, and notes that are never closed are left out of the result.
	HashMap<Integer, Note>               trackNotes = new HashMap<Integer, Note>();
	b_2                 track      = midiFile.b().get(trackNum);

	for (com.a.a.a.d event : track.a()) {
		if (event.getClass().equals(com.a.a.a.g.class)) {
			com.a.a.a.g noteEvent = (com.a.a.a.g)event;
			long               tick      = noteEvent.c();
			int                pitch     = noteEvent.e();

			// A g event whose f() is 0 closes the open note in the same way as an f event.
			if (noteEvent.f() == 0) {
				Note note = trackNotes.get(pitch);

				if (note != null) {
					float start = note.getStart();

					note.setStart(start);
					
					// The duration is in ticks here; insertRests converts it later.
					note.setDuration(tick - start);
	
					trackNotes.remove(pitch);
					notes.add(note);
				}
			} else {
				// Names are looked up in AppConfig.keyNames starting from pitch 21. Pitches
				// outside the list fall back to the first name.
				String name = (pitch-21 >= 0 && pitch-21 < AppConfig.keyNames.size())? AppConfig.keyNames.get(pitch-21) : AppConfig.keyNames.get(0);
				Note note = new Note(name, tick, 0f, false, false);
				trackNotes.put(pitch, note);
			}
		}

		if (event.getClass().equals(com.a.a.a.f.class)) {
			com.a.a.a.f noteEvent = (com.a.a.a.f)event;
			long                tick      = noteEvent.c();
			int                pitch     = noteEvent.e();
			Note               note      = trackNotes.get(pitch);
			if (note != null) {
				float start = note.getStart();

				note.setStart(start);
				note.setDuration(tick - start);
				notes.add(note);
				trackNotes.remove(pitch);
			}
		}
	}

	// Collections.sort is stable, so notes with equal starts keep the order in which they were
	// closed.
	Collections.sort(notes, new NoteStartComparator(MidiNoteReader.this));
	notes = insertRests(joinNotes(notes));
	
	return notes;
	}
}
