/*
 * setSize is synchronized, so concurrent deliveries append without losing entries; duplicate codes
 * are kept.
 */
package com.mideto;

import java.util.ArrayList;

/** Keeps the event codes a session received, in arrival order. */
public class EventCollector implements ValueListener {
    public final ArrayList<Integer> events = new ArrayList<>();

    @Override
    public synchronized void setSize(int code) {
        events.add(code);
    }
}
