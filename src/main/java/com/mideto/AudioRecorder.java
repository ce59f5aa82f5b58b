/*
 * Captures mono 16-bit PCM from the microphone through AudioRecord and feeds it into the shared
 * SoundEngine channel and analyzer pipeline. The constructor probes which sample rates the device
 * accepts, hands that table to selectRange, then sets up a single channel labelled MIC. Starting
 * opens the recorder and schedules mainTask, and stopping posts a second AudioReadTask. Range
 * changes are posted as deferred tasks. updateFrameSize maps the chosen range to a power-of-two
 * frame length before it calls the base setRange. processSamples then converts one frame of that
 * length.
 */
package com.mideto;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

import com.mideto.hscope.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioRecorder extends SoundEngine {

    public AudioRecord audioRecord = null;
    /**
     * All three buffers are 32768 shorts long, which is at least any frameSize that
     * updateFrameSize can set (at most 16384), so a full frame always fits.
     */
    public volatile short [] pcmBufferA;
    public volatile short [] pcmBufferB;
    public volatile short [] pcmBufferC;
    /**
     * Static, so every instance shares one frame length; processSamples reads exactly this many
     * samples.
     */
    public static int frameSize = 32768;
    public volatile int readIndex;
    public volatile int recordState;
    public volatile int minBufferSize;
    public int sampleCounter;

    @Override
    public final String getInfoText() {
        return "";
    }

    public AudioRecorder(ScopeController5 scope) {
        modelCode = 2048;
        externalDevice = false;
        maxLevel = 3;
        frameLength = 1000;
        hardwareTrigger = false;

        final int[] sampleRates = {
                8000, 11025, 16000, 22050, 32000, 37800, 44056,
                44100, 47250, 48000, 50000, 50400, 88200, 96000, 176400, 192000
        };

        List<ChannelRange> bands = new ArrayList<>();

        // Any rate for which getMinBufferSize reports an error or a non-positive size is skipped,
        // so the table holds only rates this device accepts for mono 16-bit input.
        for (int rate : sampleRates) {
            int bufSize = AudioRecord.getMinBufferSize(
                    rate,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            );

            if (bufSize == AudioRecord.ERROR_BAD_VALUE ||
                    bufSize == AudioRecord.ERROR ||
                    bufSize <= 0) {
                continue;
            }

            // The second argument is the minimum buffer size the platform reported for this rate.
            ChannelRange band = new ChannelRange(rate, bufSize);
            // Rates up to 25 kHz are flagged
            band.flag = band.frequency <= 25000.0 ? 1 : 0;

            bands.add(band);
        }

        final ChannelRange[] freqRangesArray = bands.toArray(
                new ChannelRange[0]
        );
        // The whole probed table is offered to selectRange with the bounds 8000 and 20000, before
        // the band table is replaced below.
        selectRange(
                freqRangesArray,
                8000.0,
                20000.0
        );

        // After selectRange, the band table is replaced with a single placeholder band of weight 1.
        this.bands = new ChannelRange[]{ new ChannelRange(1.0, 1) };

        mainTask = new DelayedTask(0, new AudioReadTask(this, 1), maxThreshold *1000);
        init(scope, 1, 16, null, 0);

        getChannel(0).label = "MIC";
        setParam(13.0, 11);
        gainEnabled = false;
        pcmBufferA = new short[32768];
        pcmBufferB = new short[32768];
        pcmBufferC = new short[32768];
        recordState = 1;
        readIndex = 0;
        setRange(maxLevel);

        // Each of the getBandValue(8) entries gets its stored mode from settings and a gain of
        // zero.
        for (int i = 0; i < getBandValue(8); i++) {
            applyBand(i, settings.modes[i], true);
            setChannelGain(i, 0);
        }

        notifyEnabled = true;

    }

    /**
     * Frame size is the next power of two above the range's weight, clamped to 1024..16384; for
     * example a weight of 3000 gives 4096, 1024 gives 2048, and 20000 gives 16384.
     */
    public static void updateFrameSize(AudioRecorder scope, int frequencyIndex) {
        int rec = scope.getRanges()[frequencyIndex].weight;
        if (rec < 1024) {
            frameSize = 1024;
        } else if (rec < 2048) {
            frameSize = 2048;
        } else if (rec < 4096) {
            frameSize = 4096;
        } else if (rec < 8192) {
            frameSize = 8192;
        } else {
            frameSize = 16384;
        }
        // Goes through superSetRange to reach SoundEngine's setRange; calling setRange here would
        // hit this class's override, which only posts another deferred task.
        scope.superSetRange(frequencyIndex);

        ScopeController5 scopeListener = scope.listener;
        if (scopeListener.isStopping()) {
            scope.canStart();
        }
    }

    @Override
    public final void setRange(int rangeIndex) {
        // Recording is stopped first whenever isStopping reports true, and the range change itself
        // is only queued.
        if (listener.isStopping()) {
            onStop();
        }
        synchronized (lock) {
            taskQueue.post(new DeferredTask(rangeIndex, 11, this));
        }
    }

    @Override
    public final boolean canStart() {
        synchronized (lock) {
            // The recorder is opened before mainTask is scheduled, so the read task starts with
            // audioRecord set up for the current range.
            openRecorder();
            taskQueue.schedule(mainTask);
        }
        return true;
    }

    @Override
    public final void onStop() {
        synchronized (lock) {
            taskQueue.post(new AudioReadTask(this, 0));
        }
    }

    /**
     * Converts frameSize samples from the given array through channel 0; the array must hold at
     * least frameSize entries.
     */
    public final void processSamples(short [] samples) {
        frameLength = frameSize;
        outIndex = 0;
        channels[0].resetAccumulators();
        analyzer.loadSettings();
        try{
            for (sampleIndex = 0; sampleIndex < frameSize; sampleIndex++) {
                // Masking with 0xffff and casting back to short leaves the signed 16-bit value
                // unchanged.
                sample = (short) (samples[sampleIndex] & 0xffff);
                floatBuffers[0][outIndex] = channels[0].computeSample(sample);
                shortBuffers[0][outIndex] = (short) sample;
                analyzer.processSample(floatBuffers[0][outIndex]);
                outIndex++;
            }
            // Stats cover the whole frame because frameLength was set to frameSize above.
            channels[0].computeStats(frameLength);
            if (listener != null && listener.isStopping()) {
                if (analyzer.isReady()) {
                    listener.setSize(9);
                }
            }

        } catch (NullPointerException e) {
            // ignored
        }
    }

    public final void openRecorder()
    {
        recordState = 1;
        readIndex = 0;

        // The sample rate comes from the frequency of the currently selected range, and the buffer
        // is the platform minimum for that rate.
        int sampleRate = (int) getRanges()[rangeIndex].frequency;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        minBufferSize = minSize;
        MainActivity mainActivity = MainActivity.getInstance();

        // Without RECORD_AUDIO permission this returns before creating an AudioRecord, leaving
        // audioRecord as it was; recordState and readIndex are still reset.
        if ( ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
            return;
        }

        // UNPROCESSED asks for the raw microphone signal without the platform's voice processing.
        int audioSrc = MediaRecorder.AudioSource.UNPROCESSED;
        audioRecord = new AudioRecord(audioSrc, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        audioRecord.startRecording();
    }

    @Override
    public final void setSize(int event) {
        // Only event 1903 resets the settings. Every other event is ignored.
        if (event != 1903) {
            return;
        }
        resetSettings();
    }

    private void superSetRange(int rangeIndex) {
        super.setRange(rangeIndex);
    }
}
