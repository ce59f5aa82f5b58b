/*
 * Startable whose start hands the session's rate, width, height and first buffer to the owner's
 * processor; stop does nothing.
 */
package com.mideto;

public final class DrawCallback implements Startable {

    public final Session frame;
    public final AudioPlayer2 owner;

    public DrawCallback(AudioPlayer2 owner, Session frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public final void start() {
        owner.processor.startProcessing(frame.rate, frame.width, frame.height, frame.buffers[0]);
    }

    @Override
    public final void stop() {

    }
}
