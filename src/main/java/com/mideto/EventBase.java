/*
 * Immutable event carrying an integer id and an optional payload; the one-argument constructor
 * leaves the payload null, which toString prints as null.
 */
package com.mideto;

public class EventBase {
    public final int eventId;
    public final Object data;

    public EventBase(int eventId) {
        this.data = null;
        this.eventId = eventId;
    }

    @Override
    public final String toString() {
        return "EventBase{eventId=" + eventId + ", data=" + data + '}';
    }

    public EventBase(int eventId, Object data) {
        this.eventId = eventId;
        this.data = data;
    }
}
