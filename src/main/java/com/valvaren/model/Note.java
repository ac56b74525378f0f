/*
 * Mutable note record with a name, a start and a duration whose units the caller chooses, plus
 * tie, accent and active flags. MidiNoteReader fills these first in ticks and then rebuilds them
 * in milliseconds.
 */
package com.valvaren.model;

public class Note {

		/**
		 * Stays 0 until setIndex is called, because the constructor leaves it unset.
		 */
		int index;
		String name;
		float start;
		float duration;
		boolean tied;
		boolean accent;
		boolean active;

		public Note(String name, float start, float duration, boolean tied,
				boolean accent) {
			super();
			this.name = name;
			this.start = start;
			this.duration = duration;
			this.tied = tied;
			this.accent = accent;
			// Every new note starts active.
			active = true;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public void setStart(float start) {
			this.start = start;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getName() {
			return name;
		}

		public void setTied(boolean tied) {
			this.tied = tied;
		}

		public void setDuration(float duration) {
			this.duration = duration;
		}

		public float getStart() {
			return start;
		}

		public float getDuration() {
			return duration;
		}

		public boolean isTied() {
			return tied;
		}

		public boolean isAccent() {
			return accent;
		}

		public int getIndex() {
			return index;
		}

		public boolean isActive() {
			return active;
		}
	}
