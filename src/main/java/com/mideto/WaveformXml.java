/*
 * Writes a ParsedRecording to a line-oriented XML text file and reads such a file back.
 * saveWaveform writes headerXml first. For each channel numbered 0 to 3 it then writes the
 * channelXml block, the bracketed sample list from writeSamples and the closing tags, and after
 * all channels each extra GraphLayer's output and the final closing tag. loadWaveform matches
 * substrings line by line, so the format depends on one tag per line and on each sample list
 * sharing its line with the open data tag. Both directions report progress to MainActivity in
 * units of thousands of samples.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.regex.Pattern;

public class WaveformXml extends TagParser {
    public static int saveWaveform(ParsedRecording data) {
        FileOutputStream fos = null;
        // Returns -1 without writing when no output file is set. Every other completed path,
        // including one where an IOException was caught, returns 0.
        if (data.outputFile == null) {
        	return -1;
        }
        // The progress maximum uses the same unit writeSamples passes to notifyIndexChanged:
        // 2500000 samples give 2500.
        int progress = data.sampleCount / 1000;
        MainActivity.updateDrawRect(R.string.saving, 1, progress, null);
        try {
            fos = new FileOutputStream(data.outputFile);
            ChannelStream writer = new ChannelStream(fos);
            writer.writeString(headerXml(data));
            MainActivity.notifyIndexChanged(1);
            Iterator iterator = data.channels.iterator();
            while(iterator.hasNext()) {
                ChannelInfo2 channel = (ChannelInfo2) iterator.next();
                // Channels numbered above 3 are not written in this loop.
                if (channel.channelIndex <= 3) {
                    writer.writeString(channelXml(channel));
                    WaveformXml.writeSamples(data.getChannelFloatBuffer(channel.channelIndex), data.sampleCount, writer);
                    // Closes the data element and the channel element right after the samples, on
                    // the line that channelXml opened.
                    writer.writeString(Helpers.appendInt(new StringBuilder("</data>\n </CH") , channel.channelIndex, ">\n"));
                }
            }

            iterator = data.extraChannels.iterator();
            while(iterator.hasNext()) {
                GraphLayer ext = (GraphLayer) iterator.next();
                // Each extra layer writes its own content to the same stream through formatLabel,
                // after all channels.
                ext.formatLabel(writer);
            }

            writer.writeString("</data>");
            writer.close();
        } catch (IOException ignored) {
        } finally {
            FileUtils.closeQuietly(fos);
        }
        return 0;
    }

	/**
	 * Emits the channel's opening tag and one line per property, ending with an open data tag and
	 * no newline so the sample list continues that line. The filter line appears only when
	 * filterText is non-null.
	 */
	public static String channelXml(ChannelInfo2 info) {
        StringBuilder result = new StringBuilder();
        result.append(" <CH").append(info.channelIndex).append(">\n");
        result.append("  <name>").append(info.channelName).append("</name>\n");
        result.append("  <unit>").append(info.scaleText).append("</unit>\n");
        result.append("  <coupling>").append(info.couplingText).append("</coupling>\n");
        result.append("  <probe_name>").append(info.probeText).append("</probe_name>\n");
        if (info.filterText != null) {
            result.append("  <filter>").append(info.filterText).append("</filter>\n");
        }

        // Tag and field pairs must match loadWaveform: y_offset holds extra and y_zoom holds
        // multiplier.
        result.append("  <max>").append(info.voltageMax).append("</max>\n");
        result.append("  <min>").append(info.voltageMin).append("</min>\n");
        result.append("  <y_offset>").append(info.extra).append("</y_offset>\n");
        result.append("  <y_zoom>").append(info.multiplier).append("</y_zoom>\n");
        result.append("  <data>");
        return result.toString();
    }

	/**
	 * Builds the document start: the XML declaration, a DOCTYPE line, the open data element and
	 * one line per recording field, then the settings' toXml output, and notes only when a comment
	 * is set. loadWaveform maps these tags back, with version to endianness, rate to timebase,
	 * adc_bits to offsetX and test_result to accessType. date is written, but only timestamp is
	 * read back.
	 */
	public static String headerXml(ParsedRecording data) {
        StringBuilder result = new StringBuilder();
        result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        result.append("<!DOCTYPE data SYSTEM \"roles.dtd\">\n");
        result.append("<data>\n");
        result.append(" <date>").append(data.settings.formatDate()).append("</date>\n");
        result.append(" <timestamp>").append(data.settings.timestamp).append("</timestamp>\n");
        result.append(" <author>").append(data.settings.nickname).append("</author>\n");
        result.append(" <type>").append(data.channelMode).append("</type>\n");
        result.append(" <version>").append(data.endianness).append("</version>\n");
        result.append(" <device>").append(data.settings.mode).append("</device>\n");
        result.append(" <rate>").append(data.timebase).append("</rate>\n");
        result.append(" <adc_bits>").append(data.offsetX).append("</adc_bits>\n");
        result.append(" <samples>").append(data.sampleCount).append("</samples>\n");
        result.append(" <test_result>").append(data.settings.accessType).append("</test_result>\n");
        result.append(data.settings.toXml());
        if (data.settings.comment != null) {
            result.append(" <notes>").append(data.settings.comment).append("</notes>\n");
        }
        return result.toString();
    }

    /**
     * Returns null only when the file does not exist. Read errors are printed, and the partly
     * filled recording is still returned.
     */
    public static ParsedRecording loadWaveform(File file) {
        if (!file.exists()) {
            return null;
        }
        ParsedRecording result = new ParsedRecording();
        Pattern.compile("(?!=\\d\\.\\d\\.)([\\d.]+)");

        try {
            CsvReader reader = new CsvReader(new FileReader(file));
            String line;
            ChannelInfo2 currentChannel = null;
            while ((line = reader.readLine()) != null) {
                //1st group
                if (line.contains("<timestamp>")) {
                    // Every non-digit is stripped before parsing, so a timestamp line of 1700
                    // yields 1700. A line with no digits makes parseLong throw
                    // NumberFormatException to the caller.
                    result.settings.timestamp = Long.parseLong(line.replaceAll("[\\D]", ""));
                }
                if (line.contains("<type>")) {
                    result.channelMode = TagParser.parseInt(line);
                }
                if (line.contains("<version>")) {
                    result.endianness = TagParser.parseInt(line);
                }
                if (line.contains("<rate>")) {
                    result.timebase = TagParser.parseDouble(line);
                }
                if (line.contains("<device>")) {
                    result.settings.mode = parseText(line, "device");
                }
                if (line.contains("<author>")) {
                    result.settings.nickname = parseText(line, "author");
                }
                if (line.contains("<notes>")) {
                    result.settings.setComment(parseText(line, "notes"));
                }
                if (line.contains("<adc_bits>")) {
                    result.offsetX = TagParser.parseInt(line);
                }
                if (line.contains("<samples>")) {
                    result.sampleCount = TagParser.parseInt(line);
                    // The sample count goes to jnia.setFlag, and the loading progress starts with
                    // a maximum of sampleCount / 1000.
                    jnia.setFlag(result.sampleCount);
                    int progress = result.sampleCount / 1000;
                    MainActivity.updateDrawRect(R.string.loading, 1, progress, null);
                }
                if (line.contains("<test_result>")) {
                    result.settings.accessType = TagParser.parseInt(line);
                }
                //2nd group
                if (line.contains("<maker>")) {
                    result.settings.make = parseText(line, "maker");
                }
                if (line.contains("<model>")) {
                    result.settings.model = parseText(line, "model");
                }
                if (line.contains("<year>")) {
                    result.settings.year = TagParser.parseInt(line);
                }
                if (line.contains("<engine>")) {
                    result.settings.engine = parseText(line, "engine");
                    // continue skips every later check for an engine line.
                    continue;
                }
                if (line.contains("<cc>")) {
                    result.settings.displacement = parseText(line, "cc");
                }
                if (line.contains("<cylinders>")) {
                    result.settings.cylinders = TagParser.parseInt(line);
                }
                if (line.contains("<fire_order>")) {
                    result.settings.fireOrder = parseText(line, "fire_order");
                }
                //3rd group
                if (line.contains("<CH0>")) {
                    // Each CH tag adds a channel, and the property lines after it apply to that
                    // channel until the next CH tag. '</CH2>' and '<CH20>' do not contain '<CH2>',
                    // so closing tags and channel 20 never add channel 2.
                    currentChannel = result.addChannel(0, true);
                }
                if (line.contains("<CH1>")) {
                    currentChannel = result.addChannel(1, true);
                }
                if (line.contains("<CH2>")) {
                    currentChannel = result.addChannel(2, true);
                }
                if (line.contains("<CH3>")) {
                    currentChannel = result.addChannel(3, true);
                }
                if (line.contains("<CH20>")) {
                    currentChannel = result.addChannel(20, true);
                }
                if (line.contains("<name>")) {
                    currentChannel.channelName = parseText(line, "name");
                }
                if (line.contains("<unit>")) {
                    currentChannel.scaleText = parseText(line, "unit");
                }
                if (line.contains("<coupling>")) {
                    currentChannel.couplingText = parseText(line, "coupling");
                }
                if (line.contains("<probe_name>")) {
                    currentChannel.probeText = parseText(line, "probe_name");
                }
                if (line.contains("<filter>")) {
                    currentChannel.filterText = parseText(line, "filter");
                }
                if (line.contains("<max>")) {
                    currentChannel.voltageMax = TagParser.parseDouble(line);
                }
                if (line.contains("<min>")) {
                    currentChannel.voltageMin = TagParser.parseDouble(line);
                }
                if (line.contains("<y_offset>")) {
                    currentChannel.extra = TagParser.parseDouble(line);
                }
                if (line.contains("<y_zoom>")) {
                    currentChannel.multiplier = TagParser.parseDouble(line);
                    // A zero y_zoom is stored as 1.
                    if (currentChannel.multiplier == 0) {
                        currentChannel.multiplier = 1;
                    }
                }
                //4th group
                // The channel's samples follow its open data tag on the same line, as one
                // bracketed list that writeSamples wrote.
                if (line.contains("<data>") && currentChannel != null) {
                    String values = parseText(line, "data");
                    FloatBuffer samples = result.getChannelFloatBuffer(currentChannel.channelIndex);
                    // The first and last characters, the brackets, are cut off before splitting on
                    // commas, so '[0.5,-1.25]' puts 0.5 and then -1.25 at the buffer's position.
                    // An empty '[]' leaves one empty string, which parseFloat rejects with
                    // NumberFormatException.
                    for (String value : values.substring(1, values.length() - 1).split(",")) {
                        samples.put(Float.parseFloat(value));
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes the first sampleCount values as one comma-separated list in brackets, using absolute
     * get so the buffer's position is left unchanged. Element 0 is always read and written before
     * the loop. Every 100000 samples the text so far is flushed and notifyIndexChanged receives i
     * / 1000, yet the list still forms a single line.
     */
    public static void writeSamples(FloatBuffer samples, int sampleCount, ChannelStream stream) {
        float value, truncated;
        StringBuilder sb = new StringBuilder("");
        sb.append('[');
        // Truncates toward zero at three decimals: 1.23456 becomes 1234 and then 1.234, and
        // -0.0019 becomes -1 and then -0.001.
        truncated = (int) (samples.get(0) * 1000);
        sb.append(truncated / 1000.0f);
        for (int i = 1; i < sampleCount; i++) {
            if (i % 100000 == 0) {
                stream.writeString(sb.toString());
                sb.setLength(0);
                MainActivity.notifyIndexChanged(i / 1000);
            }
            sb.append(",");
            value = samples.get(i);
            truncated = (int) (value * 1000);
            sb.append(truncated / 1000.0f);
        }
        sb.append(']');
        stream.writeString(sb.toString());
    }
}
