/*
 * Mutable pair of public float coordinates; the no-argument constructor leaves both at zero.
 */
package com.valvaren.model;

public class Point {
		public Point() {
		}

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float x;
		public float y;
	}
