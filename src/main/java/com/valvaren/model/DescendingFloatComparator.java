/*
 * Orders boxed Float values from largest to smallest for sorting through the raw Comparator
 * interface; a NaN compares as equal to any value.
 */
package com.valvaren.model;

import java.util.Comparator;

public class DescendingFloatComparator implements Comparator {
  /**
   * Larger values sort first. Equal values compare as 0.
   */
  public int compareDescending(Float o1, Float o2) {
		if (o1.floatValue() > o2.floatValue())
			return -1;
		else if (o1.floatValue() < o2.floatValue())
			return 1;
		else
			return 0;

  }



	@Override
	public int compare(Object o1, Object o2) {
		// Arguments that are not Float fail here with ClassCastException.
		return compareDescending((Float) o1, (Float) o2);
	}

}
