/*
 * Parses each buffer delivered to this UsbDataBuffer. A buffer starting with a fixed tag carries
 * four channel and schedule byte pairs plus four counters, which go to the FlagUpdater in
 * plotBounds. A status bit drives a command sequence through the ChannelHolder in textBounds. The
 * payload from byte 68 is appended to pending and scanned for frames. Every buffer, tagged or not,
 * is returned to ByteBufferPool.
 */
package com.mideto;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class WaveformBuffer extends UsbDataBuffer {
    /**
     * Guarded by synchronizing on itself in clear and onBufferReady.
     */
    public final ArrayList pending = new ArrayList<Byte>();
    public final ReadoutPainter callbacks;

    public WaveformBuffer(ReadoutPainter painter) {
        super(1024);
        this.callbacks = painter;
    }

    @Override
    public final void onBufferReady(ByteBuffer buffer) {
        int[] counters = {0, 0, 0, 0};
        byte[] channels = {0, 0, 0, 0};
        byte[] schedule = {0, 0, 0, 0};

        if (buffer.getInt(0) == 1179666241) {
            buffer.getInt(4);
            buffer.getInt(8);
            // The low byte of param1 is channels[0], followed by schedule[0], channels[1] and
            // schedule[1]; 0x04030201 gives 1, 2, 3 and 4.
            int param1 = buffer.getInt(16);
            channels[0] = (byte) (param1 & 0xFF);
            schedule[0] = (byte) ((param1 >> 8) & 0xFF);
            channels[1] = (byte) ((param1 >> 16) & 0xFF);
            schedule[1] = (byte) ((param1 >> 24) & 0xFF);
            int param2 = buffer.getInt(20);
            channels[2] = (byte) (param2 & 0xFF);
            schedule[2] = (byte) ((param2 >> 8) & 0xFF);
            channels[3] = (byte) ((param2 >> 16) & 0xFF);
            schedule[3] = (byte) ((param2 >> 24) & 0xFF);
            counters[0] = buffer.getInt(24);
            counters[1] = buffer.getInt(28);
            counters[2] = buffer.getInt(32);
            counters[3] = buffer.getInt(36);
            FlagUpdater updater = (FlagUpdater) callbacks.plotBounds;
            if (updater != null) {
                updater.updateFlags(schedule, channels, counters);
            }
            buffer.getInt(40);
            buffer.getLong(44);
            int status = buffer.getInt(60);
            int length = buffer.getInt(64); // payload length
            // With status bit 0 set and the provider running, three commands go out with a 30 ms
            // pause before the last one. The running field is then cleared whenever a holder
            // exists.
            if ((status & 1) != 0) {
                ChannelHolder holder = (ChannelHolder) callbacks.textBounds;
                if (holder != null && holder.provider.running && (status & 1) != 0) {
                    DeviceProtocol protocol = DeviceProtocol.getInstance();
                    protocol.sendCommandA(201);
                    protocol.sendCommandA(5239200);
                    try { Thread.sleep(30); } catch (InterruptedException e) { e.printStackTrace(); }
                    protocol.sendCommandA(32002);
                    holder.provider.setRunning(true);
                }
                if (holder != null) {
                    holder.provider.running = false;
                }
            }
            synchronized (pending) {
                // Copies the smaller of the stated length and the bytes actually received after
                // the 68-byte header; a length of 100 with 40 bytes present copies 40.
                int available = buffer.limit() - 68;
                for (int i = 0; i < length && i < available; i++) {
                    pending.add(buffer.get(i + 68));
                }
                // Frames are extracted for any non-empty payload.
                if (length > 0) {
                    extractFrames();
                }
            }

            ChannelHolder clip = (ChannelHolder) callbacks.clipBounds;
            if (clip != null) {
                DeviceController controller = clip.provider;
                DeviceProtocol protocol = DeviceProtocol.getInstance();
                int state = protocol.status;
                // Event 73 is dispatched only while errorCount is below 5, and each dispatch
                // counts it up.
                if (controller.errorCount < 5) {
                    controller.errorCount++;
                    EventBase event = new EventBase(73);
                    EventBus.dispatch(event, true);
                }
            }
        }
        ByteBufferPool.recycle(buffer);
    }

    public final void clear() {
        synchronized (pending) {
            pending.clear();
        }
    }

    /**
     * Expects the pending lock to be held, as onBufferReady does. Bytes other than -86 are dropped
     * one at a time until a frame start leads the queue. The third byte plus 4 gives the frame
     * length, so 16 there means 20 bytes. An incomplete frame stays queued until more data
     * arrives.
     */
    public final void extractFrames() {
        while (pending.size() > 4) {
            if (-86 != (byte) pending.get(0)) {
                pending.remove(0);
            } else {
                int frameLength = ((byte) pending.get(2) & 0xFF) + 4;
                if (pending.size() < frameLength)
                    break;
                byte[] frame = new byte[frameLength];
                for (int i = 0; i < frameLength; i++)
                    frame[i] = (byte) pending.get(i);

                // remove(0) uses the int index overload, so each pass drops the head until the
                // frame's bytes are gone.
                for (int i = 0; i < frameLength; i++)
                    pending.remove(0);
            }
        }
    }
};
