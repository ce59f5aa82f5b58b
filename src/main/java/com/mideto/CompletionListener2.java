/*
 * Frame listener that turns a kind-0 frame into a completion notice. It calls onComplete on
 * whatever callback the connection holds at that moment, then forwards every frame, whatever its
 * kind, to the next listener relabelled as kind 0. Mode 0 skips forwarding when next is null; any
 * other mode forwards unconditionally and so needs a non-null next.
 */
package com.mideto;

public final class CompletionListener2 implements ByteFrameListener {
    public final int mode;
    public final ScopeConnection holder;
    public final ByteFrameListener next;

    public CompletionListener2(ScopeConnection holder, ByteFrameListener next, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.next = next;
    }

    @Override
    public final void onFrame(byte kind, byte[] data, int length) {
        switch (mode) {
            case 0:
                if (kind == 0) {
                    // The listener is read from the holder on each frame, so a callback replaced
                    // or cleared later is picked up without rebuilding this object.
                    ApiCallback2 l = holder.listener;
                    if (l != null) l.onComplete();
                }
                if (next != null) next.onFrame((byte) 0, data, length);
                break;
            default:
                if (kind == 0) {
                    ApiCallback2 r = holder.listener;
                    if (r != null) r.onComplete();
                }
                next.onFrame((byte) 0, data, length);
                break;
        }
    }
}
