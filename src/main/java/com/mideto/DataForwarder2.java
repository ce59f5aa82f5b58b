/*
 * Passes each received frame to an AccelDevice: index 0 calls writeBytes with start argument 2,
 * any other index with 0, always with the frame's full length; lastPart is ignored.
 */
package com.mideto;

public final class DataForwarder2 implements ByteFrameListener {
    public final int index;
    public final AccelDevice target;

    public DataForwarder2(AccelDevice target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onFrame(byte lastPart, byte[] data, int length) {
        switch (this.index) {
            case 0:
                this.target.writeBytes(data, 2, length);
                return;
            default:
                this.target.writeBytes(data, 0, length);
        }
    }
}
