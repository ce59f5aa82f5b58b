/*
 * Builds the CSV text in a StringBuilder and flushes it to a ChannelStream every 1000 rows,
 * reporting progress to MainActivity in thousands of samples. Only channels with index 0 to 3 get
 * a column. The time column is the sample index divided by timebase.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/** Writes a recording as CSV: a header row, then one row per sample with its time and the value of each channel. */
public class CsvExporter {
    /** Returns -1 when the recording has no output file, else 0 (IO errors are swallowed, as in WaveformXml.saveWaveform). */
    public static int exportCapture(ParsedRecording data) {
        if (data.outputFile == null) return -1;
        // The progress maximum is sampleCount/1000, which matches the per-1000-row notifications
        // below; e.g. 25,000 samples gives 25.
        MainActivity.updateDrawRect(R.string.saving, 1, data.sampleCount / 1000, null);
        try (FileOutputStream fos = new FileOutputStream(data.outputFile)) {
            ChannelStream writer = new ChannelStream(fos);
            StringBuilder sb = new StringBuilder("Time (s)");
            ArrayList<FloatBuffer> columns = new ArrayList<>();
            for (ChannelInfo2 channel : data.channels) {
                // Channel indices above 3 get neither a header entry nor a column.
                if (channel.channelIndex > 3) continue;
                sb.append(',').append(channel.channelName).append(" (").append(channel.scaleText).append(')');
                columns.add(data.getChannelFloatBuffer(channel.channelIndex));
            }
            sb.append('\n');
            for (int i = 0; i < data.sampleCount; i++) {
                // Time is i/timebase when timebase is positive, e.g. sample 500 at timebase 1000
                // gives 0.5; otherwise the raw index is written.
                sb.append((float) (data.timebase > 0 ? i / data.timebase : i));
                for (FloatBuffer column : columns) sb.append(',').append(column.get(i));
                sb.append('\n');
                // Flushes after rows 0-999, 1000-1999 and so on; i/1000 is then 0, 1, ..., so
                // progress counts finished blocks.
                if (i % 1000 == 999) {
                    writer.writeString(sb.toString());
                    sb.setLength(0);
                    MainActivity.notifyIndexChanged(i / 1000);
                }
            }
            // Writes the rows left after the last full block, which is only the header when there
            // are no samples.
            writer.writeString(sb.toString());
            writer.close();
        } catch (IOException ignored) {
        }
        return 0;
    }
}
