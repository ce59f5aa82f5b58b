/*
 * Builds the display data for one row of a recording list, either from a local file or from a
 * cloud waveform record. The file constructor reads the name, the extension and any sibling csv,
 * xml or wav files. For zip archives it also parses the archive comment as XML to fill in vehicle,
 * oscilloscope and channel details. The cloud constructor copies the same details from
 * CloudWaveform fields and decodes its socials data for a YouTube link. Both build small HTML
 * snippets with gray labels and light-gray values, suited to a text view that renders font tags.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.Network.API.Models.CloudWaveform;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class RecordingInfo {
    public final File file;
    public final CloudWaveform cloudData;
    public final boolean fromCloud;

    /**
     * Starts true and is cleared only when a parsed archive reports an endianness value above 2.
     */
    public boolean compatible;
    /**
     * Settings parsed from the archive comment; stays null for cloud entries and for files whose
     * comment is missing or unparsed.
     */
    public VehicleInfo header;
    public boolean favourite;
    /**
     * Copied from the archive's accessType, or from test_result for cloud entries.
     */
    public int testResult;

    public String notes;
    public int imageCount;
    public String youtubeUrl;

    /**
     * Fixed at the file's modification time, or at the recording time for cloud entries.
     * recordingTime may instead be replaced by the archive's own timestamp.
     */
    public final long lastModified;
    public long recordingTime;

    public double sampleRate;
    public double sampleCount;
    public int channelCount;
    public ArrayList<String> channels;

    public final String title;
    public final String extension;
    /**
     * True when a file with the same base name and this extension sits beside the recording;
     * always false for cloud entries.
     */
    public final boolean hasCsv;
    public final boolean hasXml;
    public final boolean hasWav;

    public String makerText;
    public String oscText;
    public String channelsText;
    public String authorText;
    /**
     * Null only for cloud entries without a note.
     */
    public final String notesHtml;

    public RecordingInfo(File fileItem) {
        this.file = fileItem;
        this.compatible = true;
        this.fromCloud = false;
        this.header = null;
        this.cloudData = null;
        this.youtubeUrl = null;
        this.favourite = false;
        this.recordingTime = fileItem.lastModified();
        this.lastModified = fileItem.lastModified();
        this.title = FileUtils.stripExtension(fileItem.getName());
        this.extension = FileUtils.getFileExtension(fileItem).toLowerCase();
        this.hasCsv = FileUtils.withFileExtension(fileItem, "csv").exists();
        this.hasXml = FileUtils.withFileExtension(fileItem, "xml").exists();
        this.hasWav = FileUtils.withFileExtension(fileItem, "wav").exists();

        // Size in MB, truncated to two decimals by integer arithmetic: 1,572,864 bytes gives 150
        // hundredths, so 1.5.
        double fileMB = (fileItem.length() * 100 / 1024 / 1024) / 100.0;
        this.oscText = "<font color=\"gray\">" + fileMB + " MB</font>  ";
        // An extension other than the four listed leaves the font color empty.
        String colorOsc = "";
        if (this.extension.equals("zip")) colorOsc = "#FF4500";
        if (this.extension.equals("csv")) colorOsc = "#00BFFF";
        if (this.extension.equals("xml")) colorOsc = "#FFD700";
        if (this.extension.equals("wav")) colorOsc = "#77F000";
        this.oscText = this.oscText + "&nbsp;&nbsp;<font color=\"" + colorOsc + "\">[ " + this.extension.toUpperCase() + " ]</font>";

        this.channelsText = "";
        this.makerText = "<font color=\"gray\">Author:</font>";
        this.notes = "";
        // Only zip files are read for metadata. Other files keep the size-and-format line and the
        // bare Author label.
        if (this.extension.equals("zip")) {
            String content = RecordingReader.readArchiveComment(fileItem);
            ParsedRecording captureData = null;
            // An empty or absent comment skips parsing, so captureData stays null and the row
            // keeps its file-size line.
            if (content != null && !content.isEmpty()) {
                captureData = RecordingParser.parseXml(content);
            }
            if (captureData != null) {
                this.compatible = captureData.endianness <= 2;
                this.header = captureData.settings;
                // A timestamp of 0 or less means none was stored, so the file time is kept.
                if (captureData.settings.timestamp > 0) {
                    this.recordingTime = captureData.settings.timestamp;
                }
                this.sampleRate = captureData.timebase;
                this.sampleCount = captureData.sampleCount;
                // Replaces the size line with author, oscilloscope and date, showing N/A for
                // missing strings.
                this.oscText = "<font color=\"gray\">Author:</font> <font color=\"lightgray\">" + (captureData.settings.nickname != null ? captureData.settings.nickname : "N/A") + "</font>";
                this.oscText = this.oscText + "<font color=\"gray\"> | Osc:</font> <font color=\"lightgray\">" + (captureData.settings.mode != null ? captureData.settings.mode : "N/A") + "</font>";
                this.oscText = this.oscText + "<font color=\"gray\"> | Date:</font> <font color=\"lightgray\">" + captureData.settings.formatDate() + "</font>";
                this.makerText = "<font color=\"gray\">Maker:</font> <font color=\"lightgray\">" + (captureData.settings.make != null ? captureData.settings.make : "N/A") + "</font>";
                this.makerText = this.makerText + "<font color=\"gray\"> | Model:</font> <font color=\"lightgray\">" + (captureData.settings.model != null && !captureData.settings.model.isEmpty() ? captureData.settings.model : "N/A") + "</font>";
                // A year of -1 is shown as N/A.
                this.makerText = this.makerText + "<font color=\"gray\"> | Year:</font> <font color=\"lightgray\">" + (captureData.settings.year != -1 ? captureData.settings.year : "N/A") + "</font><br/>";
                this.makerText = this.makerText + "<font color=\"gray\">Engine:</font> <font color=\"lightgray\">" + (captureData.settings.engine != null && !captureData.settings.engine.isEmpty() ? captureData.settings.engine : "N/A") + "</font>";
                this.makerText = this.makerText + "<font color=\"gray\"> | Capacity:</font> <font color=\"lightgray\">" + (captureData.settings.displacement != null && !captureData.settings.displacement.isEmpty() ? captureData.settings.displacement : "N/A") + "</font>";
                // A cylinder count of 0 shows N/A, and a non-empty firing order is appended in
                // parentheses.
                this.makerText = this.makerText + "<font color=\"gray\"> | Cylinders:</font> <font color=\"lightgray\">" + (captureData.settings.cylinders != 0 ? captureData.settings.cylinders : "N/A") + (captureData.settings.fireOrder != null && !captureData.settings.fireOrder.isEmpty() ? " (" + captureData.settings.fireOrder + ")" : "") + "</font><br/>";
                this.notes = captureData.settings.comment != null ? captureData.settings.comment : "";
                this.imageCount = captureData.cachedJpegCount;
                this.testResult = captureData.settings.accessType;

                this.channelCount = captureData.channels.size();
                this.channels = new ArrayList();
                // Names are gathered by channelIndex from 0 up to channelCount minus 1, not in
                // list order. Indexes with no match and repeated names are skipped, so the
                // channels list can end up shorter than channelCount.
                for (int i = 0; i < this.channelCount; i++) {
                    ChannelInfo2 iOSchannelInfo = null;
                    Iterator it = captureData.channels.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            ChannelInfo2 tmpChannelInfo = (ChannelInfo2) it.next();
                            if (tmpChannelInfo.channelIndex == i) {
                                iOSchannelInfo = tmpChannelInfo;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (iOSchannelInfo != null && !this.channels.contains(iOSchannelInfo.channelName)) {
                        this.channels.add(iOSchannelInfo.channelName);
                    }
                }

                // The meta channel is counted in the list size but shown as a +D suffix instead.
                // For example, five entries with a meta channel display as 4 CH+D.
                boolean hasDLA = captureData.hasMetaChannel();
                if (hasDLA) this.channelCount--;
                this.channelsText = "<font color=\"gray\">" + this.channelCount + " CH";
                if (hasDLA) this.channelsText = this.channelsText + "+D";
                // Grouping follows the locale of the MainActivity instance's configuration, so
                // that instance must exist when a zip row is built.
                String sampleCountStr = NumberFormat.getNumberInstance(MainActivity.getInstance().getResources().getConfiguration().locale).format(this.sampleCount);
                // Duration is sampleCount divided by sampleRate, truncated to a long before
                // formatting.
                String ms = TimeFormat.formatMs((long) (this.sampleCount / this.sampleRate));
                this.channelsText = this.channelsText + ", " + ms + " @ " + NumberFormat2.formatNumber(this.sampleRate, 3) + " (" + sampleCountStr + " Sa | " + ((this.file.length() * 100 / 1024 / 1024) / 100.0) + " MB)</font>";
            }
        }
        // Built for every file, so files without metadata get a notes line with empty text.
        this.notesHtml = "<font color=\"gray\">Notes:</font> <font color=\"lightgray\">" + this.notes + "</font>";
    }

    public RecordingInfo(CloudWaveform waveform) {
        this.file = null;
        this.compatible = true;
        this.fromCloud = true;
        this.header = null;
        this.cloudData = waveform;
        this.youtubeUrl = null;
        this.recordingTime = waveform.recording_time;
        // Cloud entries have no file, so the recording time also serves as the modification time.
        this.lastModified = this.recordingTime;
        this.extension = "zip";
        this.hasCsv = false;
        this.hasXml = false;
        this.hasWav = false;
        this.sampleRate = waveform.rate;
        this.sampleCount = waveform.data_len;
        this.favourite = waveform.isFavourite;

        String title = waveform.title;
        // Types 1 and 3 get an Automotive suffix on the title.
        if (waveform.type == 1 || waveform.type == 3) title = title + " (Automotive)";
        this.title = title;
        this.channelCount = 0;
        boolean hasDLA = false;
        if (waveform.n_channels != null) {
            // Only the first character is parsed as the count, so a value such as 4+D gives 4
            // channels. A non-digit first character makes parseInt throw.
            this.channelCount = Integer.parseInt(waveform.n_channels.substring(0, 1));
            // The "+D" suffix is matched right after the leading digit, reading only as far as
            // the string goes.
            hasDLA = waveform.n_channels.length() > 1 && waveform.n_channels.startsWith("+D", 1);
        }
        this.channels = new ArrayList();

        this.channelsText = "<font color=\"gray\">";
        // With a count of 0 the channel part is left out and the line starts with the duration.
        if (this.channelCount > 0) {
            this.channelsText = "<font color=\"gray\">" + this.channelCount + " CH";
            if (hasDLA) this.channelsText = this.channelsText + "+D";
            this.channelsText = this.channelsText + ", ";
        }
        String sampleCountStr = NumberFormat.getNumberInstance(MainActivity.getInstance().getResources().getConfiguration().locale).format(this.sampleCount);
        String ms = TimeFormat.formatMs((long) (this.sampleCount / this.sampleRate));
        // Unlike file rows, no MB figure is added, since there is no local file to measure.
        this.channelsText = this.channelsText + ms + " @ " + NumberFormat2.formatNumber(this.sampleRate, 3) + " (" + sampleCountStr + " Sa)</font>";
        this.oscText = "<font color=\"gray\">Osc:</font> <font color=\"lightgray\">" + waveform.device + "</font>";
        // Shows the date only, in the default locale and time zone.
        DateFormat dateFormat = DateFormat.getDateInstance();
        dateFormat.setTimeZone(TimeZone.getDefault());
        this.oscText = this.oscText + "<font color=\"gray\"> | Date:</font> <font color=\"lightgray\">" + dateFormat.format(new Date(waveform.recording_time)) + "</font> ";
        this.authorText = "<font color=\"gray\">| Author:</font> <font color=\"#00BFFF\">" + waveform.user_name + "</font>";
        this.makerText = "<font color=\"gray\">Maker:</font> <font color=\"lightgray\">" + waveform.maker + "</font>";
        this.makerText = this.makerText + "<font color=\"gray\"> | Model:</font> <font color=\"lightgray\">" + waveform.model + "</font>";
        this.makerText = this.makerText + "<font color=\"gray\"> | Year:</font> <font color=\"lightgray\">" + waveform.year + "</font><br/>";
        this.makerText = this.makerText + "<font color=\"gray\">Engine:</font> <font color=\"lightgray\">" + waveform.engine_model + "</font>";
        this.makerText = this.makerText + "<font color=\"gray\"> | Capacity:</font> <font color=\"lightgray\">" + waveform.cc + "</font>";
        this.makerText = this.makerText + "<font color=\"gray\"> | Cylinders:</font> <font color=\"lightgray\">" + (waveform.cylinders != 0 ? waveform.cylinders : "N/A") + (waveform.fire_order != null && !waveform.fire_order.isEmpty() ? " (" + waveform.fire_order + ")" : "") + "</font><br/>";
        this.imageCount = waveform.n_images;
        this.testResult = waveform.test_result;
        // A missing note, or the literal text null, leaves both notes and notesHtml null. File
        // entries, by contrast, always have a notes line.
        if (waveform.note == null || waveform.note.equals("null")) {
            this.notes = null;
            this.notesHtml = null;
        } else {
            this.notes = waveform.note;
            this.notesHtml = "<font color=\"gray\">Notes:</font> <font color=\"lightgray\">" + this.notes + "</font>";
        }
        String yt = null;
        if (waveform.socials != null && !waveform.socials.isEmpty()) {
            // The decoded value is cast to a Map. The first entry keyed youtube supplies
            // youtubeUrl; otherwise the URL stays null.
            Map map = (Map) new ByteStreamDecoder(waveform.socials).readValue();
            Iterator it2 = map.entrySet().iterator();
            while (true) {
                if (it2.hasNext()) {
                    Map.Entry b = (Map.Entry) it2.next();
                    if (b.getKey().equals("youtube")) {
                        yt = b.getValue().toString();
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        this.youtubeUrl = yt;
    }
}
