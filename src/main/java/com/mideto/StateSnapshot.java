/*
 * Mutable state record with a default threshold of 0.5. The copy constructor copies both arrays
 * element by element, so a copy shares no array with its source.
 */
package com.mideto;

public class StateSnapshot {
	public int mode;
	public double threshold;
	public final int[] quadValues;
	public final int[] pairValues;
	
	public StateSnapshot(StateSnapshot other) {
		// The default threshold is overwritten by the source's value two lines later.
		threshold = 0.5;
		quadValues = new int[4];
		pairValues = new int[2];
		mode = other.mode;
		threshold = other.threshold;
		for (int i=0; i < quadValues.length; ++i) {
			quadValues[i] = other.quadValues[i];
		}
		for (int j=0; j < pairValues.length; ++j) {
			pairValues[j] = other.pairValues[j];
		}
	}

	public StateSnapshot() {
		mode = 0;
		threshold = 0.5;
		quadValues = new int[4];
		pairValues = new int[2];
	}
}
