/*
 * Central store for one live scope session. Device events enter through notifyEvent (via
 * Callback); events 5 and 9 run update, which copies and filters the device waveforms into the
 * per-slot buffers and computes the figures of each channel. It then feeds the math channel,
 * aligns the record to the trigger crossing and passes the frame to the logic channels. Event 9
 * also retunes the FFT and the rate analyzer to the new sample rate, and refresh packs the
 * selected slot for the FFT. applyConfig instead fills the slots from a loaded recording until the
 * next device update replaces it.
 */
package com.mideto;

import java.util.ArrayList;

/**
 * Live scope session: the channel samples of the device hub, their statistics, FFT and audio
 * outputs, and the listeners that are told about each event code (MainActivity.setSize).
 */
public class Session {
    public static final int SLOTS = 10; // 0..3 analog, 4..7 references, 8 spare, 9 math

    /**
     * The constructor points all six controller names at the one device passed in.
     */
    public final ScopeController5 device, handle, scopeController, controller, state, signals;
    public final FftProcessor fft, fftProcessor;
    public final ArrayList<ScopeView> views = new ArrayList<>();
    public final ArrayList<Startable> listeners = new ArrayList<>();
    public final ArrayList<Object> overlays = new ArrayList<>();
    /**
     * Every per-slot array is filled for all SLOTS entries in the constructor.
     */
    public final ChannelState2[] traces = new ChannelState2[SLOTS];
    public final StatsAccumulator[] stats = new StatsAccumulator[SLOTS];
    public final ChannelData[] channelData = new ChannelData[SLOTS];
    public final float[][] samples = new float[SLOTS][];
    public final ScopeController4[] channels = new ScopeController4[4];
    /**
     * inputs and buffers name the same arrays as channelData and samples, so writes through either
     * name are shared.
     */
    public final ChannelData[] inputs = channelData;
    public final float[][] buffers = samples;
    public final ExtraData extraData = new ExtraData();
    /**
     * All four Info names refer to one object.
     */
    public final Info info = new Info(), fileInfo = info, deviceInfo = info, connection = info;
    public final RawFlags config = new RawFlags();

    public volatile TriggerController triggerController;
    public volatile Callback callback;
    public volatile DigitalChannels bufferManager;
    public volatile EventCollector eventCollector;
    public volatile AudioPlayer2 audioPlayer;
    public volatile ToneAlarm toneAlarm;
    public volatile RateAnalyzer rateAnalyzer;
    public volatile ValueListener valueListener;
    public volatile ScopeConnection2 reporter; // the connection that a loaded file replaces: CH1's, closed first when open
    public volatile VehicleInfo header = new VehicleInfo();
    public volatile boolean initialized, ready, dataReady, hasData, recorded, offline;
    public volatile int sampleCount, dataLength, blockSize, memoryDepth, depth, depthExponent, index, mode, offsetX;
    public volatile int width, height;
    public volatile double sampleRate, sampleInterval, rate, targetRate, timeScale, timeOffset, timebase, displayWidth;

    public Session(ScopeController5 device) {
        // Each per-slot object is created for every slot. Only analog slots 0..3 get a full-sized
        // record buffer; the rest start empty, so isChannelActive reports them inactive.
        this.device = handle = scopeController = controller = state = signals = device;
        for (int i = 0; i < SLOTS; i++) {
            traces[i] = new ChannelState2(i);
            stats[i] = new StatsAccumulator();
            channelData[i] = new ChannelData();
            samples[i] = new float[i < 4 ? 147556 : 0]; // record-sized, as the trigger's: the traces read ahead in it
        }
        for (int i = 0; i < channels.length; i++) channels[i] = new ScopeController4(i);
        // CH1's connection starts as the reporter.
        reporter = channels[0];
        // fft and fftProcessor name the same processor.
        fft = fftProcessor = new FftProcessor(this, 4096, 1.0E6);
    }

    /** Named data of one channel slot, filled from the samples on each data event. */
    public static final class ChannelData {
        /**
         * scale starts at -1 and holds it until the first data event writes the device's channel
         * value.
         */
        public volatile double scale = -1, range, deviation, min, max, average, amplitude, duty, voltage, minValue, maxValue;
        public volatile int type, attenuation;
        public volatile boolean enabled;

        public final boolean isActive() {
            return enabled;
        }
    }

    public static final class ExtraData {
        public volatile int channelIndex;
        /**
         * Starts as an empty array, so getSampleCount returns 0 before any data.
         */
        public volatile float[] samples = new float[0];

        public final int getSampleCount() {
            return samples.length;
        }
    }

    public static final class Info {
        public volatile String name = "", description = "", deviceName = "";

        public final String getName() {
            return name;
        }

        public final String getLabel() {
            return name;
        }

        /** The title typed before a save; it is also the label the exporters name the file by. */
        public final void setDescription(String text) {
            // After this call name and description hold the same text, so getName and getLabel
            // both return the typed title.
            description = name = text;
        }
    }

    public static final class RawFlags {
        public volatile boolean rawA, rawB;
    }

    /** Device listener: copies the device waveforms into the session on every event. */
    public final class Callback implements ValueListener {
        @Override
        public final void setSize(int code) {
            // Every device event is routed to the session's event handling.
            notifyEvent(code);
        }
    }

    public final void notifyEvent(int code) {
        // 5 and 9 are the codes that pull a new frame from the device.
        if (code == 5 || code == 9) update(true);
        if (fft != null && fft.enabled && code == 9) { // the bins' scale follows the source's rate
            fft.sampleRate = sampleRate;
            // Example: at a 1 MHz rate with 4096 bins the step is about 244.14 Hz and the half-bin
            // width about 122.07 Hz.
            fft.halfBinWidth = (fft.frequencyStep = sampleRate / fft.fftSize) / 2;
            refresh(15);
        }
        if (code == 9 && rateAnalyzer != null) { // the analyzer divides sample counts by these rates
            // All four rate fields get the same value before the analyzer is restarted without its
            // second option.
            rateAnalyzer.sampleRate = rateAnalyzer.peakTracker.value = rateAnalyzer.spectralEstimator.value = rateAnalyzer.autoCorrelator.value = sampleRate;
            rateAnalyzer.start(this, false);
        }
        if (code == 202 || code == 203) for (int ch = 0; ch < 4; ch++) traces[ch].refreshFrom(device); // the panels show the new coupling
        // 303 starts every registered listener and 304 stops them; other codes leave them alone.
        if (code == 303) for (Startable s : listeners) s.start();
        else if (code == 304) for (Startable s : listeners) s.stop();
    }

    /**
     * Reads the waveforms of the device channels, filters them, recomputes the per-channel figures and hands
     * the frame on: math channel, trigger search, logic channels. Every source's frame event comes here.
     */
    public final synchronized void update(boolean fromDevice) {
        if (!fromDevice) { // the UI thread's turn of a frame (ServiceCheckTask 0): the graphs take the new buffers
            for (ScopeView v : views) {
                v.setSize(220);
                ((Startable) v).stop(); // the channels' state and bounds, then the viewport
                ((Startable) v).start();
            }
            return;
        }
        // With no device there is nothing to read and the frame figures stay as they were.
        if (device == null) return;
        sampleRate = device.getTriggerVoltage(); // the hub's name for the current range's sample rate
        FilterBank filters = FilterBank.getInstance();
        if (filters != null && filters.sampleRate != sampleRate) filters.setSampleRate(sampleRate); // the DSP filters run at the source's rate
        // At most four device channels are read, one for each analog slot.
        int n = Math.min(device.getChannelCount(), 4);
        for (int ch = 0; ch < n; ch++) {
            float[] w = device.getWaveform(ch);
            // A channel with no waveform keeps its previous samples and figures.
            if (w == null || w.length == 0) continue;
            if (samples[ch].length < 147556) samples[ch] = new float[147556]; // a loaded recording left a shorter buffer
            float[] s = samples[ch];
            // A waveform longer than the buffer is cut to the buffer length, at least 147556
            // samples.
            int len = Math.min(w.length, s.length);
            for (int i = 0; i < len; i++) s[i] = filters != null ? filters.applyFilter(ch, w[i]) : w[i]; // the channel's invert and DSP filter (slots 0..3)
            ChannelData d = channelData[ch];
            d.enabled = device.isChannelEnabled(ch);
            // min and max start at the extreme values so the first sample replaces both.
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0, sq = 0;
            int high = 0;
            for (int i = 0; i < len; i++) {
                float v = s[i];
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
                sq += v * v;
            }
            // Example: samples 0, 0, 1, 1 give average 0.5, two samples above it so duty 50 %, and
            // deviation sqrt(0.5 - 0.25) = 0.5.
            double avg = sum / len;
            for (int i = 0; i < len; i++) if (s[i] > avg) high++;
            d.min = d.minValue = min;
            d.max = d.maxValue = max;
            d.average = avg;
            d.voltage = Math.max(0, traces[ch].calc.trend); // the voltmeter's F: the frequency last measured
            d.amplitude = d.range = max - min;
            // Clamping at 0 keeps rounding from producing the square root of a tiny negative.
            d.deviation = Math.sqrt(Math.max(0, sq / len - avg * avg));
            d.duty = 100.0 * high / len;
            d.scale = device.getChannelValue(ch);
            traces[ch].refreshFrom(device); // the trace's settings, figures and time extent
            traces[ch].calc.accumulate(len, s);
            traces[ch].calc.applyRange();
            traces[ch].calc.setOffsets(0, len / sampleRate);
            // With several channels these counts end as the last processed channel's length.
            sampleCount = dataLength = blockSize = len;
        }
        // A zero or negative rate gives interval 0 instead of dividing by zero.
        sampleInterval = sampleRate > 0 ? 1.0 / sampleRate : 0;
        rate = sampleRate;
        memoryDepth = device.getMemoryDepth();
        ScopeEngine math = ScopeEngine.getInstance();
        if (math.running) { // the math channel: modes 0..7 sample by sample, 8..12 on the whole frame
            math.reset(sampleRate, traces[0].attenuation, traces[1].attenuation);
            if (math.isWaveMode()) for (int i = 0; i < sampleCount; i++) math.computeSample(samples, i);
            else math.processBlock(samples[0], samples[1], math.samples, traces[0].calc, sampleCount);
            math.scope.calc.commit(sampleCount, true);
            math.scope.calc.applyRange();
            math.scope.calc.setOffsets(0, sampleCount / sampleRate); // the channels' time extent
        }
        // The volatile field is read once so the check and the use see the same controller.
        TriggerController trigger = triggerController;
        // trigger.index < n means the source slot was refreshed in this frame.
        if (trigger != null && trigger.index < n && !device.isRollMode()) { // out of roll mode the record is placed at the trigger crossing
            TriggerController.SampleTracker tracker = TriggerController.tracker;
            float[] s = samples[trigger.index];
            tracker.size = sampleCount; // the record this frame fills, searched from its centre
            tracker.center = sampleCount / 2;
            tracker.reset();
            for (int i = 1; i < sampleCount; i++) tracker.checkCrossing(s[i - 1], s[i], i);
            tracker.computeTrigger();
            // Example: 1000 samples and a crossing at 700 give shift 200, moving every record left
            // so the crossing lands at 500; no crossing found (index 0 or less) leaves the records
            // in place.
            int shift = tracker.crossingIndex > 0 ? tracker.crossingIndex - tracker.center : 0;
            for (int ch = 0; ch < n; ch++) place(samples[ch], shift);
            // The math trace is moved by the same shift so it stays aligned with its sources.
            if (math.running) place(math.samples, shift);
        }
        if (bufferManager != null) bufferManager.onData(this, samples, traces, device.getDigitalData()); // the logic channels and decoders
        // Both flags are set even when no channel delivered data this frame.
        dataReady = hasData = true;
    }

    /** Moves the frame's record by {@code shift} samples, the trigger crossing to its centre; the end it leaves holds the last value. */
    private void place(float[] s, int shift) {
        // Example: len 10, shift 3 gives kept 7; s[3..9] moves to s[0..6], then s[7..9] take s[6].
        // Shift -3 moves s[0..6] to s[3..9] and fills s[0..2] with s[3].
        int len = sampleCount, kept = len - Math.abs(shift);
        // A shift at least as large as the record leaves it unchanged.
        if (shift == 0 || kept <= 0) return;
        System.arraycopy(s, Math.max(shift, 0), s, Math.max(-shift, 0), kept);
        if (shift > 0) java.util.Arrays.fill(s, kept, len, s[kept - 1]);
        else java.util.Arrays.fill(s, 0, -shift, s[-shift]);
    }

    /** The FFT reads (re, im) pairs: each sample of its channel with a zero imaginary part. */
    private final float[][] fftPairs = new float[SLOTS][];

    public final void refresh(int code) {
        // Nothing is done while the FFT is off or its selected slot has no buffer.
        if (fft == null || !fft.enabled || samples[fft.selectedChannel] == null) return;
        int ch = fft.selectedChannel;
        float[] w = samples[ch];
        // Room for every sample as a pair, and never less than fftSize pairs: a 147556-sample slot
        // needs 295112 floats.
        int size = 2 * Math.max(w.length, fft.fftSize);
        if (fftPairs[ch] == null || fftPairs[ch].length < size) fftPairs[ch] = new float[size];
        for (int k = 0; k < w.length; k++) {
            fftPairs[ch][2 * k] = w[k];
            fftPairs[ch][2 * k + 1] = 0f;
        }
        java.util.Arrays.fill(fftPairs[ch], 2 * w.length, fftPairs[ch].length, 0f); // a shorter frame leaves nothing of the last
        // Code 15, the rate-change path, is passed on as the processor's flag.
        fft.processFrame(this, fftPairs, code == 15);
    }

    public final void save(int code) {
        // Saving only repeats the FFT refresh for the given code.
        refresh(code);
    }

    public final void dispatchCommand(int code) {
        // The code is ignored; postInvalidate lets this redraw request come from any thread.
        for (ScopeView v : views) v.postInvalidate();
    }

    public final int getChannelCount() {
        return device.getChannelCount();
    }

    public final int getSourceCount() {
        int n = 0;
        // Counts only enabled analog slots 0..3.
        for (int i = 0; i < 4; i++) if (isChannelEnabled(i)) n++;
        return n;
    }

    public boolean isChannelEnabled(int i) {
        // Analog slots ask the device and are off past its channel count; other slots use the
        // trace flag, and indices at or past SLOTS are reported off.
        if (i < 4) return i < device.getChannelCount() && device.isChannelEnabled(i);
        return i < SLOTS && traces[i].enabled;
    }

    public final boolean isEnabled(int i) {
        return isChannelEnabled(i);
    }

    public final boolean isChannelActive(int i) {
        // Enabled but empty slots, such as the spare slots at their initial length 0, are not
        // active.
        return isChannelEnabled(i) && samples[i].length > 0;
    }

    public ChannelState2 getChannel(int i) {
        return traces[i];
    }

    public int getChannelScale(int i) {
        return traces[i].attenuation;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public ScopeController5 getConfig() {
        return device;
    }

    /** Loads a recording: header, timing, channel settings and samples (the next device update replaces them). */
    public void applyConfig(ParsedRecording source) {
        header.copyFrom(source.settings);
        timebase = sampleRate = rate = source.timebase;
        offsetX = source.offsetX;
        sampleCount = dataLength = source.sampleCount;
        // Every trace is switched off first, so only channels present in the recording show.
        for (ChannelState2 trace : traces) trace.enabled = false;
        for (ChannelInfo2 ch : source.channels) {
            // Only channels 0..3 are loaded; higher indices and channels without data are skipped.
            java.nio.FloatBuffer data = ch.channelIndex > 3 ? null : source.getChannelFloatBuffer(ch.channelIndex);
            if (data == null) continue;
            traces[ch.channelIndex].applyConfig(ch);
            // The copy is capped at the recording's sample count and at the data the buffer holds;
            // the next device update grows a shorter buffer back to full size.
            samples[ch.channelIndex] = new float[Math.min(sampleCount, data.remaining())];
            data.get(samples[ch.channelIndex]);
        }
        // The interval follows the recording's rate, 0 if that rate is not positive.
        sampleInterval = sampleRate > 0 ? 1.0 / sampleRate : 0;
        hasData = dataReady = recorded = true;
        dispatchCommand(0);
    }

    public void cycleChannelCoupling(int channel) {
        // Cycles the device coupling through 0, 1, 2 and back to 0.
        device.setChannelCoupling(channel, (device.channelModes[channel] + 1) % 3);
    }

    public final ChannelState2 getChannelSettings(int i) {
        return traces[i];
    }

    public String getChannelName(int i) {
        String label = traces[i].label;
        // Without a label, slot 9 is "MATH" and any other slot i is "CH" plus i + 1, e.g. slot 4
        // gives "CH5".
        return label != null ? label : (i == 9 ? "MATH" : "CH" + (i + 1));
    }

    public final String getName(int i) {
        return getChannelName(i);
    }

    public final String getLabel(int i) {
        return getChannelName(i);
    }

    public final int getMode(int i) {
        return traces[i].coupling;
    }

    public final float[] getSamples(int i) {
        return samples[i];
    }

    public final float[] channelSamples(int i) {
        return samples[i];
    }

    public final ChannelData getChannelData(int i) {
        return channelData[i];
    }

    public final ChannelData getChannelInfo(int i) {
        return channelData[i];
    }

    public final ChannelData getStats(int i) {
        return channelData[i];
    }

    public final StatsAccumulator getTrace(int i) {
        return stats[i];
    }

    public final StatsAccumulator channelStats(int i) {
        return stats[i];
    }

    public final int getChannelDc(int i) {
        return traces[i].attenuation;
    }

    public final StatsAccumulator getTrigger(int i) {
        return traces[i].calc;
    }

    public final double getTimeWindow() {
        // Example: a 1 µs interval and 1000 samples give a 1 ms window.
        return sampleInterval * sampleCount;
    }
}
