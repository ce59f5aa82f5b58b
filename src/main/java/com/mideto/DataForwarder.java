/*
 * Forwards each received frame's bytes to an HsAccelDevice. The channel fixed at construction
 * picks the second argument of writeBytes: 0 for channel 0, 240 for channel 1, and 2 for any other
 * channel.
 */
package com.mideto;

public final class DataForwarder implements ByteFrameListener {
    public final int channel;
    public final HsAccelDevice target;

    public DataForwarder(HsAccelDevice device2, int i) {
        this.channel = i;
        this.target = device2;
    }

    @Override
    public final void onFrame(byte type, byte[] buffer, int length) {
        switch (channel) {
            case 0:
                this.target.writeBytes(buffer, 0, length);
                return;
            case 1:
                this.target.writeBytes(buffer, 240, length);
                return;
            default:
                this.target.writeBytes(buffer, 2, length);
                return;
        }
    }
}
