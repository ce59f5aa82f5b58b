/*
 * Reads raw sample blocks from a USB bulk endpoint for a ScopeController5 and turns them into
 * per-channel float samples for a SoundEngine. start2 creates a RingBuffer, binds the host
 * transport's connection and endpoint, and starts a ScopeWorkerThread with this sampler. readChunk
 * fills free queue slots through bulk transfers. stop clears running, wakes waiters on lock and
 * drains the ready slots. processFrame does a separate one-shot 32768-byte capture, averages
 * interleaved byte pairs into two channels and feeds the trigger channel to the analyzer.
 */
package com.mideto;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public class UsbSampler {
    public volatile int bufferSize;
    public volatile int channel;

    public volatile ScopeController5 host;
    public volatile boolean running;

    public volatile Object lock = new Object();

    public int lastCount;
    public volatile int mode;
    public static volatile int rate;
   
    /**
     * Created once by start2. readChunk takes free slots and marks them ready, and drainQueue
     * releases the ready ones.
     */
    public volatile RingBuffer queue = null;
    public byte[] transferBuffer;
    public volatile UsbScopeDevice source;
    public volatile byte[] rawBuffer;
    public volatile UsbEndpoint endpoint;
    public volatile UsbDeviceConnection connection;
    public double sumX, sumY;

    public UsbSampler(ScopeController5 host) {
        this.host = host;
    }
 
    public final void readChunk() {
        // acquireFree returns null when no slot is free; that case is handled below.
        transferBuffer = this.queue.acquireFree();

        int result;
        // With no free slot, up to 2048 bytes are still read from the endpoint into rawBuffer and
        // dropped, and no slot is marked ready.
        if (this.transferBuffer == null) {
            this.connection.bulkTransfer(this.endpoint, this.rawBuffer, 2048, 500);
            return;
        }

        // A full slot read is 16384 bytes with a 500 ms timeout; bulkTransfer returns the byte
        // count or -1 on failure.
        result = this.connection.bulkTransfer(this.endpoint, this.transferBuffer, 0, 16384, 500);
        this.lastCount = result;
        // A result of -1 stops acquisition on the host. Every path that took a slot still marks it
        // ready, so short or failed reads are handed on too.
        if (result != 16384 && result == -1) {
            this.host.stopAcquisition();
            this.queue.markReady();
        } else {
            this.queue.markReady();
        }
    }

    public final void processFrame(SoundEngine engine, byte[] samples, int frameLength) {
        if (!this.host.isStopping()) {
        	return;
        }

        // Raises this thread's scheduling priority before the timed bulk reads.
        android.os.Process.setThreadPriority(-20);
        this.source = this.host.transport;
        this.connection = this.source.connection;
        this.lastCount = 0;

        UsbScopeDevice transport = this.host.transport;
        this.endpoint = transport.usbInterface.getEndpoint(transport.endpointIndex);

        ScopeController5 handle = this.host;
        ChannelRange[] scales = ChannelTable.highFreqScales;
        // If the control request fails, nothing is read and the engine is left as it was.
        if (!handle.sendControl(64, 227, 0, 0)) {
        	return;
        }

        int i;
        // Sixteen 2048-byte reads fill samples from byte 0 to 32767. lastCount sums the returned
        // counts, and a failed read adds -1.
        for(i = 0; i < 16; ++i) {
            this.lastCount += this.connection.bulkTransfer(this.endpoint, samples, i * 2048, 2048, 100);
        }

        this.bufferSize = 16384;
        engine.setParam(this.bufferSize, 2);

        ChannelState ch0 = engine.getChannel(0);
        ChannelState ch1 = engine.getChannel(1);
        // Accumulators are reset before the loop, so computeStats afterwards covers only this
        // capture.
        ch0.resetAccumulators();
        ch1.resetAccumulators();
        engine.analyzer.loadSettings();

        try {
            // Bytes are interleaved channel pairs; each point averages frameLength pairs.
            int offset = 0;
            int sampleIndex = 0;
            while (offset < 32768) {
                this.sumX = 0.0D;
                this.sumY = 0.0D;

                for (int j = 0; j < frameLength; ++j) {
                    // Each byte is unsigned with 128 as zero, so 200 becomes 72 and 50 becomes
                    // -78. With frameLength 2, X bytes of 200 and 50 average to -3.
                    this.sumX += (double) ((samples[offset] & 255) - 128);
                    this.sumY += (double) ((samples[offset + 1] & 255) - 128);
                    offset += 2;
                }

                this.sumX /= (double) frameLength;
                this.sumY /= (double) frameLength;
                engine.floatBuffers[0][sampleIndex] = ch0.computeSample(this.sumX);
                engine.floatBuffers[1][sampleIndex] = ch1.computeSample(this.sumY);
                TriggerController trigger = TriggerController.instance;
                // Only the channel chosen by the trigger's index feeds the analyzer, one call per
                // averaged point.
                engine.analyzer.processSample(engine.floatBuffers[trigger.index][sampleIndex]);
                sampleIndex++;
            }

            ch0.computeStats(this.bufferSize);
            ch1.computeStats(this.bufferSize);

            // A ready analyzer makes the host call setSize(9). Otherwise a SocketOrUploadTask
            // carrying the same buffer and frame length is posted to the engine's task queue.
            if (this.host != null && this.host.isStopping()) {
                if (engine.analyzer.isReady()) {
                    this.host.setSize(9);
                } else {
                    SocketOrUploadTask task = new SocketOrUploadTask(this, engine, samples, frameLength);
                    engine.taskQueue.post(task);
                }
            }
        } catch (NullPointerException ignored) { }
    }
 
    /**
     * Waits 20 ms, then releases ready slots one by one until acquireReady returns null, so none
     * are left pending.
     */
    public final void drainQueue() {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        while(this.queue.acquireReady() != null) {
            this.queue.release();
        }
    }

    /**
     * The queue and its 16384-byte rawBuffer are created on the first start only and reused
     * afterwards.
     */
    public final void start2(SoundEngine engine, int channels, int param, int mode) {
        if (this.queue == null) {
            this.queue = new RingBuffer();
            this.rawBuffer = new byte[16384];
        }

        // A sampler that is already running is stopped first, which wakes waiters and drains ready
        // slots before the queue reset below.
        if (this.running) {
            this.stop();
        }

        this.running = true;
        this.mode = mode;
        // running and mode are set before waiters on lock are woken; the queue is reset only after
        // the 10 ms pause.
        synchronized (this.lock) {
            this.lock.notifyAll();
        }

        try {
            Thread.sleep(10L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.queue.reset();
        this.source = this.host.transport;
        this.connection = this.source.connection;
        UsbScopeDevice transport = this.source;
        this.endpoint = transport.usbInterface.getEndpoint(transport.endpointIndex);
        this.channel = channels;
        // rate is static, so this value is shared by every UsbSampler instance.
        rate = param;
        this.bufferSize = engine.frameLength;

        double band = engine.getBandValue(8);
        int workerChannel = this.channel;
        // A band value of exactly 2.0 from getBandValue(8) starts the worker with 0 as its last
        // argument; any other value uses 1.
        if (band == 2.0) {
            new ScopeWorkerThread(this, engine, workerChannel, 0).start();
        } else {
            new ScopeWorkerThread(this, engine, workerChannel, 1).start();
        }
    }

    /**
     * Does nothing before start2 has created the queue. Waiters on lock are woken before and after
     * a 20 ms pause, and then drainQueue releases the ready slots after its own 20 ms wait.
     */
    public final void stop() {
        if (this.queue != null) {
            this.running = false;
            synchronized (this.lock) {
                this.lock.notifyAll();
            }

            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (this.lock) {
                this.lock.notifyAll();
            }

            this.drainQueue();
        }
    }

}
