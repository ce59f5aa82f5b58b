/*
 * Allocates a 256-byte direct buffer in native byte order, holding the connection's status as an
 * int at offset 0 and zeroed longs at offsets 4 and 12. hasData reports whether the long at offset
 * 4 is non-zero.
 */
package com.mideto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NativeBuffer {
    public final ByteBuffer buffer = ByteBuffer.allocateDirect(256);
    public final ScopeConnection2 source;

    public NativeBuffer(ScopeConnection2 scopeConnection2) {
        this.source = scopeConnection2;
        // The order is set before the puts so that the values are stored in the platform's byte
        // order.
        this.buffer.order(ByteOrder.nativeOrder());
        this.buffer.asFloatBuffer();
        this.buffer.putInt(0, scopeConnection2.getStatus());
        this.buffer.putLong(4, 0L);
        this.buffer.putLong(12, 0L);
    }

    public final boolean hasData() {
        return this.buffer.getLong(4) != 0;
    }
}
