/*
 * Turns two scope channels into paired X-Y sample buffers and hands them to a background
 * AnalysisThread through the shared lock object and the ready flag. setRunning(true) copies
 * labels, ranges and modes from either the captured Session or the live device, starts the thread
 * and, for captured data, fills the buffers through loadAdvanced or loadBasic. While running,
 * message 9 in setSize copies each device block into samplesA and samplesB, sets validCount and
 * symmetric statistics offsets, and wakes the waiter. In dual-channel mode channel 1 feeds A,
 * channel 0 feeds B, and data may pass a forward-then-backward filter of which only the middle
 * half is kept.
 */
package com.mideto;

import static java.lang.System.arraycopy;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class ChartAxes implements ValueListener {
    public final Session session;
    public final ScopeController5 device;
    public final CountdownTimer timer;
    /**
     * Monitor that waiting code is woken on: notified when a block becomes ready, when a load
     * finishes and when running is switched off.
     */
    public volatile Object lock;
    public volatile boolean running, ready;
    public boolean paused;
    /**
     * Each array holds 147556 floats; the upper half, from index 73778, doubles as a staging area
     * for short live blocks before they are moved to the front.
     */
    public volatile float[] samplesB, scaledB, samplesA, scaledA;
    /**
     * writeOffset counts staged short-block samples; sampleCount is the block or kept length;
     * validCount is how many leading samples of samplesA and samplesB are currently usable.
     */
    public volatile int writeOffset, sampleCount, validCount;
    public volatile double rangeA, rangeB;
    public volatile int indexA, indexB, modeA, modeB;
    public final ProcessingStarter scalerA, scalerB;
    public volatile boolean validChannelA, validChannelB;
    public volatile String labelX, labelY;
    public volatile double scale, accumulator, threshold;
    public volatile long timeA, timeB, timeC;
    public volatile int periodA, periodB, memoryDepth;
    public RangeChangeHandler rangeListener;
    public boolean dualChannel;
    public volatile boolean processing;
    public volatile double delay = Double.MAX_VALUE;
    public final MarkerOverlay.Slot frameCounter = new MarkerOverlay.Slot();
    public final StatsAccumulator channelA, channelB;

    /**
     * Returns null while the app is shutting down or no MainActivity exists, so callers must check
     * before use.
     */
    public static ChartAxes getInstance() {
        if (!App.isShutdown() && (MainActivity.getInstance() != null))
            return MainActivity.getInstance().overlayView;
        return null;
    }

    /**
     * False both when no instance can be reached and when the instance is stopped.
     */
    public static boolean isRunning() {
        if (getInstance() == null)
            return false;
        return getInstance().running;
    }

    public ChartAxes(Session session) {
        dualChannel = true;
        lock = new Object();
        paused = false;
        this.session = session;
        device = session.device;
        scalerA = new ProcessingStarter();
        scalerB = new ProcessingStarter();
        // 147556 is twice the staging offset 73778, so a short block staged at 73778 plus
        // writeOffset stays inside the array as long as writeOffset stays below 73778 minus the
        // block size.
        samplesB = new float[147556];
        scaledB = new float[147556];
        samplesA = new float[147556];
        scaledA = new float[147556];
        channelA = new StatsAccumulator();
        channelB = new StatsAccumulator();
        // A stored "xyp" of 1 selects the dual-channel filtered mode; any other value, including
        // the default 0, selects the plain mode.
        dualChannel = (PrefsStore.getInt2("xyp", 0) == 1);
        running = false;
        ready = false;
        timer = new CountdownTimer();
        synchronized (lock) {
            lock.notify();
        }
        App.addListener(this);
    }

    @Override
    public final void setSize(int messageId) {
        // Messages 5, 23 and 305 stop the view, 9 delivers a data block, 15 and 1404 start an
        // AnalysisThread with argument 2, 200 refreshes scale and memory depth, 206 refreshes
        // modes; any other id is ignored.
        switch (messageId) {
            case 5:
                setRunning(false);
                break;
            case 9:
                if (!running) return;

                // In dual-channel mode the waveforms are swapped so device channel 1 becomes A and
                // channel 0 becomes B; the plain mode keeps 0 as A and 1 as B.
                sampleCount = device.getBufferSize();
                float[] inputA, inputB;
                if (dualChannel) {
                    inputA = device.getWaveform(1);
                    inputB = device.getWaveform(0);
                } else {
                    inputA = device.getWaveform(0);
                    inputB = device.getWaveform(1);
                }

                // Short blocks are collected behind offset 73778 and moved to the front once more than 100 samples are buffered.
                if (sampleCount < 1000) {
                    // Worked case: with 40-sample blocks, writeOffset goes 40, then 80, both
                    // returning early, then 120, which exceeds 100 and triggers the move below.
                    arraycopy(inputA, 0, samplesA, 73778 + writeOffset, sampleCount);
                    arraycopy(inputB, 0, samplesB, 73778 + writeOffset, sampleCount);
                    writeOffset += sampleCount;
                    if (writeOffset <= 100)
                        return;
                    // The staged samples are copied to index 0 and writeOffset resets, so the next
                    // short block starts a fresh batch; statistics are not recomputed on this
                    // path.
                    validCount = writeOffset;
                    arraycopy(samplesB, 73778, samplesB, 0, validCount);
                    arraycopy(samplesA, 73778, samplesA, 0, validCount);
                    writeOffset = 0;
                } else {
                    final int n;
                    final int bits = sampleCount;
                    if (dualChannel) {
                        // The validity checks decide below whether each channel's filtered result
                        // or its unfiltered input is kept.
                        validChannelA = GeometryValidator.isValidH(device.getChannel(1));
                        validChannelB = GeometryValidator.isValidH(device.getChannel(0));
                        // Forward and backward filter pass; only the middle half is kept.
                        for (int i = 0; i < bits; i++) {
                            scaledA[i] = (float) scalerA.filter(inputA[i]);
                            // B is negated and divided by 1000 before filtering, and the
                            // unfiltered fallback below applies the same transform so both cases
                            // share one scale.
                            scaledB[i] = (float) scalerB.filter(-inputB[i] / 1000);
                        }
                        // Running the same filters backward over their own output follows the
                        // forward pass, so the result depends on both directions of the block.
                        for (int i = bits - 1; i >= 0; i--) {
                            scaledA[i] = (float) scalerA.filter(scaledA[i]);
                            scaledB[i] = (float) scalerB.filter(scaledB[i]);
                        }
                        // Worked case: 2000 samples give offset 500 and n 1000, keeping indices
                        // 500 to 1499; sampleCount is overwritten with the kept length.
                        int offset = bits / 4;
                        n = bits / 2;
                        sampleCount = n;
                        if (validChannelB)
                            arraycopy(scaledB, offset, samplesB, 0, n);
                        else
                            for (int i = 0; i < n; i++)
                                samplesB[i] = -inputB[i + offset] / 1000;
                        if (validChannelA)
                            arraycopy(scaledA, offset, samplesA, 0, n);
                        else
                            arraycopy(inputA, offset, samplesA, 0, n);
                        // Statistics are rebuilt from the kept samples only; the plain-mode branch
                        // leaves them as they were.
                        channelA.reset();
                        channelB.reset();
                        for (int i = 0; i < n; i++) {
                            channelA.addSample(samplesA[i]);
                            channelB.addSample(samplesB[i]);
                        }
                        channelA.commit(n, true);
                        channelB.commit(n, true);
                    } else {
                        // Plain mode copies the whole block unfiltered and keeps its full length.
                        n = bits;
                        arraycopy(inputA, 0, samplesA, 0, n);
                        arraycopy(inputB, 0, samplesB, 0, n);
                    }
                    validCount = n;
                }

                // Dual-channel mode fixes modeA at 4 and modeB at 7, while plain mode reads both
                // from the device.
                if (dualChannel) {
                    modeB = 7;
                    modeA = 4;
                    indexA = device.getChannel(1).channelIndex;
                    indexB = device.getChannel(0).channelIndex;
                    rangeA = device.getChannel(1).fullScale;
                    rangeB = device.getChannel(0).fullScale;
                } else {
                    modeA = device.getChannelRange(0);
                    modeB = device.getChannelRange(1);
                    indexA = device.getChannel(0).channelIndex;
                    indexB = device.getChannel(1).channelIndex;
                    rangeA = device.getChannel(0).fullScale;
                    rangeB = device.getChannel(1).fullScale;
                }
                // Worked case: validCount 1000 and scale 500 give span() 2.0, so each channel's
                // offsets become -1.0 and 1.0.
                channelA.smoothRange(channelA.minValue, channelA.maxValue);
                channelB.smoothRange(channelB.minValue, channelB.maxValue);
                channelA.offsetLow = -span() / 2;
                channelA.offsetHigh = span() / 2;
                channelB.offsetLow = -span() / 2;
                channelB.offsetHigh = span() / 2;
                // The waiter is notified only on the first ready block after a start; later blocks
                // just overwrite the buffers.
                if (!ready) {
                    ready = true;
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                break;
            case 15:
                if (!running) return;
                // A new thread is created for every such message while running.
                new AnalysisThread(this, 2).start();
                break;
            case 23:
                setRunning(false);
                break;
            case 200:
                // Setting scale here also restarts the dual-channel scalers through applyScale.
                applyScale(device.getTriggerVoltage());
                memoryDepth = device.getMemoryDepth();
                break;
            case 206:
                if (dualChannel) {
                    modeB = 7;
                    modeA = 4;
                } else {
                    modeA = device.getChannelRange(0);
                    modeB = device.getChannelRange(1);
                }
                break;
            case 305:
                setRunning(false);
                break;
            case 1404:
                if (!running) return;
                new AnalysisThread(this, 2).start();
                break;
        }
    }

    /**
     * Divides the usable sample count by scale; a zero scale gives an infinite span, or NaN when
     * validCount is also 0.
     */
    public final double span() {
        return (double) validCount / scale;
    }

    /**
     * Reads MainActivity's scopeState, not this instance's session, and needs that activity to
     * exist.
     */
    public final void loadAdvanced() {
        final Session state = MainActivity.getInstance().scopeState;
        sampleCount = state.sampleCount;

        if (dualChannel) {
            validChannelA = GeometryValidator.isValidL(state.getTrace(1));
            validChannelB = GeometryValidator.isValidL(state.getTrace(0));
            // The scalers are started with the session's sample rate before the filter loops below
            // use them.
            applyScale(state.sampleRate);
            labelX = state.getLabel(1);
            labelY = state.getLabel(0);
            modeB = 7;
            modeA = 4;
            indexA = state.getChannel(1).channelIndex;
            indexB = state.getChannel(0).channelIndex;
            // Captured data takes its ranges from calc.maxValue, whereas live blocks use each
            // channel's fullScale.
            rangeA = state.getChannel(1).calc.maxValue;
            rangeB = state.getChannel(0).calc.maxValue;
            final float[] rawA = state.getSamples(1);
            final float[] rawB = state.getSamples(0);
            final int n = sampleCount;
            for (int i = 0; i < n; i++) {
                scaledA[i] = (float) scalerA.filter(rawA[i]);
                scaledB[i] = (float) scalerB.filter(-rawB[i] / 1000);
            }
            for (int i = n - 1; i >= 0; i--) {
                scaledA[i] = (float) scalerA.filter(scaledA[i]);
                scaledB[i] = (float) scalerB.filter(scaledB[i]);
            }
            // Worked case: 4000 samples give offset 1000 and len 2000; unlike the live path, the
            // filtered result is always kept here whatever the validity flags say.
            int offset = n / 4;
            int len = n / 2;
            sampleCount = len;
            arraycopy(scaledB, offset, samplesB, 0, len);
            arraycopy(scaledA, offset, samplesA, 0, len);
            channelA.reset();
            channelB.reset();
            for (int i = 0; i < len; i++) {
                channelA.addSample(samplesA[i]);
                channelB.addSample(samplesB[i]);
            }
            channelA.commit(len, true);
            channelB.commit(len, true);
            // The periods come from the newly loaded buffer contents.
            periodA = (int)ZeroCrossing.zeroCrossingPeriod(samplesA, len, scale);
            periodB = (int)ZeroCrossing.zeroCrossingPeriod(samplesB, len, scale);
        } else {
            validChannelA = GeometryValidator.isValidL(state.getTrace(0));
            validChannelB = GeometryValidator.isValidL(state.getTrace(1));
            labelX = state.getLabel(0);
            labelY = state.getLabel(1);
            modeA = state.getMode(0);
            modeB = state.getMode(1);
            indexA = state.getChannel(0).channelIndex;
            indexB = state.getChannel(1).channelIndex;
            rangeA = state.getChannel(0).calc.maxValue;
            rangeB = state.getChannel(1).calc.maxValue;
            // Ranges and periods come straight from the captured traces instead of being
            // recomputed from the samples.
            channelA.setRange(state.getTrace(0).min, state.getTrace(0).max);
            channelB.setRange(state.getTrace(1).min, state.getTrace(1).max);
            periodA = (int)state.getTrace(0).period;
            periodB = (int)state.getTrace(1).period;
            arraycopy(state.getSamples(0), 0, samplesA, 0, sampleCount);
            arraycopy(state.getSamples(1), 0, samplesB, 0, sampleCount);
        }
        validCount = sampleCount;
        // Uses sampleCount after any halving: 2000 kept samples at a rate of 1000 give limit 2.0
        // and offsets of -1.0 and 1.0.
        double limit = (double)sampleCount / state.sampleRate;
        channelB.offsetLow = -limit / 2;
        channelB.offsetHigh = limit / 2;
        channelA.offsetLow = -limit / 2;
        channelA.offsetHigh = limit / 2;
        // Setting ready before notify lets the woken waiter see the new buffers as usable.
        ready = true;
        synchronized (lock) {
            lock.notify();
        }
        return;
    }

    /**
     * Copies captured traces unfiltered with their stored ranges and periods, regardless of
     * dualChannel.
     */
    public final void loadBasic() {
        final Session state = MainActivity.getInstance().scopeState;
        sampleCount = state.sampleCount;
        labelX = state.getLabel(0);
        labelY = state.getLabel(1);
        modeA = state.getMode(0);
        modeB = state.getMode(1);
        indexA = state.getChannel(0).channelIndex;
        indexB = state.getChannel(1).channelIndex;
        rangeA = state.getChannel(0).calc.maxValue;
        rangeB = state.getChannel(1).calc.maxValue;
        channelA.setRange(state.getTrace(0).min, state.getTrace(0).max);
        channelB.setRange(state.getTrace(1).min, state.getTrace(1).max);
        periodA = (int)state.getTrace(0).period;
        periodB = (int)state.getTrace(1).period;
        arraycopy(state.getSamples(0), 0, samplesA, 0, sampleCount);
        arraycopy(state.getSamples(1), 0, samplesB, 0, sampleCount);
        validCount = sampleCount;
        double limit = (double)sampleCount / state.sampleRate;
        channelB.offsetLow = -limit / 2;
        channelB.offsetHigh = limit / 2;
        channelA.offsetLow = -limit / 2;
        channelA.offsetHigh = limit / 2;
        ready = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Returns at once when the requested state equals the current one, so repeated calls do not
     * restart the thread or the timer.
     */
    public final void setRunning(boolean newRunning) {
        if (newRunning == running)
            return;
        // Stopping clears ready and notifies lock so anything waiting on it is released.
        if (!newRunning) {
            running = false;
            ready = false;
            paused = false;
            timer.stop();
            synchronized (lock) {
                lock.notify();
            }
            MainActivity.dispatchCommand(1702);
            return;
        }
        // When the device is not stopping, settings come from the captured session; otherwise from
        // the live device channels.
        if (!device.isStopping()) {
            applyScale(session.sampleRate);
            memoryDepth = session.memoryDepth;
            if (dualChannel) {
                labelX = session.getLabel(1);
                labelY = session.getLabel(0);
                modeB = 7;
                modeA = 4;
                indexA = session.getChannel(1).channelIndex;
                indexB = session.getChannel(0).channelIndex;
                rangeA = session.getChannel(1).calc.maxValue;
                rangeB = session.getChannel(0).calc.maxValue;
            } else {
                labelX = session.getLabel(0);
                labelY = session.getLabel(1);
                modeA = session.getMode(0);
                modeB = session.getMode(1);
                indexA = session.getChannel(0).channelIndex;
                indexB = session.getChannel(1).channelIndex;
                rangeA = session.getChannel(0).calc.maxValue;
                rangeB = session.getChannel(1).calc.maxValue;
            }
            // Both branches end with the axis labels forced to "X" and "Y", replacing the channel
            // labels just read.
            labelX = "X";
            labelY = "Y";
        } else {
            // Live mode needs both device channels enabled; otherwise a toast is shown and running
            // stays false.
            if (!device.isChannelEnabled(0) || !device.isChannelEnabled(1)) {
                App.showToastResource(R.string.advice_enable_both_channel);
                return;
            }
            applyScale(device.getTriggerVoltage());
            memoryDepth = device.getMemoryDepth();
            if (dualChannel) {
                labelX = device.getChannel(1).label;
                labelY = device.getChannel(0).label;
                modeB = 7;
                modeA = 4;
                indexA = device.getChannel(1).channelIndex;
                indexB = device.getChannel(0).channelIndex;
                rangeA = device.getChannel(1).fullScale;
                rangeB = device.getChannel(0).fullScale;
            } else {
                modeA = device.getChannelRange(0);
                modeB = device.getChannelRange(1);
                labelX = device.getChannel(0).label;
                labelY = device.getChannel(1).label;
                indexA = device.getChannel(0).channelIndex;
                indexB = device.getChannel(1).channelIndex;
                rangeA = device.getChannel(0).fullScale;
                rangeB = device.getChannel(1).fullScale;
            }
            labelX = "X";
            labelY = "Y";
        }
        // Counters and the staging offset are cleared so the first live block starts a fresh
        // batch.
        running = true;
        ready = false;
        sampleCount = 0;
        validCount = 0;
        writeOffset = 0;
        threshold = Double.MAX_VALUE;
        accumulator = 0;

        // Both channels are enabled only when the device reports a connection.
        if (device.isConnected()) {
            device.setChannelEnabled(0, true);
            device.setChannelEnabled(1, true);
        }
        channelA.reset();
        channelB.reset();
        int selected = DisplaySettings.selected;
        // The timer starts only when the stored "setFPSBtn" preference is true.
        if (PrefsStore.getBoolean2("setFPSBtn", false))
            timer.start();
        // The thread is created before any load, and the load's notify on lock follows its start.
        new AnalysisThread(this, 0).start();
        // Captured data is loaded only on the session path; raw settings on either channel select
        // loadBasic.
        if (!device.isStopping()) {
            if (!session.config.rawA && !session.config.rawB)
                loadAdvanced();
            else
                loadBasic();
        }
        MainActivity.dispatchCommand(1702);
    }

    /** Live data: wakes the analysis loop for the block already in the buffers. */
    public final void tick() {
        ready = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    /** Paused or stopped: reloads the captured session data into the buffers. */
    public final void idle() {
        // Same rule as in setRunning: the filtered load applies only when neither channel is set
        // to raw.
        if (!session.config.rawA && !session.config.rawB)
            loadAdvanced();
        else
            loadBasic();
    }

    /**
     * The scale is always stored, but the scalers are restarted only in dual-channel mode.
     */
    public final void applyScale(double newScale) {
        scale = newScale;
        if (dualChannel) {
            scalerA.startLevelTask(scale, 20000.0, 4);
            scalerB.startLevelTask(scale, 20000.0, 4);
        }
    }
}
