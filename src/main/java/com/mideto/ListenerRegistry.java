/*
 * Holds a listener list and a FrameAssembler queue, both created at construction. Subclasses
 * define normal and urgent packet enqueueing.
 */
package com.mideto;

import java.util.ArrayList;

public abstract class ListenerRegistry {
    public final FrameAssembler queue;
    public volatile ArrayList listeners;

    public ListenerRegistry() {
        listeners = new ArrayList();
        queue = new FrameAssembler();
    }

    public abstract void enqueue(OutgoingPacket packet);

    public abstract void enqueueUrgent(OutgoingPacket packet);

}
