/*
 * Runs one of three background jobs, chosen by the mode fixed at construction. Modes 0 and 1 drain
 * a sampler's ring buffer of two-byte frames. Each run of blockSize frames is averaged into one
 * point, stored both as a channel-filtered float and as a raw short in the engine's buffers, and
 * the trigger channel's point is fed to the analyzer. Any other mode sends one UDP datagram of the
 * payload's first 28 bytes. Each sampler loop runs while the sampler's running flag is set, taking
 * buffers with acquireReady and handing them back with release.
 */
package com.mideto;

import android.os.Process;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class ScopeWorkerThread extends Thread {
    public final int mode;
    public final Object target;
    public final Object payload;
    public final int blockSize;

    /**
     * Block is the number of frames averaged into each output point; mode selects the loop that
     * run executes.
     */
    public ScopeWorkerThread(UsbSampler sampler, SoundEngine engine, int block, int mode) {
        this.mode = mode;
        this.target = sampler;
        this.payload = engine;
        this.blockSize = block;
    }

    /**
     * Always uses mode 2 and sends exactly 28 bytes, so payload must hold at least 28 bytes.
     */
    public ScopeWorkerThread(UdpClient client, byte[] payload) {
        this.mode = 2;
        this.target = client;
        this.payload = payload;
        this.blockSize = 28;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // UsbSampler worker, two interleaved channels
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                UsbSampler sampler = (UsbSampler) target;
                SoundEngine engineRef = (SoundEngine) payload;
                boolean isFirst = true;
                int bufferSize = sampler.bufferSize;
                ChannelState ch1Filter = engineRef.getChannel(0);
                ChannelState ch2Filter = engineRef.getChannel(1);
                float[] fft1 = engineRef.floatBuffers[0];
                short[] ring1 = engineRef.shortBuffers[0];
                float[] fft2 = engineRef.floatBuffers[1];
                short[] ring2 = engineRef.shortBuffers[1];
                RingBuffer ringBuffer = sampler.queue;
                // Largest block start that keeps every read inside a 16384-byte buffer. For
                // example, blockSize 8 gives 16368, and that block ends at byte 16383, yielding
                // 1024 points from offset 0.
                int maxOffset = 16384 - blockSize * 2;
                // Read once, so a later change to the trigger index takes effect only in a new
                // worker thread.
                int triggerChannel = TriggerController.instance.index;

                while (sampler.running) {
                    byte[] data = sampler.queue.acquireReady();
                    if (data == null) {
                        continue;
                    }
                    // On the first buffer only, reading starts 10 bytes in and the engine is given
                    // bufferSize minus 5. After that buffer, both go back to offset 0 and the full
                    // bufferSize.
                    if (isFirst) {
                        UsbSampler.rate = 10;
                        bufferSize = sampler.bufferSize - UsbSampler.rate / 2;
                        engineRef.setParam(bufferSize, 2);
                    }
                    // Accumulators are cleared before this buffer's points are computed, and
                    // computeStats runs after them, so each pass covers one buffer.
                    ch1Filter.resetAccumulators();
                    if (ch2Filter != null) {
                        ch2Filter.resetAccumulators();
                    }
                    engineRef.analyzer.loadSettings();
                    try {
                        int frameStart = UsbSampler.rate;
                        int outputIndex = 0;
                        while (frameStart <= maxOffset) {
                            double ch1Sum = 0.0d;
                            double ch2Sum = 0.0d;
                            for (int frameIndex = 0; frameIndex < blockSize; frameIndex++) {
                                // Bytes are unsigned and centred at 128, so 0xFF gives 127 and
                                // 0x00 gives -128. Channel 1 is the even byte of each frame and
                                // channel 2 the odd byte.
                                ch1Sum += (double) ((data[frameStart] & 255) - 128);
                                if (ch2Filter != null) {
                                    ch2Sum += (double) ((data[frameStart + 1] & 255) - 128);
                                }
                                frameStart += 2;
                            }
                            // With no second channel, ch2Sum stays 0, so ch2Avg is 0 and is never
                            // stored.
                            double ch1Avg = ch1Sum / ((double) blockSize);
                            double ch2Avg = ch2Sum / ((double) blockSize);
                            fft1[outputIndex] = ch1Filter.computeSample(ch1Avg);
                            ring1[outputIndex] = (short) ((int) ch1Avg);
                            if (ch2Filter != null) {
                                fft2[outputIndex] = ch2Filter.computeSample(ch2Avg);
                                ring2[outputIndex] = (short) ((int) ch2Avg);
                            }
                            // The analyzer sees the point just written for the trigger channel
                            // chosen when the thread started.
                            engineRef.analyzer.processSample(engineRef.floatBuffers[triggerChannel][outputIndex]);
                            outputIndex++;
                        }
                        ch1Filter.computeStats(bufferSize);
                        if (ch2Filter != null) {
                            ch2Filter.computeStats(bufferSize);
                        }
                        if (sampler.host != null && sampler.host.isStopping() && engineRef.analyzer.isReady()) {
                            sampler.host.setSize(9);
                        }
                        if (SoundEngine.autoAdjustBand(engineRef, ch1Filter, sampler.mode)) {
                            sampler.drainQueue();
                        }
                        if (SoundEngine.autoAdjustBand(engineRef, ch2Filter, sampler.mode)) {
                            sampler.drainQueue();
                        }
                        if (isFirst) {
                            UsbSampler.rate = 0;
                            bufferSize = sampler.bufferSize;
                            engineRef.setParam(bufferSize, 2);
                            isFirst = false;
                        }
                    } catch (NullPointerException ex) {
                        // the rest of this frame is skipped
                    }
                    // Runs after a caught NullPointerException as well, so a partly processed
                    // buffer is still handed back to the queue.
                    sampler.queue.release();
                }
                return;
            }

            // Single-channel variant: it runs at display priority, has no first-buffer offset, and
            // waits when no buffer is ready.
            case 1: {
                // UsbSampler worker, single channel
                Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
                Thread.currentThread().setPriority(5);
                UsbSampler sampler = (UsbSampler) target;
                SoundEngine engineSecondary = (SoundEngine) payload;
                int bufferSize = sampler.bufferSize;
                ChannelState uch0 = engineSecondary.getChannel(0);
                float[] waveBuffer = engineSecondary.floatBuffers[0];
                short[] shortWave = engineSecondary.shortBuffers[0];
                RingBuffer queue2 = sampler.queue;
                int maxOffset = 16384 - blockSize * 2;
                int triggerChannel = TriggerController.instance.index;

                while (sampler.running) {
                    byte[] data2 = sampler.queue.acquireReady();
                    if (data2 != null) {
                        uch0.resetAccumulators();
                        engineSecondary.analyzer.loadSettings();
                        try {
                            int offset = 0;
                            int pos = 0;
                            while (offset <= maxOffset) {
                                double sum = 0.0d;
                                for (int count = 0; count < blockSize; count++) {
                                    // offset + 1 selects the second byte of each two-byte frame.
                                    sum += (double) ((data2[offset + 1] & 255) - 128);
                                    offset += 2;
                                }
                                double avg = sum / ((double) blockSize);
                                waveBuffer[pos] = uch0.computeSample(avg);
                                shortWave[pos] = (short) ((int) avg);
                                engineSecondary.analyzer.processSample(engineSecondary.floatBuffers[triggerChannel][pos]);
                                pos++;
                            }
                            uch0.computeStats(bufferSize);
                            if (sampler.host != null && sampler.host.isStopping() && engineSecondary.analyzer.isReady()) {
                                sampler.host.setSize(9);
                            }
                            if (SoundEngine.autoAdjustBand(engineSecondary, uch0, sampler.mode)) {
                                sampler.drainQueue();
                            }
                        } catch (NullPointerException ex) {
                            // the rest of this frame is skipped
                        }
                        sampler.queue.release();
                        continue;
                    }
                    // Unlike mode 0, an empty queue blocks on the sampler's lock until it is
                    // notified; an interrupt ends the thread.
                    synchronized (sampler.lock) {
                        try {
                            sampler.lock.wait();
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                }
                return;
            }

            // The client's buffer is taken as raw IP address bytes and its state as the
            // destination port. An address of the wrong length raises UnknownHostException, an
            // IOException, so nothing is sent and the thread simply ends.
            default:
                try {
                    DatagramSocket sock = new DatagramSocket();
                    InetAddress addr = InetAddress.getByAddress(((UdpClient) target).buffer);
                    byte[] dataBuf = (byte[]) payload;
                    DatagramPacket pkt = new DatagramPacket(dataBuf, blockSize, addr, ((UdpClient) target).state);
                    sock.send(pkt);
                    sock.close();
                } catch (IOException ioe) {
                }
                return;
        }
    }
}
