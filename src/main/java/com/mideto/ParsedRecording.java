/*
 * Builds one in-memory recording from one of four sources: a live capture, a stored session, a
 * session's single extra float channel, or an XY curve-tracer result. The recording holds a list
 * of ChannelInfo2 sample buffers, a copied VehicleInfo header and timing values. Every factory
 * starts from the constructor defaults, calls applyMetadata, then fills in timing and channels.
 * Enabled digital lines are packed into one extra channel numbered 20, which hasMetaChannel
 * detects and reportProgress skips. The getters view each channel's byte buffer as floats, in the
 * byte order chosen by endianness.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.jnia;

import java.io.File;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Loaded waveform recording: channel list, sample buffers, settings.
 */
public class ParsedRecording {
    public static final String[] FILE_EXTENSIONS = {"", "xml", "csv", "zip", "wav"};

    public volatile ArrayList<ChannelInfo2> channels;
    public volatile File outputFile;
    /**
     * 1 reads sample bytes big-endian and 2, the default, little-endian. Any other value makes the
     * float getters give null.
     */
    public volatile int endianness;
    public volatile int sourceType;
    public volatile ArrayList<GraphLayer> extraChannels;
    public volatile int channelMode;
    public volatile double timebase;
    public volatile int offsetX;
    public volatile int samplesPerChannel;
    public volatile int sampleCount;
    public volatile VehicleInfo settings;
    /**
     * Set by applyMetadata to the number of .jpg files found in the cache directory.
     */
    public volatile int cachedJpegCount;

    public ParsedRecording() {
        this.sourceType = 0;
        this.channels = new ArrayList<>();
        this.extraChannels = new ArrayList<>();
        this.settings = new VehicleInfo();
        this.cachedJpegCount = 0;
        this.endianness = 2;
    }

    /**
     * With loadBuffer, the channel gets the buffer jnia returns for index i, rewound to position 0
     * so later views start at the first sample, and setOption(i) is called afterwards. Without it,
     * the buffer stays as ChannelInfo2 sets it. The new channel is both appended and returned.
     */
    public final ChannelInfo2 addChannel(int i, boolean loadBuffer) {
        ChannelInfo2 channelInfo = new ChannelInfo2(i);
        if (loadBuffer) {
            channelInfo.samplesBuffer = jnia.getBuffer(i);
            channelInfo.samplesBuffer.rewind();
            jnia.setOption(i);
        }
        this.channels.add(channelInfo);
        return channelInfo;
    }

    /**
     * Channel mode is 1, or 3 when the capture has a delay. The controller's sampleRateHz goes
     * into timebase and its timeBase into samplesPerChannel, as the fields are named.
     */
    public static ParsedRecording fromCapture(ScopeController3 controller2) {
        VehicleInfo recordingSettings = controller2.header;
        ParsedRecording record = new ParsedRecording();
        record.channelMode = 1;
        if (controller2.hasDelay) {
            record.channelMode = 3;
        }
        record.applyMetadata(recordingSettings);
        record.timebase = controller2.sampleRateHz;
        record.samplesPerChannel = controller2.timeBase;
        record.offsetX = controller2.delayCount;
        record.sampleCount = controller2.sampleCount;
        for (int i = 0; i < 4; i++) {
            // Only active channels among the first four are added, each with the buffer jnia
            // returns for its index, rewound.
            if (controller2.getChannel(i).isActive()) {
                ChannelInfo2 channel = new ChannelInfo2(controller2.getChannel(i));
                channel.samplesBuffer = jnia.getBuffer(i);
                channel.samplesBuffer.rewind();
                record.channels.add(channel);
            }
        }
        // Digital channels are stored as one extra channel with index 20
        DigitalChannels digitalChannels = MainActivity.getInstance().bufferManager;
        // Digital lines are added only when the buffer manager is running with at least one line
        // enabled. Their active names are joined with commas, so D0 and D1 give "D0,D1".
        if (digitalChannels.running && digitalChannels.enabledCount > 0) {
            ChannelInfo2 channel2 = new ChannelInfo2(20);
            String[] displayNames = digitalChannels.channelReset.getActiveNames();
            StringBuilder sb = new StringBuilder();
            if (displayNames.length > 0) {
                sb.append(displayNames[0]);
                for (int i2 = 1; i2 < displayNames.length; i2++) {
                    sb.append(",");
                    sb.append(displayNames[i2]);
                }
            }
            channel2.channelName = sb.toString();
            // The channel mask is published before the shared dataBuffer is attached and rewound.
            digitalChannels.publishChannelMask();
            channel2.samplesBuffer = digitalChannels.dataBuffer;
            channel2.samplesBuffer.rewind();
            record.channels.add(channel2);
        }
        return record;
    }

    /**
     * Stored sessions get channel mode 0 and leave samplesPerChannel at 0, and samples go through
     * setSamples with the session's sampleCount. The digital channel still comes from the current
     * MainActivity buffer manager, not from the session.
     */
    public static ParsedRecording fromStoredRecord(Session session) {
        ParsedRecording localRecord = new ParsedRecording();
        localRecord.channelMode = 0;
        localRecord.applyMetadata(session.header);
        localRecord.timebase = session.timebase;
        localRecord.offsetX = session.offsetX;
        localRecord.sampleCount = session.sampleCount;
        for (int i = 0; i < 4; i++) {
            if (session.isChannelEnabled(i)) {
                ChannelInfo2 channelInfo = new ChannelInfo2(session.getChannel(i));
                float[] values = session.getSamples(i);
                channelInfo.setSamples(localRecord.sampleCount, values);
                localRecord.channels.add(channelInfo);
            }
        }
        DigitalChannels bufferManager = MainActivity.getInstance().bufferManager;
        if (bufferManager.running && bufferManager.enabledCount > 0) {
            ChannelInfo2 channelInfo2 = new ChannelInfo2(20);
            String[] displayNames = bufferManager.channelReset.getActiveNames();
            StringBuilder sb = new StringBuilder();
            if (displayNames.length > 0) {
                sb.append(displayNames[0]);
                for (int i2 = 1; i2 < displayNames.length; i2++) {
                    sb.append(",");
                    sb.append(displayNames[i2]);
                }
            }
            channelInfo2.channelName = sb.toString();
            bufferManager.publishChannelMask();
            channelInfo2.samplesBuffer = bufferManager.dataBuffer;
            channelInfo2.samplesBuffer.rewind();
            localRecord.channels.add(channelInfo2);
        }
        return localRecord;
    }

    /**
     * Produces a single channel. Its settings come from the session channel at
     * extraData.channelIndex, and both the sample count and the samples come from extraData.
     */
    public static ParsedRecording fromFloatRecord(Session record) {
        VehicleInfo recordingSettings = record.header;
        ParsedRecording localRecord = new ParsedRecording();
        localRecord.channelMode = 0;
        localRecord.applyMetadata(recordingSettings);
        localRecord.timebase = record.timebase;
        localRecord.offsetX = record.offsetX;
        localRecord.sampleCount = record.extraData.getSampleCount();
        ChannelInfo2 channelInfo = new ChannelInfo2(record.getChannel(record.extraData.channelIndex));
        float[] values = record.extraData.samples;
        channelInfo.setSamples(record.extraData.getSampleCount(), values);
        localRecord.channels.add(channelInfo);
        return localRecord;
    }

    /**
     * Always builds two channels, 0 and 1, from the X and Y sides of the tracer result, with
     * offsetX set to 0.
     */
    public static ParsedRecording fromWaveformFile(ChartAxes scopeRunner) {
        VehicleInfo recordingSettings = scopeRunner.session.header;
        ParsedRecording localRecord = new ParsedRecording();
        localRecord.channelMode = 0;
        localRecord.applyMetadata(recordingSettings);
        localRecord.timebase = scopeRunner.scale;
        localRecord.offsetX = 0;
        localRecord.sampleCount = scopeRunner.validCount;
        ChannelInfo2 channel1 = new ChannelInfo2(0);
        channel1.channelName = scopeRunner.labelX;
        channel1.scaleText = NumberFormat2.unitSuffix(1.0d, scopeRunner.modeA);
        // Cutting to four decimals truncates toward zero: 1.234567 becomes 12345.67, then 12345,
        // then 1.2345, and -1.234567 becomes -1.2345.
        channel1.voltageMax = ((int) (scopeRunner.channelA.maxValue * 10000.0)) / 10000.0f;
        channel1.voltageMin = ((int) (scopeRunner.channelA.minValue * 10000.0)) / 10000.0f;
        channel1.couplingText = scopeRunner.modeA == 1 ? "" : "";
        channel1.scale = scopeRunner.rangeA;
        float[] values1 = scopeRunner.samplesA;
        channel1.setSamples(localRecord.sampleCount, values1);
        localRecord.channels.add(channel1);
        ChannelInfo2 channel2 = new ChannelInfo2(1);
        channel2.channelName = scopeRunner.labelY;
        channel2.scaleText = NumberFormat2.unitSuffix(1.0d, scopeRunner.modeB);
        channel2.voltageMax = ((int) (scopeRunner.channelB.maxValue * 10000.0)) / 10000.0f;
        channel2.voltageMin = ((int) (scopeRunner.channelB.minValue * 10000.0)) / 10000.0f;
        channel2.couplingText = scopeRunner.modeB == 1 ? "" : "";
        channel2.scale = scopeRunner.rangeB;
        float[] values = scopeRunner.samplesB;
        channel2.setSamples(localRecord.sampleCount, values);
        localRecord.channels.add(channel2);
        // The test reads the source header's comment, but the fixed comment is written to this
        // record's own copy, and only for dual-channel results.
        if (scopeRunner.dualChannel && recordingSettings.comment == null) {
            localRecord.settings.setComment("Acquired with Acme XY Curve Tracer");
        }
        return localRecord;
    }

    /**
     * Copies the header into settings, then counts files in the cache directory whose extension is
     * jpg, without going into subfolders. A missing path, or one that is not a directory, leaves
     * the count at 0. This disk scan runs in every factory.
     */
    public final void applyMetadata(VehicleInfo recordingSettings) {
        this.settings.copyFrom(recordingSettings);
        int fileCount = 0;
        String dirName = FileUtils.downloadsDirName;
        File dir = new File(App.appContext.getCacheDir(), "");
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (FileUtils.getExtension(file.getName()).equals("jpg")) {
                    fileCount++;
                }
            }
        }
        this.cachedJpegCount = fileCount;
    }

    public final void reportProgress() {
        String message;
        // Returning on zero also keeps the percentage below from dividing by zero.
        if (this.sampleCount == 0) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (int minIndex = 0; minIndex < this.channels.size(); minIndex++) {
            // The digital channel at index 20 is left out of the minimum and maximum.
            if (this.channels.get(minIndex).channelIndex != 20) {
                int limit = this.channels.get(minIndex).samplesBuffer.limit();
                if (limit < min) {
                    min = limit;
                }
                if (limit > max) {
                    max = limit;
                }
            }
        }
        // Buffer limits are in bytes, four bytes per float sample
        int max2 = max / 4;
        int min2 = min / 4;
        // With sampleCount 1000 and limits of 2000 and 4000 bytes, min2 is 500 and max2 is 1000,
        // so the toast reads Loaded 50%. When every analog channel holds exactly sampleCount
        // floats, nothing is shown.
        if (this.sampleCount == min2 && this.sampleCount == max2) {
            return;
        }
        if (App.isShutdown()) {
            return;
        }
        message = "Loaded " + ((min2 * 100) / this.sampleCount) + "%";
        // Posting to the main looper lets the toast be shown whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new ToastShower(message, 1));
    }

    /**
     * Matches on channelIndex, not list position, and returns the first match or null.
     * ByteBuffer.order changes the shared buffer's own byte order. The float view covers its bytes
     * from the current position to its limit.
     */
    public final FloatBuffer getChannelFloatBuffer(int channelIndex) {
        ChannelInfo2 channel = null;
        Iterator<ChannelInfo2> it = this.channels.iterator();
        while (true) {
            if (it.hasNext()) {
                ChannelInfo2 channelInfo = it.next();
                if (channelInfo.channelIndex == channelIndex) {
                    channel = channelInfo;
                    break;
                }
            } else {
                break;
            }
        }
        if (channel != null) {
            if (this.endianness == 1) {
                return channel.samplesBuffer.order(ByteOrder.BIG_ENDIAN).asFloatBuffer();
            } else if (this.endianness == 2) {
                return channel.samplesBuffer.order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Looks up by list position instead and caps the view at sampleCount floats. A position at or
     * past the list size gives null.
     */
    public final FloatBuffer getChannelFloatBufferLimited(int i) {
        ChannelInfo2 channel;
        FloatBuffer asFloatBuffer;
        if (i >= this.channels.size() || (channel = this.channels.get(i)) == null) {
            return null;
        }
        if (this.endianness == 1) {
            asFloatBuffer = channel.samplesBuffer.order(ByteOrder.BIG_ENDIAN).asFloatBuffer();
        } else {
            asFloatBuffer = this.endianness == 2 ? channel.samplesBuffer.order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer() : null;
        }
        asFloatBuffer.limit(this.sampleCount);
        return asFloatBuffer;
    }

    /**
     * True when any channel carries index 20, the digital-line channel.
     */
    public final boolean hasMetaChannel() {
        for (int i = 0; i < this.channels.size(); i++) {
            if (this.channels.get(i).channelIndex == 20) {
                return true;
            }
        }
        return false;
    }
}
