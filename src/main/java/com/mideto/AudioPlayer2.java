/*
 * Plays channel 0 of the connected scope through the speaker. setRunning(true) checks the
 * connection, moves the time base near 50 kHz, forces trigger mode and channel coupling, takes the
 * sample rate from getTriggerVoltage, builds three SampleBuffer2 objects sized from AudioTrack's
 * minimum buffer and starts an AudioPlayer. After that, event 9 in setSize writes each new frame
 * into the buffer at bufferIndex, either resampled to shorts or scaled from floats, moves the ring
 * on and queues the scheduler task. Events 0, 5 and 304, or an out-of-range rate on event 200,
 * stop playback through setRunning(false), which releases the track.
 */
package com.mideto;

import android.media.AudioTrack;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public class AudioPlayer2 implements ValueListener {
    // Speaker impedances in ohms for the output power readout (0 = none).
    public static final int[] IMPEDANCES = {0, 2, 4, 8, 16, 32};

    /**
     * Rate the track is opened at. It equals sampleRate unless capped at 50000 or replaced by the
     * native output rate, and any mismatch makes setSize resample instead of copying floats.
     */
    public volatile int outputRate;
    public final ScopeController5 source;
    public final Session device;
    public float[] buffer;
    public double scale;
    /**
     * Ring of three buffers built by setRunning(true). bufferIndex is the one being filled and
     * wraps to 0 after the last.
     */
    public volatile SampleBuffer2[] buffers = null;
    public int index;
    public int bufferIndex = 0;
    public int currentBuffer = 0;
    public volatile int sampleRate;
    public AudioPlayer track;
    public volatile int minBufferSize;
    public volatile int reserved = 0;
    public String label;
    public Indicator listener;
    public TraceOverlay overlay;
    public final TraceSource trace = new TraceSource();
    public short[] pcmBuffer = null;
    public volatile Object lock;
    public volatile int state;
    public volatile int decimation = 0;
    public double rate;
    public ThdnLabel timer = null;
    public boolean running = false;
    public final BufferSwapper processor;
    public final DelayedTask scheduler;
    public final TaskScheduler queue;

    /**
     * Registers a DrawCallback on the session's listener list, so the session can reach this
     * player from then on. Playback stays off until setRunning(true) succeeds.
     */
    public AudioPlayer2(Session session) {
        this.device = session;
        this.source = session.handle;
        this.running = false;
        this.lock = new Object();
        this.state = 0;
        this.rate = 0.0D;
        this.label = "(NA)";
        this.queue = new TaskScheduler();
        this.scheduler = new DelayedTask(5, new TaskDispatcher(this, 1), 0);
        // Holds one resampled frame; the count that resample returns is how many of these shorts
        // are written into a buffer.
        this.pcmBuffer = new short[4096];

        this.processor = new BufferSwapper();

        DrawCallback callback = new DrawCallback(this, session);
        session.listeners.add(callback);
    }

    @Override
    public final void setSize(int event) {
        switch (event) {
            default:
                return;
            case 5:
            case 0:
                setRunning(false);
                return;
            case 9:
                if (this.running) {
                    // The waveform and channel parameter 2 are read again for every frame, so a
                    // new scale takes effect on the next buffer.
                    this.buffer = this.source.getWaveform(0);
                    this.scale = this.source.getChannelParam(0, 2);
                    int i = this.source.getBufferSize();
                    int j;
                    if (this.sampleRate != this.outputRate) {
                        i = com.mideto.hscope.MainActivity.getInstance().resample((double) this.outputRate / this.sampleRate,
                                this.source.device != null ? this.source.device.shortBuffers[0] : null, this.pcmBuffer, i,
                                decimation);
                        j = this.buffers[this.bufferIndex].fillFromShorts(this.pcmBuffer, 0, i);
                    } else {
                        j = this.buffers[this.bufferIndex].fillFromFloats(this.scale, 0, i, this.buffer);
                    }
                    // On -1 or -2 the ring stays put and nothing is queued. Any other j is reused
                    // below as the start offset for writing the same frame into the next buffer
                    // once the index has moved.
                    if (j != -2 && j != -1) {
                        if (this.buffers != null) {
                            // The index moves under the array's monitor, so code locking the same
                            // array never sees it half updated.
                            synchronized (this.buffers) {
                                if (++this.bufferIndex == this.buffers.length) {
                                    this.bufferIndex = 0;
                                }
                            }
                        }
                        this.queue.enqueue(this.scheduler);

                        if (sampleRate != outputRate) {
                            this.buffers[this.bufferIndex].fillFromShorts(this.pcmBuffer, j, i);
                        } else {
                            this.buffers[this.bufferIndex].fillFromFloats(this.scale, j, i, this.buffer);
                        }
                    }
                }
                return;
            case 200:
                // Re-reads the rate. With a nonzero targetRate, a rate above 50000 or below 25000
                // stops playback: 20000 stops it, 44100 keeps it going.
                if (this.source != null && this.source.getTriggerVoltage() != 0.0F) {
                    this.sampleRate = (int) this.source.getTriggerVoltage();

                    if ((this.device.targetRate != 0.0D) &&
                            ((this.sampleRate > 50000.0D) || (this.sampleRate < 25000.0D))) {
                        setRunning(false);
                        return;
                    }
                }
                return;
            case 304:
                setRunning(false);
        }
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Does nothing when the state already matches. Enabling stops early with a toast if there is
     * no connection or the rate is zero, returns with running unchanged if waitReady fails within
     * 3000, and leaves running false if no track can be sized. Every path that reaches the end
     * notifies listener and sends 1300 to the main activity.
     */
    public final void setRunning(boolean enable) {
        if (this.running != enable) {
            boolean bool = false;
            if (enable) {
                if ((this.source == null) || (!this.source.isConnected()) ||
                        (this.source.getTriggerVoltage() == 0.0F)) {
                    this.running = false;
                    Indicator indicator = this.listener;
                    if (indicator != null) {
                        indicator.execute();
                    }
                    com.mideto.hscope.MainActivity.getInstance().setSize(1300);
                    App.showToastResource(R.string.not_connected);
                    return;
                }

                if (!com.mideto.hscope.MainActivity.getInstance().waitReady(3000, 0L, true)) {
                    return;
                }

                int i;
                // Switch to a time base close to 50 kHz
                if (this.device.targetRate != 50000.0D) {
                    if (this.source.device != null) {
                        // The loop uses source.transferred as its counter and picks the first
                        // voltage level within 3000 of 50000 (48000 qualifies, 45000 does not).
                        // transferred is left at that index, or at the array length when none
                        // matches.
                        for (this.source.transferred = 0;
                             this.source.transferred < this.source.getVoltageLevels().length;
                             this.source.transferred += 1) {
                            if (Math.abs(this.source.getVoltageLevels()[this.source.transferred].frequency - 50000.0D) < 3000.0D) {
                                this.source.setTimeBase(this.source.transferred);
                                break;
                            }
                        }
                    }
                }

                if (!TriggerController.isState(0)) {
                    this.source.setTriggerMode(0);
                }
                if (this.source.channelModes[0] != 1) {
                    this.source.setChannelCoupling(0, 1);
                }
                i = (int) this.source.getTriggerVoltage();
                // Any track from an earlier run is stopped here, before new buffers and a new
                // track replace it.
                release();

                // Without a device this is 127; otherwise it is 2^(bits - 1), e.g. bits 3 gives
                // 4.
                this.decimation = (this.source.device == null ? 127 : (int) Math.pow(2.0D, this.source.device.channels[0].bits - 1));

                this.sampleRate = i;
                this.outputRate = this.sampleRate;
                // A rate of 100000 becomes 50000 and is then resampled by the ratio 0.5 in
                // setSize. A rate of 20000 stays as it is and is copied without resampling.
                if (this.outputRate >= 50000.0D) {
                    this.outputRate = 50000;
                }
                this.minBufferSize = AudioTrack.getMinBufferSize(this.outputRate, 4, 2);
                // getMinBufferSize returns a negative error code when the rate or format is
                // rejected, so a second try uses the device's native output rate.
                if (this.minBufferSize < 0) {
                    this.outputRate = AudioTrack.getNativeOutputSampleRate(1);
                    this.minBufferSize = AudioTrack.getMinBufferSize(this.outputRate, 4, 2);
                }

                // Both tries failed. bool is never set on this path, so running stays false.
                if (this.minBufferSize < 0) {
                    setRunning(false);
                    App.showToast("Not Supported. Native rate: " + AudioTrack.getNativeOutputSampleRate(1));
                    release();
                } else {
                    this.minBufferSize *= 1;
                    this.buffers = new SampleBuffer2[3];

                    for (this.index = 0; this.index < this.buffers.length; this.index += 1) {
                        this.buffers[this.index] = new SampleBuffer2(this.index, this.minBufferSize);
                    }
                    this.bufferIndex = 0;
                    this.currentBuffer = 0;
                    this.track = new AudioPlayer(this.outputRate, this.minBufferSize);
                    this.track.track.play();

                    bool = true;
                }
            } else {
                release();
            }
            this.running = bool;

            if (this.listener != null) {
                this.listener.execute();
            }
            com.mideto.hscope.MainActivity.getInstance().setSize(1300);
        }
    }

    public final void release() {
        // The empty block only waits until no other thread holds lock, and then the track is
        // stopped and dropped.
        synchronized (this.lock) {
        }

        if (this.track != null) {
            this.track.stopAndRelease();
            this.track = null;
        }
    }
}
