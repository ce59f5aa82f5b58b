/*
 * Turns a parsed recording into CSV text. buildHeader produces the metadata rows, a per-channel
 * settings table and a spectrum column heading. writeSamples streams time,value lines for one
 * channel's floats into a ChannelStream in chunks and reports progress as it goes.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

import java.nio.FloatBuffer;

public class CsvExporter2 {

    public static void writeSamples(
            ChannelStream stream,
            FloatBuffer samples,
            int sampleCount,
            double timebase
    ) {

        StringBuilder sb = new StringBuilder("");
        int bufferSize = 10000 * 10;

        // samples must hold at least sampleCount values; get(sample) is an absolute read, so the
        // buffer's position is left untouched.
        for (int sample = 0; sample < sampleCount; sample++) {

            // Flush the buffer periodically and report progress
            if ((sample % bufferSize) == 0) {
                // Runs every 100000 samples, including an empty write at sample 0.
                stream.writeString(sb.toString());
                sb.setLength(0);
                // Progress runs from 10 toward 100: 250000 samples report 10, 46 and 82 at samples
                // 0, 100000 and 200000.
                int percent = 10 + (sample * 90 / sampleCount);

                MainActivity.notifyIndexChanged(percent);
            }

            // Both columns truncate toward zero at three decimals: sample 7 at timebase 0.0015
            // gives 10.5, cut to 10, written as 0.01.
            float timeValue = (float) ((int) ((sample * timebase) * 1000)) / 1000;
            float sampleValue = (float) ((int) (samples.get(sample) * 1000)) / 1000;

            sb.append(timeValue);
            sb.append(",");
            sb.append(sampleValue);
            sb.append("\n");
        }

        // Writes whatever the last partial chunk collected.
        stream.writeString(sb.toString());
        sb.setLength(0);

    }

    public static String buildHeader(ParsedRecording data) {

        // Recording information
        String header = "Date:," + data.settings.formatDate() + "\n";
        StringBuilder stringBuild = Helpers.newBuilderTexts(header, "Author:,");
        header = Helpers.appendTexts(stringBuild, data.settings.nickname, "\n");
        stringBuild = Helpers.newBuilderTexts(header, "Device:,");
        header = Helpers.appendTexts(stringBuild, data.settings.mode, "\n");
        stringBuild = Helpers.newBuilderTexts(header, "Rate:,");
        header = Helpers.appendDouble(stringBuild, data.timebase, "\n");
        stringBuild = Helpers.newBuilderTexts(header, "Bits:,");
        // The Bits row carries offsetX, and the Samples row is followed by a lone comma spacer
        // line.
        header = Helpers.appendInt(stringBuild, data.offsetX, "\n");
        stringBuild = Helpers.newBuilderTexts(header, "Samples:,");
        header = Helpers.appendInt(stringBuild, data.sampleCount, "\n,\n");

        String notes = data.settings.comment;
        // The Notes row appears only for a non-null comment; an empty comment still yields an
        // empty Notes row.
        if (notes != null) {
            stringBuild = Helpers.newBuilderTexts(header, "Notes: ,");
            header = Helpers.appendTexts(stringBuild, data.settings.comment, "\n,\n");
        }

        // Channel properties
        header = header.concat("Channel,Unit,Coupling,Probe,Filter\n");
        // One row per channel, with columns in the order of the heading just added.
        for (ChannelInfo2 info : data.channels) {
            stringBuild = Helpers.newBuilderText(header);
            stringBuild.append(info.channelName);
            stringBuild.append(",");
            stringBuild.append(info.scaleText);
            stringBuild.append(",");
            stringBuild.append(info.couplingText);
            stringBuild.append(",");
            stringBuild.append(info.probeText);
            stringBuild.append(",");
            header = Helpers.appendTexts(stringBuild, info.filterText, "\n");
        }

        // Spectrum columns
        header = header.concat("\nFreq.,");
        int index = 0;
        for (ChannelInfo2 info : data.channels) {
            // A comma goes only between names, so two channels give Freq.,CH-1 (dB),CH-2 (dB).
            if (index > 0) {
                header = header.concat(",");
            }
            stringBuild = Helpers.newBuilderText(header);
            header = Helpers.appendTexts(stringBuild, info.channelName, " (dB)");

            index++;
        }

        return header.concat("\n");
    }

}
