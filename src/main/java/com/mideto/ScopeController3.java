/*
 * Runs a four-channel recording session. It arms and stops acquisition on the device, loads a
 * parsed recording into channel state and native buffers, and reloads exported channel data from
 * the export task's temp file. Indices 0–3 map to the channels array and index 9 to ScopeEngine's
 * scope. The volatile flags prepared, triggerPending, finished and aborted carry the session state
 * between startRecording, onRecordingDone, stopRecording and applyConfig. The lock keeps
 * clearBuffers and stopRecording from running at the same time.
 */
package com.mideto;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.mideto.hscope.App;
import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ScopeController3 extends Session {

    /**
     * Always four entries, indexed 0–3; lookups for index 9 go to ScopeEngine instead.
     */
    public volatile ChannelState2[] channels;
    public volatile float[] channel0Data;
    public volatile float[] channel1Data;
    public volatile float[] channel2Data;
    public volatile float[] channel3Data;
    public volatile float[] mathData;
    /**
     * Taken from the native side at construction and again on event 5; the point arrays are sized
     * from it.
     */
    public volatile int recordLength;

    public volatile File tempFile;
    public volatile boolean manualStart;
    /**
     * prepared and triggerPending mark an armed recording; finished is set once data is complete;
     * pendingStop is only raised by onRecordingPressed-style requests while a trigger is pending.
     */
    public volatile boolean prepared, triggerPending, finished, aborted, waiting, pendingStop;
    /**
     * Held for at most a timed 100 ms attempt, by clearBuffers and stopRecording only.
     */
    public volatile ReentrantLock lock;
    public volatile FrameProcessor exportTask;
    public volatile int timeBase;
    public volatile boolean hasDelay;
    public volatile int delayCount;
    public volatile AutomotiveFragment listener = null;
    public volatile double sampleRateHz;
    public volatile double secondsPerSample;
    public ArrayList savedMarkers;
    public volatile double referenceLevel;
    public volatile double refreshMark;
    public int pointIndex;
    public int cursor;
    public volatile int cursorValue;
    public volatile double zoomLevel;
    public volatile double panOffset;
    public volatile double startTime;
    public volatile double stopTime;

    public ScopeController3(ScopeController5 scopeController5) {
        super(scopeController5);
        this.waiting = false;
        this.listener = null;
        this.recordLength = jnia.getRecordLength();
        allocateBuffers();
        prepared = triggerPending = finished = aborted = false;
        sampleCount = 0; sampleRateHz = 0; secondsPerSample = 0;
        // True when the stored "ast" preference is 0 or absent; event 103 re-reads it.
        manualStart = (PrefsStore.getInt2("ast", 0) == 0);
        channels = new ChannelState2[4];
        for(int i=0; i<4; i++) { channels[i] = new ChannelState2(i); }
        lock = new ReentrantLock();
        App.addListener(new ViewEventDispatcher(this, 0));
        tempFile = FileUtils.createCacheFile("___a", "tmp");
        // prepared and triggerPending were both cleared above, so this stop request does nothing
        // at construction.
        handleEvent(200);
        Debug.getNativeHeapSize();
        Debug.getNativeHeapFreeSize();
        Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public ChannelState2 getChannel(int index) {
        // Index 9 returns ScopeEngine's scope; any index outside 0–3 and 9 throws
        // ArrayIndexOutOfBoundsException.
        if(index == 9) return ScopeEngine.getInstance().scope;
        return (channels[index]);
    }

    @Override
    public String getChannelName(int index) {
        return getChannel(index).label;
    }

    @Override
    public int getChannelScale(int index) {
        if(index == 9) return ScopeEngine.getInstance().scope.attenuation;
        return channels[index].attenuation;
    }

    @Override
    public double getSampleRate() {
        return sampleRateHz;
    }

    @Override
    public ScopeController5 getConfig() {
        return device;
    }

    @Override
    public boolean isChannelEnabled(int index) {
        if(index == 9) return ScopeEngine.isRunning();
        return getChannel(index).isActive();
    }

    @Override
    public void applyConfig(ParsedRecording source) {
        // Sets the rate first, because clearBuffers and the channel loads below work with the new
        // timing; clearBuffers(false) keeps the native buffers the source data goes into.
        setSampleRate(source.timebase);
        clearBuffers(false);
        hasDelay = false;
        delayCount = 0;
        if (source.channelMode == 3) {
            hasDelay = true;
            delayCount = source.samplesPerChannel;
        }
        timeBase = source.offsetX;
        header.copyFrom(source.settings);
        int recordedSamples = source.sampleCount;
        // Caps the sample count at the native record length: 2,000,000 recorded with a length of
        // 1,000,000 loads 1,000,000.
        if(recordedSamples > jnia.getRecordLength()) recordedSamples = jnia.getRecordLength();
        sampleCount = recordedSamples;
        for(int i=0; i<4; i++) {
            // Every channel is refreshed from the device before the source's own channel entries
            // overwrite it, so channels missing from the source keep the device settings.
            channels[i].refreshFrom(device);
        }
        ChannelInfo2 midChannel = null;
        DigitalChannels bufferManager = MainActivity.getInstance().bufferManager;
        // The buffer manager is stopped before loadData replaces its contents.
        bufferManager.setRunning(false);
        for(ChannelInfo2 channelInfo : source.channels) {
            // Index 20 is the digital channel: it is held back and passed to loadData, and never
            // indexes the four-entry channels array.
            if(channelInfo.channelIndex == 20) {
                midChannel = channelInfo;
                continue;
            }
            channels[channelInfo.channelIndex].applyConfig(channelInfo);
            device.setChannelCoupling(channelInfo.channelIndex, channels[channelInfo.channelIndex].coupling);
            // Endianness 1 asks the native side to swap that channel's byte order after its
            // configuration is applied.
            if(source.endianness == 1) jnia.swapByteOrder(channelInfo.channelIndex);
        }
        bufferManager.loadData(midChannel, recordedSamples, delayCount);
        for(ChannelInfo2 channelInfo : source.channels) {
            if(channelInfo.channelIndex == 20) continue; //digital channel
            bufferManager.setDecoder(channelInfo.channelIndex, new ProtocolEntry(channelInfo.channelName, ""));
        }
        // A channel-0 maximum still at -Double.MAX_VALUE means no range came with the source, so
        // all four ranges are loaded from the samples.
        if(channels[0].calc.maxValue == -Double.MAX_VALUE) {
            channels[0].calc.loadRange(0, sampleCount);
            channels[1].calc.loadRange(1, sampleCount);
            channels[2].calc.loadRange(2, sampleCount);
            channels[3].calc.loadRange(3, sampleCount);
        }
        channels[0].calc.applyRange();
        channels[1].calc.applyRange();
        channels[2].calc.applyRange();
        channels[3].calc.applyRange();
        double st = channels[0].calc.avg;
        double s1 = channels[1].calc.avg;
        double s2 = channels[2].calc.avg;
        double s3 = channels[3].calc.avg;
        // The reference level is the largest of the four averages: with 0.5, 1.2, 0.8 and -1 it is
        // 1.2.
        st = (s1 > st)? s1 : st;
        st = (s2 > st)? s2 : st;
        st = (s3 > st)? s3 : st;
        referenceLevel = st;
        // Runs the export task on a new single-thread executor so the caller isn't blocked.
        Executors.newSingleThreadExecutor().execute(exportTask::run);
        prepared = triggerPending = aborted = false;
        finished = true;
        savedMarkers = source.extraChannels;
        MainActivity.dispatchCommand(1404);
    }

    @Override
    public void cycleChannelCoupling(int channel) {
        // Cycles 0 → 1 → 2 → 0; with no device object, state 1 is skipped, so 0 goes straight to
        // 2.
        int newState = device.channelModes[channel] + 1;
        if(newState > 2) newState = 0;
        device.setChannelCoupling(channel, (device.device == null && newState == 1)? 2 : newState);
    }

    /**
     * Clears the header fields, restores the nickname from preferences, then clears buffers with a
     * native reset too.
     */
    public void resetState() {
        header.signalName = null;
        header.serial = null;
        header.comment = null;
        header.nickname = PrefsStore.getString2("setRepA", "Nickname");
        header.mode = null;
        MainActivity.getInstance().sendCommand(1900, 1, "", 1, 2, 3);
        FileUtils.clearTempDir();
        clearBuffers(true);
    }

    public void allocateBuffers() {
        // One float per two percent of the record, plus one: a record length of 100,000 gives 2001
        // entries per array.
        channel0Data = new float[recordLength * 2 / 100 + 1];
        channel1Data = new float[recordLength * 2 / 100 + 1];
        mathData = new float[recordLength * 2 / 100 + 1];
        ByteUtils.fillByDoubling(Float.MAX_VALUE, channel0Data);
        ByteUtils.fillByDoubling(Float.MAX_VALUE, channel1Data);
        ByteUtils.fillByDoubling(Float.MAX_VALUE, mathData);
        channel2Data = new float[recordLength * 2 / 100 + 1];
        channel3Data = new float[recordLength * 2 / 100 + 1];
        ByteUtils.fillByDoubling(Float.MAX_VALUE, channel2Data);
        ByteUtils.fillByDoubling(Float.MAX_VALUE, channel3Data);
        // Replaces exportTask, so earlier holders keep the old FrameProcessor.
        this.exportTask = new FrameProcessor(this);
    }

    /**
     * Does not stop anything itself; it only sets pendingStop when a trigger is pending.
     */
    public void onRecordPressed() {
        if(manualStart) {
            App.showToast("Set the Automotive Recording Start to MANUAL");
            return;
        }
        if(!prepared) App.showToast("Press REC button to prepare for recording");
        if(triggerPending) pendingStop = true;
    }

    /** REC: arms a recording at the source's rate; the draw tick (MainActivity.setSize 9) takes the baselines and reads it while prepared. */
    public void startRecording() {
        // Takes the rate from device.getTriggerVoltage(), then resets the time and view fields to
        // Double.MAX_VALUE before acquisition starts.
        setSampleRate(device.getTriggerVoltage());
        startTime = stopTime = zoomLevel = panOffset = Double.MAX_VALUE;
        prepared = triggerPending = true;
        device.startAcquisition();
    }

    /**
     * Returns null for any channel other than 0–3 and 9.
     */
    public float[] getData(int channel) {
        switch (channel) {
            case 0: return channel0Data;
            case 1: return channel1Data;
            case 2: return channel2Data;
            case 3: return channel3Data;
            case 9: return mathData;
            default: return null;
        }
    }

    /**
     * Indices 4–8 and above 9 give null; a negative index falls into the first branch and throws.
     */
    public StatsAccumulator getRange(final int i) {
        if(i <= 3) return channels[i].calc;
        if(i == 9) return ScopeEngine.getInstance().scope.calc;
        return null;
    }

    /**
     * 50,000 samples at 0.0001 s each gives 5 s; a zero rate leaves secondsPerSample at its
     * previous value.
     */
    public double getElapsedTime() {
        return sampleCount * secondsPerSample;
    }

    public void onRecordingDone() {
        triggerPending = pendingStop = false;
        header.timestamp = System.currentTimeMillis();
        // In delay mode the delay becomes the full sample count just recorded.
        if(hasDelay) delayCount = sampleCount;
        finished = true;
        aborted = true;
        timeBase = device.getMemoryDepth();
        // The listener is notified on the main thread through ActionRunnable, and only when one is
        // set.
        if(listener != null) new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 1));
    }

    public void handleEvent(int eventType) {
        switch(eventType) {
            case 15:
                // Acts only once the export request has finished; the temp file is read in
                // sequence, so channels 0–3 are read in order and disabled channels are skipped.
                if(exportTask.request.finished) {
                    FileInputStream stream = null;
                    MainActivity.updateDrawRect(R.string.loading, 1, 4, null);
                    try {
                        stream = new FileInputStream(exportTask.request.tempFile);
                        ChannelStream exportStream = new ChannelStream(stream);
                        MainActivity.notifyIndexChanged(1);
                        if(exportTask.request.isChannelEnabled(0)) exportStream.read(jnia.getBuffer(0));
                        MainActivity.notifyIndexChanged(2);
                        if(exportTask.request.isChannelEnabled(1)) exportStream.read(jnia.getBuffer(1));
                        MainActivity.notifyIndexChanged(3);
                        if(exportTask.request.isChannelEnabled(2)) exportStream.read(jnia.getBuffer(2));
                        MainActivity.notifyIndexChanged(4);
                        if(exportTask.request.isChannelEnabled(3)) exportStream.read(jnia.getBuffer(3));
                        exportStream.close();
                    } catch (IOException ignore) {
                    } finally {
                        try {
                            if (stream != null) stream.close();
                        } catch (IOException ignore) {}
                    }
                    MainActivity.refreshUi();
                    // Starts the export task again on a new thread once its data has been loaded.
                    new Thread(exportTask).start();
                }
                break;
            case 103:
                manualStart = (PrefsStore.getInt2("ast", 0) == 0);
                break;
            case 5:
                // A changed native record length needs the rate re-applied and every point array
                // reallocated at the new size.
                recordLength = jnia.getRecordLength();
                setSampleRate(device.getTriggerVoltage());
                allocateBuffers();
                break;
            case 200:
                if(prepared || triggerPending) stopRecording();
                break;
            case 202:
                if(prepared || triggerPending) stopRecording();
                refreshChannels();
                break;
            case 203:
                // Copies the device's coupling modes into the four channel states.
                for(int i=0; i<4; i++) { channels[i].coupling = device.channelModes[i]; }
                break;

        }

    }

    /** Initialize and reset waveform buffers
     *
     * @param resetHw also reset the native side
     */
    public void clearBuffers(boolean resetHw) {
        try {
            // If the lock isn't free within 100 ms nothing is cleared and the caller isn't told.
            if(lock.tryLock(100, TimeUnit.MILLISECONDS)) {
                if(resetHw) jnia.reset();
                for(int i=0; i<4; i++) {
                    channels[i].calc.reset();
                }
                referenceLevel = 0;
                pointIndex = 0;
                // Writes pairs, -Float.MAX_VALUE then Float.MAX_VALUE; the arrays have odd length,
                // so with 2001 entries pairs 0–1999 are reset and index 2000 keeps its value. All
                // five arrays share channel0Data's length because allocateBuffers sizes them
                // together.
                while(pointIndex < channel0Data.length - 1) {
                    channel0Data[pointIndex] = -Float.MAX_VALUE; channel0Data[pointIndex + 1] = Float.MAX_VALUE;
                    channel1Data[pointIndex] = -Float.MAX_VALUE; channel1Data[pointIndex + 1] = Float.MAX_VALUE;
                    channel2Data[pointIndex] = -Float.MAX_VALUE; channel2Data[pointIndex + 1] = Float.MAX_VALUE;
                    channel3Data[pointIndex] = -Float.MAX_VALUE; channel3Data[pointIndex + 1] = Float.MAX_VALUE;
                    mathData[pointIndex] = -Float.MAX_VALUE; mathData[pointIndex + 1] = Float.MAX_VALUE;
                    pointIndex += 2;
                }
                sampleCount = 0;
                hasDelay = false; delayCount = 0;
                finished = false; aborted = false;
                MainActivity.getInstance().setSize(1403);
                lock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            if(lock.isHeldByCurrentThread()) lock.unlock();
        }
    }

    public void refreshChannels() {
        for (int i = 0; i < 4; i++) {
            // Disconnected channels go back to the defaults for their index.
            if(device.isConnected()) channels[i].refreshFrom(device);
            else channels[i].reset(i);
        }
    }

    public void setSampleRate(double frequency) {
        sampleRateHz = frequency;
        // A zero rate is stored but leaves secondsPerSample and the native rate unchanged, which
        // also avoids dividing by zero.
        if (sampleRateHz == 0) return;
        secondsPerSample = 1 / sampleRateHz;
        jnia.setSampleRate(sampleRateHz);
        MainActivity.getInstance().bufferManager.setTimeScale(frequency);
    }

    public void stopRecording() {
        try {
            if(lock.tryLock(100, TimeUnit.MILLISECONDS)) {
                // Checks the flags again under the lock, so overlapping callers stop acquisition
                // and start the export only once.
                if(prepared || triggerPending) {
                    prepared = triggerPending = false;
                    device.stopAcquisition();
                    Executors.newSingleThreadExecutor().execute(exportTask::run);
                    MainActivity.getInstance().setSize(1400);
                }
                lock.unlock();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            if(lock.isHeldByCurrentThread()) lock.unlock();
        }
    }
}
