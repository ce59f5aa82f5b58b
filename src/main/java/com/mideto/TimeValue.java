/*
 * Holds one millisecond count, set in the constructor and fixed afterwards.
 */
package com.mideto;

/* ----------------------------------------------------------------------
 * Wrapper for time values
 * ---------------------------------------------------------------------*/
public final class TimeValue {

    public final long millis;

    public TimeValue(long millis) { this.millis = millis; }
}
