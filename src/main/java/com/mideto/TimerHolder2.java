/*
 * Volatile slot for one Timer that several threads share.
 */
package com.mideto;

import java.util.Timer;

/** Holds the refresh timer MainActivity starts on event 303 and cancels on 304. */
public class TimerHolder2 {
    public volatile Timer timer;
}
