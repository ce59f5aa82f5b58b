/*
 * Keeps a shared list where callers hand back byte buffers for later reuse.
 */
package com.mideto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteBufferPool {
	public static final ArrayList<ByteBuffer> pool = new ArrayList<>();
	public static void recycle(ByteBuffer buffer) {
		ArrayList<ByteBuffer> arrayList = pool;
		synchronized (arrayList) {
			// Null is ignored, and clear resets position and limit before the buffer is pooled.
			if (buffer != null) {
				((Buffer) buffer).clear();
				arrayList.add(buffer);
			}
		}
	}
}
