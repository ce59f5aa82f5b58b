/*
 * Passes a received byte frame on to the owning connection's listener as a bare event, but only
 * when the first byte is zero and a listener is set. The kind given at construction picks a switch
 * branch, yet both branches act the same, and the array and int are not passed on.
 */
package com.mideto;

public final class EventForwarder implements ByteFrameListener {
    public final int kind;
    public final ScopeConnection owner;


    public EventForwarder(ScopeConnection owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFrame(byte b, byte[] bArr, int i) {
        switch (kind) {
            case 0:
                if (b == 0) {
                    ApiCallback2 eventListener = owner.listener;
                    if (eventListener != null) {
                        eventListener.onEvent();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (b == 0) {
                    ApiCallback2 eventListener = owner.listener;
                    if (eventListener != null) {
                        eventListener.onEvent();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
