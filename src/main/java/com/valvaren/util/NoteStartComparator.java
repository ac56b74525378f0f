/*
 * Orders notes by ascending start for the sort in MidiNoteReader.parseTrack, through the raw
 * Comparator interface.
 */
package com.valvaren.util;

import com.valvaren.model.Note;

import java.util.Comparator;

class NoteStartComparator implements Comparator {
	final MidiNoteReader reader;

	NoteStartComparator(MidiNoteReader reader) {
		this.reader = reader;
	}

	/**
	 * Orders by ascending start. Equal starts return 0.
	 */
	public int compareStart(Note o1, Note o2) {
		if ((o1.getStart()) > (o2.getStart())) {
			return 1;
		} else if ((o1.getStart()) < (o2.getStart())) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {

		// Arguments that are not Note fail here with ClassCastException.
		return compareStart((Note)o1, (Note)o2);
	}
}
