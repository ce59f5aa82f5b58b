/*
 * Listener decorator that reads target.listener anew on every frame, so a listener swapped on the
 * connection takes effect at once. Frames are forwarded with their type rewritten to 0.
 */
package com.mideto;

/**
 * Forwards frames to the next callback, notifying the target's listener
 * on frames of type 0.
 */
public final class ConditionalForwarder implements ByteFrameListener {
    public final ScopeConnection target;
    public final ByteFrameListener next;
    public final int mode;
    
    public ConditionalForwarder(ScopeConnection t, ByteFrameListener n, int m) {
        this.mode = m;
        this.target = t;
        this.next = n;
    }
    
    @Override
    public final void onFrame(byte type, byte[] source, int secondary) {
        // Both branches act alike, except that mode 0 skips forwarding when next is null, while
        // every other mode requires next to be set.
        switch (mode) {
            case 0:
                if (type == 0) {
                    ApiCallback2 listener = target.listener;
                    if (listener != null) {
                        listener.onFrameStart();
                    }
                }
                if (next != null) {
                    next.onFrame((byte) 0, source, secondary);
                }
                break;
            default:
                if (type == 0) {
                    ApiCallback2 listener = target.listener;
                    if (listener != null) {
                        listener.onFrameStart();
                    }
                }
                next.onFrame((byte) 0, source, secondary);
                break;
        }
    }
}
