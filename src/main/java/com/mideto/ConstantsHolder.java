/*
 * Holds a shared zero default; loading the class creates one Random and discards it.
 */
package com.mideto;

import java.util.Random;

public abstract class ConstantsHolder {

	public static final int defaultValue = 0;

	static {
		new Random();
	}
}
