/*
 * Records two oscilloscope channels to a CSV log. createLogFile writes a metadata header and a
 * column row to a file in the Logger folder, and under scoped storage also to a DocumentFile copy;
 * resetBuffers prepares the per-interval slots. The sampler, scheduled on the executor by
 * setInterval, drives writeRow, which turns the current slot's sums into averages, appends a row
 * and moves bufferIndex on. The interval mode is saved under the "loi" preference, and changing it
 * reschedules a running sampler. stopLogging closes both streams and notifies listeners on the
 * main thread, and writeRow calls it once maxSeconds or the buffer end is reached.
 */
package com.mideto;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Data logger for oscilloscope measurements.
 * Writes channel values to a CSV file at a configurable interval.
 */
public class DataLogger {
    
    // Logging mode index (0-7, corresponds to predefined intervals)
    public volatile int modeIndex = 0;
    
    // Sampling interval in milliseconds
    public volatile int intervalMs = 1000;
    
    // Internal storage file for logged data
    public File logFile = null;
    
    // Parent client
    public final Session owner;
    
    public final ArrayList entries;
    
    public long startTime;
    
    // Thread pool for sampling tasks
    public final ScheduledExecutorService executor;
    
    /**
     * Number of samples summed into the current slot. writeRow divides the slot by it, treating
     * zero as one, and then sets it back to 0.
     */
    public volatile int sampleCount;
    
    // Channel 1 buffers
    public volatile float[] ch1Samples;
    public volatile float[] ch1MaxBuffer;
    public volatile float[] ch1MinBuffer;
    public volatile float ch1Max;
    public volatile float ch1Min;
    
    // Time stamp buffer
    public volatile float[] timeStamps;
    
    // Channel 2 buffers
    public volatile float[] ch2Samples;
    /**
     * writeRow averages this like the other slot sums and writes it in the CH-2 RMS column.
     */
    public volatile float[] ch2Sum;
    public volatile float[] ch2MaxBuffer;
    public volatile float[] ch2MinBuffer;
    public volatile float ch2Max;
    public volatile float ch2Min;
    
    // External share stream
    public OutputStream shareStream;
    public FileOutputStream fileStream;
    /**
     * The periodic task that setInterval schedules at a fixed rate of intervalMs; it is built
     * around this logger.
     */
    public final AxisChangeListener sampler = new AxisChangeListener(this, 1);
    // Current write position in buffer
    public volatile int bufferIndex = 0;
    // Currently running
    public volatile boolean running;
    /**
     * hasEnabledChannel, createLogFile and writeRow look only at indices 0 and 1, and these choose
     * which CSV columns are written.
     */
    public volatile boolean[] channelEnabled = new boolean[4];
    public ScheduledFuture sampleTask;
    /**
     * Limit on the relative time. At the default 60 and a 1000 ms interval, logging stops after
     * the 60th row.
     */
    public volatile int maxSeconds = 60;
    /**
     * Formats the absolute-time column; writeRow is its only user, and that method is
     * synchronized.
     */
    public final SimpleDateFormat dateFormat;
    
    public DataLogger(ChannelValueReader callback, Session client) {
        owner = client;
        entries = new ArrayList();
        
        // Without a device both channels start disabled; otherwise each channel copies the
        // device's current enabled state.
        if (client.device == null) {
            for (int i = 0; i < 2; i++) {
                channelEnabled[i] = false;
            }
        } else {
            for (int i = 0; i < client.device.getChannelCount(); i++) {
                channelEnabled[i] = client.device.isChannelEnabled(i);
            }
        }
        
        executor = Executors.newScheduledThreadPool(5);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        timeStamps = null;
        running = false;
        
        // Restores the saved mode, 2 (1000 ms) by default. Because intervalMs already starts at
        // 1000, that default leaves the interval unchanged, and no task is scheduled yet.
        int savedMode = PrefsStore.getInt2("loi", 2);
        setModeIndex(savedMode);
    }

    /**
     * Checks if at least one channel is enabled for logging.
     */
    public final boolean hasEnabledChannel() {
        return (channelEnabled[0] || channelEnabled[1]);
    }

    /**
     * Initializes or resets the data buffers.
     */
    public final void resetBuffers() {
        // The slots are allocated once, 86400 per array, and later resets only clear them.
        if (timeStamps == null) {
            timeStamps = new float[86400];
            ch1Samples = new float[86400];
            ch1MaxBuffer = new float[86400];
            ch1MinBuffer = new float[86400];
            ch2Samples = new float[86400];
            ch2Sum = new float[86400];
            ch2MaxBuffer = new float[86400];
            ch2MinBuffer = new float[86400];
        }
        
        Arrays.fill(timeStamps, 0f);
        Arrays.fill(ch1Samples, 0f);
        Arrays.fill(ch1MaxBuffer, 0f);
        Arrays.fill(ch1MinBuffer, 0f);
        Arrays.fill(ch2Samples, 0f);
        Arrays.fill(ch2Sum, 0f);
        Arrays.fill(ch2MaxBuffer, 0f);
        Arrays.fill(ch2MinBuffer, 0f);
        
        // Max starts at the lowest float and min at the highest, so the first sample in slot 0
        // replaces both. writeRow seeds each later slot the same way.
        ch1MaxBuffer[0] = -Float.MAX_VALUE;
        ch1MinBuffer[0] = Float.MAX_VALUE;
        ch2MaxBuffer[0] = -Float.MAX_VALUE;
        ch2MinBuffer[0] = Float.MAX_VALUE;
        ch1Max = -Float.MAX_VALUE;
        ch1Min = Float.MAX_VALUE;
        ch2Max = -Float.MAX_VALUE;
        ch2Min = Float.MAX_VALUE;
        bufferIndex = 0;
    }

    /**
     * Sets the sampling interval based on the mode index.
     */
    public final void setModeIndex(int modeValue) {
        // The value is saved before it is mapped, so an index outside 0..7 is stored but leaves
        // the interval as it was.
        modeIndex = modeValue;
        PrefsStore.putInt2(modeIndex, "loi");
        
        switch (modeIndex) {
            case 0:
                setInterval(250);
                break;
            case 1:
                setInterval(500);
                break;
            case 2:
                setInterval(1000);
                break;
            case 3:
                setInterval(2000);
                break;
            case 4:
                setInterval(5000);
                break;
            case 5:
                setInterval(10000);
                break;
            case 6:
                setInterval(30000);
                break;
            case 7:
                setInterval(60000);
                break;
        }
    }

    /**
     * Sets the sampling interval in milliseconds.
     * Restarts the sampling task if already running.
     */
    public final void setInterval(int intervalMillis) {
        // Non-positive or unchanged intervals are ignored, so the sampler is not restarted without
        // a change.
        if (intervalMillis <= 0 || intervalMillis == intervalMs) {
            return;
        }
        
        intervalMs = intervalMillis;
        // A running sampler is cancelled and rescheduled with the new period as its first delay.
        // After a change from 1000 to 250 ms, the next run comes 250 ms later.
        if (sampleTask != null) {
            sampleTask.cancel(true);
            sampleTask = executor.scheduleAtFixedRate(sampler,
                intervalMs, intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    
    /**
     * Creates the internal storage log file with headers.
     */
    public final boolean createLogFile() {
        // When logFile is already set the call does nothing and reports success.
        if (logFile == null) {
            
            StringBuilder header = new StringBuilder();
            // Each metadata line is a four-cell CSV row, with the label in the first cell and the
            // value in the second.
            header.append("\"Start Date:\",\"").append(
			        (new SimpleDateFormat("MMMM d, yyyy 'at' H:mm ")).format(Long.valueOf(System.currentTimeMillis()))).append("\",\"\",\"\"\n");
            header.append("\"Device:\",\"").append(owner.connection.deviceName).append("\",\"\",\"\"\n");
            header.append("\"Interval:\",\"").append(intervalMs).append(" ms\",\"\",\"\"\n");
            header.append("\"Units:\",\"");
            
            String units = null;
            // The unit comes from the first active input's attenuation. When both inputs are
            // active with different attenuations, the second unit is added after a comma inside
            // the same cell.
            if (owner.inputs[0].isActive() || owner.inputs[1].isActive()) {
                units = owner.inputs[0].isActive() 
                    ? NumberFormat2.unitSuffix(1.0, owner.inputs[0].attenuation)
                    : NumberFormat2.unitSuffix(1.0, owner.inputs[1].attenuation);
                
                if (owner.inputs[0].isActive() && owner.inputs[1].isActive() 
                        && owner.inputs[1].attenuation != owner.inputs[0].attenuation) {
                    units = new StringBuilder(units)
                        .append(",")
                        .append(NumberFormat2.unitSuffix(1.0, owner.inputs[1].attenuation))
                        .toString();
                }
            }
            header.append(units).append("\"\n\n");
            
            String headerText = header.toString();
            // The column row depends on channelEnabled: six columns for one channel, ten for both,
            // and none if neither is enabled. It ends without a newline because every row from
            // writeRow starts with one.
            if (channelEnabled[0] && channelEnabled[1]) {
                headerText = new StringBuilder(headerText)
                .append("\"Time (abs)\",\"Time (rel)\",\"CH-1 Max\",\"CH-1 Min\",\"CH-1 DC\",\"CH-1 RMS\"")
                .append(",\"CH-2 Max\",\"CH-2 Min\",\"CH-2 DC\",\"CH-2 RMS\"")
                .toString();
            } else if (channelEnabled[0]) {
				headerText = headerText.concat("\"Time (abs)\",\"Time (rel)\",\"CH-1 Max\",\"CH-1 Min\",\"CH-1 DC\",\"CH-1 RMS\"");
			} else if (channelEnabled[1]) {
				headerText = headerText.concat("\"Time (abs)\",\"Time (rel)\",\"CH-2 Max\",\"CH-2 Min\",\"CH-2 DC\",\"CH-2 RMS\"");
			}

            String dirName = FileUtils.downloadsDirName;
            File dir = FileUtils.createFile("Logger", "DataLogger_"+FileUtils.timestamp(), "csv");
            logFile = dir;
            // A null result from createFile means no file could be made, and the call reports
            // failure.
            if (dir == null) {
                return false;
            }
            
			fileStream = null;
			shareStream = null;
			try {
				fileStream = new FileOutputStream(logFile);
				
				// With scoped storage a copy is also written to the "Logger" document folder
				if (DocumentStorage.isScopedStorage()) {
				    String fileName = "DataLogger_"+FileUtils.timestamp()+".csv";
					// Any file of the same name in the folder is deleted first, so the copy starts
					// as a new document.
					DocumentFile df = DocumentStorage.resolveDirectory("Logger");
				    if (df != null) {
                        DocumentFile f = df.findFile(fileName);
                        if (f != null) f.delete();
				        f = df.createFile("application/octet-stream", fileName);
				        ContentResolver resolver = App.appContext.getContentResolver();
                        Uri targetUri = f.getUri();
                        shareStream = resolver.openOutputStream(targetUri);
				    }
                }
				
				// The header goes to the local file first, then to the document copy if one was
				// opened.
				fileStream.write(headerText.getBytes());
				fileStream.flush();
				if (shareStream != null) {
				    shareStream.write(headerText.getBytes());
				    shareStream.flush();
				}
					
			} catch (IOException exception) {
				exception.printStackTrace();
				return false;
			}

        }
        return true;
    }
    
    /**
     * Stops all logging activities and closes files.
     */
    public final void stopLogging() {
        // Clearing running first makes any later writeRow call return at once.
        if (!running) {
            return;
        }
        running = false;

        if (!hasEnabledChannel()) {
            sampleTask.cancel(true);
            sampleTask = null;
        }

        // Dropping logFile lets the next createLogFile build a new file.
        FileUtils.closeQuietly(fileStream);
        FileUtils.closeQuietly(shareStream);
        logFile = null;

        // Listeners are notified on the main thread, so this method can be called from the sampler
        // thread.
        new Handler(Looper.getMainLooper())
        .post(new ListenerNotifier(this, 1));
    }
    
    /**
     * Ends one sampling interval (the sampler runs it every intervalMs): the sums that code 9
     * added to the current slot become means, the slot is written as a CSV row and the next
     * slot starts (1205 to the listeners); past maxSeconds logging stops (1203).
     */
    public final synchronized void writeRow() {
        if (!running) return;
        int i = bufferIndex;
        // A slot with no samples is divided by 1, which keeps its values as they are.
        int n = Math.max(sampleCount, 1);
        timeStamps[i] /= n;
        ch1Samples[i] /= n;
        ch2Samples[i] /= n;
        ch2Sum[i] /= n;
        // Relative time is the slot index times the interval: slot 3 at 250 ms gives 0.75 s. The
        // long cast keeps the product out of int overflow.
        StringBuilder row = new StringBuilder("\n\"").append(dateFormat.format(System.currentTimeMillis()))
                .append("\",\"").append(i * (long) intervalMs / 1000.0).append('"');
        // For channel 1 the four cells are ch1MaxBuffer, ch1MinBuffer, timeStamps and ch1Samples,
        // in the header's Max, Min, DC, RMS order. Channel 2 uses its own max, min, samples and
        // ch2Sum.
        if (channelEnabled[0]) appendCells(row, ch1MaxBuffer[i], ch1MinBuffer[i], timeStamps[i], ch1Samples[i]);
        if (channelEnabled[1]) appendCells(row, ch2MaxBuffer[i], ch2MinBuffer[i], ch2Samples[i], ch2Sum[i]);
        // A write failure is only printed; the slot still advances and logging continues.
        try {
            fileStream.write(row.toString().getBytes());
            fileStream.flush();
            if (shareStream != null) shareStream.write(row.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        sampleCount = 0;
        bufferIndex = ++i;
        // Stops once the relative time reaches maxSeconds or the 86400-slot buffers are full. For
        // example, at 500 ms and 60 s, the 120th row ends the run.
        if (i * (long) intervalMs >= maxSeconds * 1000L || i >= timeStamps.length) {
            stopLogging();
            MainActivity.dispatchCommand(1203);
            return;
        }
        // Seeds the new slot's extremes so that its first sample sets both max and min.
        ch1MaxBuffer[i] = ch2MaxBuffer[i] = -Float.MAX_VALUE;
        ch1MinBuffer[i] = ch2MinBuffer[i] = Float.MAX_VALUE;
        new Handler(Looper.getMainLooper()).post(new ListenerNotifier(this, 3));
    }

    private static void appendCells(StringBuilder row, float... cells) {
        // Locale.US keeps the decimal point a dot whatever the system locale; 1.5 becomes
        // "1.50000".
        for (float c : cells) row.append(",\"").append(String.format(java.util.Locale.US, "%.5f", c)).append('"');
    }

    /**
     * Toggles channel enable/disable state.
     * Does nothing while the logger is running.
     */
    public final void toggleChannel(int channelIndex) {
        // Toggling is locked while running, so every row keeps the columns named in the header.
        if (running) return;
        
        if (owner.device == null ||
                owner.device.getChannel(channelIndex) == null) {
            return;
        }
        
        channelEnabled[channelIndex] = !channelEnabled[channelIndex];
        // Enabling a channel that the device has switched off also sets that channel's coupling to
        // 0 on the device.
        if (channelEnabled[channelIndex] && !owner.device.isChannelEnabled(channelIndex)) {
            owner.device.setChannelCoupling(channelIndex, 0);
        }

        MainActivity.dispatchCommand(1204);
    }
	
}
