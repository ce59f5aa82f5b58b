package com.mideto;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ChunkedBufferWriter extends UsbDataBuffer {

 public volatile int fillCount;
 public Object lock;

 public ChunkedBufferWriter(int length) {
  super(length);
 }

 @Override
 public final void onBufferReady(ByteBuffer input) {
  int available = input.position();
  if (available > 0) {
   Object obj;
   synchronized (obj = lock) {
    // 1979392 is the fixed capacity; fillCount stays below it between calls.
    int remainingSpace = 1979392 - fillCount;
    // Strict less-than: input that exactly fills the space takes the flush path.
    if (available < remainingSpace) {
     ((Buffer) input).flip();
     this.buffer.put(input);
     fillCount += available;
    } else {
     // buffer full: hand it to the receiver and start over
     if (this.buffer.isDirect()) {
      boolean inputDirect = input.isDirect();
     }
     // The buffer is filled up to capacity with the leading input bytes.
     ((Buffer) input).flip();
     ((Buffer) input).limit(remainingSpace);
     this.buffer.put(input);
     this.fillCount += remainingSpace;
     ((Buffer) this.buffer).position(fillCount);
     WaveDataReceiver.getInstance().onWaveBuffer(this.buffer);
     ((Buffer) this.buffer).clear();
     this.fillCount = 0;
     // Example: 1979000 filled, 1000 available gives remainingSpace 392 and overflow 608, copied
     // into the fresh buffer.
     int overflow = available - remainingSpace;
     if (overflow > 0) {
      if (this.buffer.isDirect()) {
       boolean inputDirect = input.isDirect();
      }
      ((Buffer) input).limit(available);
      this.buffer.put(input);
      this.fillCount += overflow;
      ((Buffer) this.buffer).position(fillCount);
     }
    }
   }
  }
  // The input is returned to the pool in every case, including when empty.
  ByteBufferPool.recycle(input);
 }

 public final void reset() {
  Object _this = this.lock;
  synchronized (_this) {
   this.fillCount = 0;
   ((Buffer) this.buffer).clear();
  }
 }
}
