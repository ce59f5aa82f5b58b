/*
 * Lazily created singleton that receives wave buffers and acts on status words in the shared
 * SharedBufferHolder. onWaveBuffer times rounds of a hundred buffers, then checks the holder's
 * counter and ready flag. On success it branches on status bits 12, 3, 2 and 1 and may post event
 * 33; after six failures in a row it posts event 66. Creation subscribes the receiver to events 44
 * and 45.
 */
package com.mideto;

import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Observable;
import java.util.Observer;

public final class WaveDataReceiver implements Observer {
    public SharedBufferHolder frameDecoder;
    public long sampleCount;
    public long elapsedMillis;
    public int retryCount;
    public static volatile WaveDataReceiver instance;

    /**
     * instance is volatile and is assigned last, after the counters, the holder and both
     * subscriptions are set up.
     */
    public static WaveDataReceiver getInstance() {
        if (instance == null) {
            synchronized (WaveDataReceiver.class) {
                if (instance == null) {
                    WaveDataReceiver newInstance = new WaveDataReceiver();
                    newInstance.sampleCount = 0;
                    newInstance.elapsedMillis = 0;
                    newInstance.retryCount = 0;
                    newInstance.frameDecoder = SharedBufferHolder.getInstance();
                    EventBus.subscribe(44, newInstance);
                    EventBus.subscribe(45, newInstance);
                    instance = newInstance;
                }
            }
        }
        return instance;
    }

    public final void onWaveBuffer(ByteBuffer data) {
        // The first buffer of a round records the start time. The hundredth replaces it with the
        // span of those 100 buffers in milliseconds and resets the count, so the span stays
        // readable only until the next buffer starts a new round.
        if (sampleCount == 0) {
            elapsedMillis = SystemClock.elapsedRealtime();
        }
        if (++sampleCount >= 100) {
            elapsedMillis = SystemClock.elapsedRealtime() - elapsedMillis;
            sampleCount = 0;
        }
        SharedBufferHolder frameDecoder = this.frameDecoder;
        // Word 0 is set to 0 here, so the counter comparisons below test whether getCounter
        // returns 0.
        frameDecoder.shortBuffer.put(0, (short) 0);
        if (data != null && data.capacity() >= 64 && frameDecoder.buffer.isDirect()) {
            data.isDirect();
        }
        // Processing goes on only when the counter matches, the holder is ready, or isBitSet(7) is
        // false; otherwise the buffer is dropped and retryCount is left as it is.
        if (this.frameDecoder.getCounter() == this.frameDecoder.shortBuffer.get(0) || this.frameDecoder.ready || !this.frameDecoder.isBitSet(7)) {
            boolean enabled = this.frameDecoder.enabled;
            int speedDiv = 1;
            // With enabled set, only a counter match counts as success; otherwise a match or a
            // holder that is not ready also counts. Success resets retryCount.
            if (enabled ? this.frameDecoder.getCounter() == this.frameDecoder.shortBuffer.get(0)
                    : this.frameDecoder.getCounter() == this.frameDecoder.shortBuffer.get(0) || !this.frameDecoder.ready) {
                retryCount = 0;
                if (this.frameDecoder.isBitSet(12)) {
                    ShortBuffer shorts = this.frameDecoder.shortBuffer;
                    int lowWord = shorts.get(2) & 0xffff;
                    // Trigger time is a 32-bit value with word 3 as the high half and word 2 as
                    // the low half, both read unsigned.
                    int triggerTime = (shorts.get(3) & 0xffff) << 16 | lowWord;
                    short status = this.frameDecoder.shortBuffer.get(1);
                    // speedCode takes status bit 9 as its low bit and bit 11 as its high bit. Code
                    // 0 divides by 2, code 2 divides by 4, and codes 1 and 3 keep a divisor of 1.
                    // Example: trigger time 448 with code 0 gives 1000000 / 2 = 500000.
                    int speedCode = (status >>> 9 & 1 | status >>> 10 & 2) & 3;
                    if (speedCode != 0) {
                        if (speedCode == 2) {
                            speedDiv = 4;
                        }
                    } else {
                        speedDiv = 2;
                    }
                    int triggerOffset = triggerTime != 0 ? 1000448 - triggerTime : 1000448;
                    int scaledOffset = triggerOffset / speedDiv;
                    return;
                }
                // Channel ch reads word ch+13 as its high half and word ch+12 as its low half, so
                // digital channels 9 and 10 share word 13.
                if (this.frameDecoder.isBitSet(3)) {
                    for (int ch = 0; ch < 2; ch++) {
                        ShortBuffer shorts = this.frameDecoder.shortBuffer;
                        int lowWord = shorts.get(ch + 12) & 0xffff;
                        int value = shorts.get(ch + 13) << 16 | lowWord;
                        DeviceSession dch = ChannelManager.getDigitalChannel(ch + 9);
                        if (value > 0 && dch != null && dch.open) {
                            throw new NullPointerException();
                        }
                    }
                } else {
                    this.frameDecoder.isBitSet(0);
                    if (this.frameDecoder.isBitSet(2)) {
                        for (int ch = 0; ch < 2; ch++) {
                            this.frameDecoder.shortBuffer.get(ch + 10);
                            DeviceSession dch = ChannelManager.getDigitalChannel(ch + 9);
                            if (dch != null && dch.open) {
                                throw new NullPointerException();
                            }
                        }
                    }
                    // Bit 1 ends with a warning log and posts no event; paths that reach the end
                    // of either branch post event 33.
                    if (this.frameDecoder.isBitSet(1)) {
                        android.util.Log.w("WaveDataReceiver", "Method not decompiled: com.micsig.tbook.scope.Data.DataFactory.recvWave(java.nio.ByteBuffer):void");
                        return;
                    }
                }
                EventBus.postEvent(33);
                return;
            }
            this.frameDecoder.isBitSet(0);
            // Counts failures in a row: the sixth one posts event 66 and restarts the count.
            if (++retryCount > 5) {
                retryCount = 0;
                EventBus.postEvent(66);
            }
        }
    }

    @Override
    public final void update(Observable o, Object arg) {
    }

}
