/*
 * Passes each received frame's byte array and int argument, along with the fixed value 240, to the
 * write callback of the poll task's target. That target must be a PeriodicTimer, or the cast
 * fails.
 */
package com.mideto;

public final class PacketForwarder implements ByteFrameListener {

    public final PollTask source;
    public final int mode;

    public PacketForwarder(PollTask path, int type) {
        mode = type;
        source = path;
    }

    @Override
    public final void onFrame(byte decoder, byte[] cmd, int data) {
        if (mode == 0) {
            ((PeriodicTimer) source.target).callback.writeBytes(cmd, 240, data);
        } else {
            ((PeriodicTimer) source.target).callback.writeBytes(cmd, 240, data);
        }
    }
}
