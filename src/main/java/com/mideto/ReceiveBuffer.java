/*
 * Wraps a fixed 2002-byte array as a little-endian buffer positioned at offset 6 with limit 1006.
 * This exposes a 1000-byte window after the first six bytes. Each call makes a new view over the
 * same array.
 */
package com.mideto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ReceiveBuffer {
    public final byte[] data = new byte[2002];

    public final ByteBuffer asBuffer() {
        final byte[] bArr = data;
        ByteBuffer bArrWrap = ByteBuffer.wrap(bArr, 0, bArr.length);
        bArrWrap.order(ByteOrder.LITTLE_ENDIAN);
        bArrWrap.position(bArrWrap.position() + 6);
        ((Buffer) bArrWrap).limit(bArrWrap.position() + 1000);
        return bArrWrap;
    }

}
