/*
 * Converts recording metadata between ParsedRecording objects and a line-based XML text, and
 * imports recordings packed in zip archives. parseXml and toXml handle metadata only.
 * importArchive extracts the archive into a temporary folder and reads the archive comment as
 * metadata. It then streams a .hxml file whose text lines describe the channels and whose <data>
 * blocks hold raw sample bytes, read straight into each channel's buffer. The writer helpers
 * return XML strings and, when given a ChannelStream, also write the framing around sample blocks,
 * so they must be called in this order: header, channel header, samples, end tag. Parsing goes
 * line by line and matches tag names with contains(), so each line should hold a single element.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Holds only static helpers; readInt, readDouble and readText are inherited from TagParser.
 */
public class RecordingParser extends TagParser {

    /**
     * Builds metadata-only XML in this order: the header, then each channel's opening tag, fields
     * and closing tag, then each overlay's text, then the root close. No sample data is included.
     * Channel 20 gets only its name, and every other channel gets the full field list. Passing a
     * null writer means nothing is streamed and only strings are built.
     */
    public static String toXml(ParsedRecording parsedRecording) {

        String output = headerXml(parsedRecording, null);

        for (ChannelInfo2 channel : parsedRecording.channels) {
            if (channel.channelIndex == 20)
                output = output
                        .concat(channelNameXml(channel, null))
                        .concat(channelEndTag(channel, null));
            else
                output = output
                        .concat(channelDataHeader(channel, null))
                        .concat(channelEndTag(channel, null));
        }

        for (GraphLayer overlay : parsedRecording.extraChannels) {
            String overlayText = overlay.formatLabel(null);
            // Overlays whose formatLabel returns null add nothing to the output.
            if (overlayText != null)
                output = output.concat(overlayText);
        }

        // Closes the <data> root element that headerXml opens.
        output = output.concat("</data>");

        return output;
    }

    /**
     * Rebuilds a ParsedRecording from text in the layout that toXml writes. It returns null for an
     * empty string; otherwise it returns an object holding whatever tags were found, and missing
     * tags keep ParsedRecording's defaults. Read errors are printed, and the partly filled object
     * is still returned.
     */
    public static ParsedRecording parseXml(String xml) {

        ChannelInfo2 ch = null;
        String line;

        if (xml.isEmpty()) return null;

        ParsedRecording parsedRecording = new ParsedRecording();

        BufferedReader reader = new BufferedReader(new StringReader(xml));

        try {
            while ((line = reader.readLine()) != null) {

                if (line.isEmpty()) continue;

                if (line.contains("<timestamp>")) {
                    // Every non-digit character is removed before parsing, so "
                    // <timestamp>1234</timestamp>" yields 1234; a minus sign would also be
                    // dropped.
                    parsedRecording.settings.timestamp = Long.parseLong(line.replaceAll("[\\D]", ""));
                    continue;
                }

                // Header tags end with continue, so their line is never tested against the channel
                // tags below.
                if (line.contains("<type>")) {
                    parsedRecording.channelMode = readInt(line);
                    continue;
                }

                if (line.contains("<version>")) {
                    // The <version> value is stored as endianness and <adc_bits> as offsetX;
                    // headerXml writes the same fields back under these tags, so both sides must
                    // change together.
                    parsedRecording.endianness = readInt(line);
                    continue;
                }

                if (line.contains("<rate>")) {
                    parsedRecording.timebase = readDouble(line);
                    continue;
                }

                if (line.contains("<device>")) {
                    parsedRecording.settings.mode = readText(line, "device");
                    continue;
                }

                if (line.contains("<author>")) {
                    parsedRecording.settings.nickname = readText(line, "author");
                    continue;
                }

                if (line.contains("<notes>")) {
                    parsedRecording.settings.setComment(readText(line, "notes"));
                    continue;
                }

                if (line.contains("<rep_title>")) {
                    parsedRecording.settings.signalName = readText(line, "rep_title");
                    continue;
                }

                if (line.contains("<adc_bits>")) {
                    parsedRecording.offsetX = readInt(line);
                    continue;
                }

                if (line.contains("<samples>")) {
                    parsedRecording.sampleCount = readInt(line);
                    continue;
                }

                if (line.contains("<photos_count>")) {
                    parsedRecording.cachedJpegCount = readInt(line);
                    continue;
                }

                if (line.contains("<test_result>")) {
                    parsedRecording.settings.accessType = readInt(line);
                    continue;
                }

                if (line.contains("<maker>")) {
                    parsedRecording.settings.make = readText(line, "maker");
                    continue;
                }

                if (line.contains("<model>")) {
                    parsedRecording.settings.model = readText(line, "model");
                    continue;
                }

                if (line.contains("<year>")) {
                    parsedRecording.settings.year = readInt(line);
                    continue;
                }

                if (line.contains("<engine>")) {
                    parsedRecording.settings.engine = readText(line, "engine");
                    continue;
                }

                if (line.contains("<cc>")) {
                    parsedRecording.settings.displacement = readText(line, "cc");
                    continue;
                }

                if (line.contains("<cylinders>")) {
                    parsedRecording.settings.cylinders = readInt(line);
                    continue;
                }

                if (line.contains("<fire_order>")) {
                    parsedRecording.settings.fireOrder = readText(line, "fire_order");
                    continue;
                }

                // Each <CHn> line makes the following field lines apply to that channel until the
                // next <CHn> line. The "<CH2>" test does not match "<CH20>" because the closing
                // bracket must directly follow the digit. Channels are created here with false,
                // and in importArchive with true.
                if (line.contains("<CH0>"))
                    ch = parsedRecording.addChannel(0, false);

                if (line.contains("<CH1>"))
                    ch = parsedRecording.addChannel(1, false);

                if (line.contains("<CH2>"))
                    ch = parsedRecording.addChannel(2, false);

                if (line.contains("<CH3>"))
                    ch = parsedRecording.addChannel(3, false);

                if (line.contains("<CH20>"))
                    ch = parsedRecording.addChannel(20, false);

                // Channel field tags must come after a <CHn> line, because ch starts as null.
                if (line.contains("<name>"))
                    ch.channelName = readText(line, "name");

                if (line.contains("<unit>"))
                    ch.scaleText = readText(line, "unit");

                if (line.contains("<input_range>"))
                    ch.scale = readDouble(line);

                if (line.contains("<coupling>"))
                    ch.couplingText = readText(line, "coupling");

                if (line.contains("<probe_name>"))
                    ch.probeText = readText(line, "probe_name");

                if (line.contains("<filter>"))
                    ch.filterText = readText(line, "filter");

                if (line.contains("<max>"))
                    ch.voltageMax = readDouble(line);

                if (line.contains("<min>"))
                    ch.voltageMin = readDouble(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parsedRecording;
    }

    /**
     * Imports a zip archive and returns the recording. It returns null if extraction fails, if no
     * .hxml file is found in the twf cache folder, or if the .hxml file cannot be deleted
     * afterwards. Metadata comes from the archive comment, while channel settings and samples come
     * from the .hxml file, whose channels replace those from the comment.
     */
    public static ParsedRecording importArchive(File file) {

        String reportName, line, fileExtension, photoName;
        ZipEntry zipEntry;
        String xml;
        int count = 0;
        int totalFiles = 0;
        File hxmlFile = null;
        ParsedRecording parsedRecording = null;
        boolean fileOk = false;

        reportName = file.getName();
        fileExtension = FileUtils.getFileExtension(file);

        // The value 4 passed here is replaced by the file count once the entries have been
        // counted.
        MainActivity.updateDrawRect(R.string.loading, 1, 4, null);
        MainActivity.notifyIndexChanged(count + 1);

        // A 512 KiB (524288-byte) copy buffer, reused for every entry.
        int BUFFER = 512 * 1024;
        byte buf[] = new byte[BUFFER];

        try {
            // The first pass counts only non-directory entries, the same ones the second pass
            // extracts, so the progress index runs from 1 to totalFiles.
            ZipFile zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory())
                    continue;
                totalFiles++;
            }
            MainActivity.updateDrawRect(R.string.loading, 1, totalFiles, null);
            FileUtils.clearTempDir();
            FileInputStream fis = new FileInputStream(file);
            ZipInputStream zis = new ZipInputStream(fis);
            // The canonical path serves as the prefix for the containment test below.
            String tempDirPath = new File(FileUtils.getTempDir(), "").getCanonicalPath();

            while ((zipEntry = zis.getNextEntry()) != null) {
                if (zipEntry.isDirectory())
                    continue;
                count++;
                photoName = zipEntry.getName();
                MainActivity.notifyIndexChanged(count);
                File photoFile = new File(FileUtils.getTempDir(), photoName);
                // entries whose names lead outside the temp folder are not extracted
                if (!photoFile.getCanonicalPath().startsWith(tempDirPath + File.separator))
                    continue;
                FileOutputStream fos = new FileOutputStream(photoFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                int len;
                // Copies the entry in chunks of up to 512 KiB until read returns -1 at the end of
                // the current entry.
                while ((len = zis.read(buf)) != -1)
                    bos.write(buf, 0, len);
                zis.closeEntry();
                bos.close();
                fos.close();
            }
            zis.close();
            // Reached only after every entry has been copied; any IOException along the way leaves
            // fileOk false.
            fileOk = true;
        } catch (IOException e) {
            e.printStackTrace();
            fileOk = false;
        }

        MainActivity.refreshUi();

        if (!fileOk) {
            MainActivity.refreshUi();
            return null;
        }

        // Takes the first file with the hxml extension, in listing order, from the twf folder of
        // the app cache directory. If none is found, parsedRecording stays null and null is
        // returned.
        File twfCacheDir = new File(App.instance.getCacheDir(), "/twf/");
        if (twfCacheDir.exists() && twfCacheDir.isDirectory()) {
            File files[] = twfCacheDir.listFiles();
            for (File f : files) {
                if (FileUtils.getExtension(f.getName()).equals("hxml")) {
                    hxmlFile = f;
                    break;
                }
            }
        }

        if (hxmlFile != null && hxmlFile.exists()) {

            fileExtension = FileUtils.getFileExtension(hxmlFile);
            // The archive comment holds the metadata XML. When it is present, parseXml supplies
            // the settings, and its channels are discarded below.
            xml = RecordingReader.readArchiveComment(file);

            if (xml != null && !xml.isEmpty())
                parsedRecording = parseXml(xml);

            switch (fileExtension) {
                case "hxml":
                    if (!hxmlFile.exists()) {
                        parsedRecording = null;
                    } else {
                        if (parsedRecording != null) {
                            parsedRecording.channels.clear(); //reset channels from xml
                        } else {
                            parsedRecording = new ParsedRecording();
                        }
                        // This default applies when the .hxml file has no <version> line; a
                        // <version> line overrides it.
                        parsedRecording.endianness = 1; //Important!
                        parsedRecording.settings.setSignalName(FileUtils.stripExtension(reportName));
                        try {
                            // ChannelStream offers both line reads and a channel for raw byte
                            // reads and seeks on the same file, and the <data> handling below
                            // depends on both.
                            ChannelStream reader = new ChannelStream(new FileInputStream(hxmlFile));
                            ChannelInfo2 ch = null;
                            // Unlike in parseXml, tags here do not end with continue, so every
                            // line is tested against all tags. This loop also reads
                            // <page_samples>, <y_offset>, <y_zoom>, <data> and <overlay>.
                            while ((line = reader.readLine()) != null) {

                                if (line.isEmpty())
                                    continue;

                                if (line.contains("<timestamp>"))
                                    parsedRecording.settings.timestamp = Long.parseLong(line.replaceAll("[\\D]", ""));

                                if (line.contains("<type>"))
                                    parsedRecording.channelMode = readInt(line);

                                if (line.contains("<version>"))
                                    parsedRecording.endianness = readInt(line);

                                if (line.contains("<rate>"))
                                    parsedRecording.timebase = readDouble(line);

                                if (line.contains("<device>"))
                                    parsedRecording.settings.mode = readText(line, "device");

                                if (line.contains("<author>"))
                                    parsedRecording.settings.nickname = readText(line, "author");

                                if (line.contains("<adc_bits>"))
                                    parsedRecording.offsetX = readInt(line);

                                if (line.contains("<samples>")) {
                                    parsedRecording.sampleCount = readInt(line);
                                    // The sample count is passed to jnia.setFlag and also sets the
                                    // progress total in thousands; for example, 250000 samples
                                    // gives 250.
                                    jnia.setFlag(parsedRecording.sampleCount);
                                    MainActivity.updateDrawRect(R.string.loading, 1, parsedRecording.sampleCount / 1000, null);
                                }

                                if (line.contains("<page_samples>"))
                                    parsedRecording.samplesPerChannel = readInt(line);

                                if (line.contains("<CH0>"))
                                    ch = parsedRecording.addChannel(0, true);

                                if (line.contains("<CH1>"))
                                    ch = parsedRecording.addChannel(1, true);

                                if (line.contains("<CH2>"))
                                    ch = parsedRecording.addChannel(2, true);

                                if (line.contains("<CH3>"))
                                    ch = parsedRecording.addChannel(3, true);

                                if (line.contains("<CH20>"))
                                    ch = parsedRecording.addChannel(20, true);

                                if (line.contains("<name>"))
                                    ch.channelName = readText(line, "name");

                                if (line.contains("<unit>"))
                                    ch.scaleText = readText(line, "unit");

                                if (line.contains("<input_range>"))
                                    ch.scale = readDouble(line);

                                if (line.contains("<coupling>"))
                                    ch.couplingText = readText(line, "coupling");

                                if (line.contains("<probe_name>"))
                                    ch.probeText = readText(line, "probe_name");

                                if (line.contains("<filter>"))
                                    ch.filterText = readText(line, "filter");

                                if (line.contains("<max>"))
                                    ch.voltageMax = readDouble(line);

                                if (line.contains("<min>"))
                                    ch.voltageMin = readDouble(line);

                                if (line.contains("<y_offset>"))
                                    ch.extra = readDouble(line);

                                if (line.contains("<y_zoom>")) {
                                    ch.multiplier = readDouble(line);
                                    // A stored zoom of 0 is read as 1.
                                    if (ch.multiplier == 0) ch.multiplier = 1;
                                }

                                // The <data> line is followed directly by binary samples. n is the
                                // number of samples the channel buffer holds: 4 bytes each for
                                // ordinary channels and 1 byte each for channel 20. For example, a
                                // buffer limit of 4000 gives n = 1000, or 4000 for channel 20.
                                if (line.contains("<data>")) {
                                    if (ch != null) {
                                        int n = (ch.samplesBuffer.limit() / 4);
                                        if (ch.channelIndex == 20)
                                            n = ch.samplesBuffer.limit();
                                        if (n > 0) {
                                            // Reads raw bytes into the buffer. The stream must end
                                            // up past the whole block so that the next readLine
                                            // sees the closing tags.
                                            reader.read(ch.samplesBuffer);
                                            // skip the samples that did not fit into the buffer
                                            if (parsedRecording.sampleCount > n) {
                                                // The skip is the block size minus the bytes read.
                                                // For example, 1500 samples on an ordinary channel
                                                // with a 4000-byte buffer skips 1500*4 - 4000 = 2000
                                                // bytes; channel 20 skips 1500 minus the limit.
                                                switch (ch.channelIndex) {
                                                    case 20:
                                                        try {
                                                            reader.channel.position(reader.channel.position() + (parsedRecording.sampleCount - ch.samplesBuffer.limit()));
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    default:
                                                        try {
                                                            reader.channel.position(reader.channel.position() + ((parsedRecording.sampleCount * 4) - ch.samplesBuffer.limit()));
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }

                                if (line.contains("<overlay")) {
                                    try {
                                        // The overlay type is all the digits on the line joined
                                        // together. readOverlay consumes the lines up to
                                        // </overlay> for types 5 and 7; other types return null,
                                        // and their lines continue through this loop.
                                        Integer group = Integer.parseInt(line.replaceAll("[\\D]", ""));
                                        GraphLayer overlay = readOverlay(reader, group);
                                        if (overlay != null)
                                            parsedRecording.extraChannels.add(overlay);
                                    } catch (NumberFormatException e) {
                                        // overlay tag without a numeric id is skipped
                                    }
                                }

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // A null result shows the corrupted-file message; otherwise the recording
                    // reports its progress.
                    if (parsedRecording == null)
                        App.showToastResource(R.string.err_file_corrupted);
                    else
                        parsedRecording.reportProgress();

                    // The extracted .hxml file is deleted after reading; if the delete fails, the
                    // import returns null.
                    if (!hxmlFile.delete())
                        parsedRecording = null;
                    break;
                default:
                    MainActivity.refreshUi();
                    return null;
            }
        }

        MainActivity.refreshUi();
        return parsedRecording;
    }

    /**
     * Reads one overlay body from the current stream position up to its </overlay> line. It
     * returns null for ids other than 5 and 7, or if the stream ends first. Id 5 builds a
     * RulerOverlay from a title and a coordinate, and id 7 builds a MarkerOverlay2 with one marker
     * per <coord> line.
     */
    public static GraphLayer readOverlay(ChannelStream reader, int objectId) throws IOException {
        GraphLayer overlay = null;
        switch (objectId) {
            case 5:
                RulerOverlay ruler2 = new RulerOverlay();
                String line;
                while ((line = reader.readLine()) != null) {

                    if (line.isEmpty()) continue;

                    if (line.contains("<title>")) {
                        line = line.trim();
                        // The literal two-character sequence \n in the title becomes a real line
                        // break, and measureText runs after each title is set.
                        ruler2.text = line.replace("<title>", "").replace("</title>", "").replace("\\n", "\n");
                        ruler2.measureText();
                    }

                    if (line.contains("<coord>")) {
                        line = line.trim();
                        line = line.replace("<coord>", "").replace("</coord>", "");
                        // A coord holds "x,y" and needs at least two values. For example,
                        // "12.5,30" gives x 12.5 and y 30; both are parsed as double and narrowed
                        // to float.
                        String coords[] = line.split(",");
                        float x = (float) Double.parseDouble(coords[0]);
                        float y = (float) Double.parseDouble(coords[1]);
                        ruler2.coordX = x;
                        // originX starts equal to coordX when the ruler is loaded.
                        ruler2.originX = ruler2.coordX;
                        ruler2.originY = y;
                    }

                    if (line.contains("</overlay>")) {
                        overlay = ruler2;
                        break;
                    }
                }
                break;
            case 7:
                MarkerOverlay2 markers = new MarkerOverlay2(null);
                while ((line = reader.readLine()) != null) {

                    if (line.isEmpty()) continue;

                    if (line.contains("<coord>")) {
                        line = line.trim();
                        line = line.replace("<coord>", "").replace("</coord>", "");
                        // Only the first value of each marker coord is used; any further values
                        // are ignored.
                        String coords[] = line.split(",");
                        float x = (float) Double.parseDouble(coords[0]);
                        markers.markers.add(markers.new Marker(x));
                        // Sorting after every insert keeps the markers in SortComparator(2) order,
                        // whatever order the file lists them in.
                        Collections.sort(markers.markers, new SortComparator(2));
                    }

                    if (line.contains("</overlay>")) {
                        overlay = markers;
                        break;
                    }
                }
                break;
        }

        return overlay;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //XML FILE WRITER
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static String headerXml(ParsedRecording report, ChannelStream writer) {

        // Returns the full header: the XML declaration, the DOCTYPE, the opening <data> root and
        // one line per field. When a writer is given, it receives only the part up to <samples>,
        // or up to <page_samples> when that tag is written. The remaining tags appear only in the
        // returned string.
        String output;
        StringBuilder data = new StringBuilder();
        String line;

        line = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<!DOCTYPE data SYSTEM \"roles.dtd\">\n" +
                "<data>\n" +
                " <date>" + report.settings.formatDate() + "</date>\n";
        data.append(line);

        data.append(" <timestamp>").append(report.settings.timestamp).append("</timestamp>\n");
        data.append(" <author>").append(report.settings.nickname).append("</author>\n");
        data.append(" <type>").append(report.channelMode).append("</type>\n");
        data.append(" <version>").append(report.endianness).append("</version>\n");
        data.append(" <device>").append(report.settings.mode).append("</device>\n");
        data.append(" <rate>").append(report.timebase).append("</rate>\n");
        data.append(" <adc_bits>").append(report.offsetX).append("</adc_bits>\n");
        data.append(" <samples>").append(report.sampleCount).append("</samples>\n");
        // <page_samples> is written only for a positive count, so a count of 0 leaves the tag out.
        if (report.samplesPerChannel > 0)
            data.append(" <page_samples>").append(report.samplesPerChannel).append("</page_samples>\n");
        if (writer != null) {
            output = data.toString();
            writer.writeString(output);
        }
        data.append(" <photos_count>").append(report.cachedJpegCount).append("</photos_count>\n");
        // Null or empty notes and titles are written as empty elements rather than left out.
        if (report.settings.comment != null && !report.settings.comment.isEmpty())
            data.append(" <notes>").append(report.settings.comment).append("</notes>\n");
        else
            data.append(" <notes></notes>\n");
        if (report.settings.signalName != null && !report.settings.signalName.isEmpty())
            data.append(" <rep_title>").append(report.settings.signalName).append("</rep_title>\n");
        else
            data.append(" <rep_title></rep_title>\n");
        data.append(" <test_result>").append(report.settings.accessType).append("</test_result>\n");
        // The settings append their own XML lines after the fields above.
        data.append(report.settings.toXml());

        output = data.toString();

        return output;
    }

    /**
     * Writes only the channel's name, the form toXml uses for channel 20. With a writer, the
     * written text also opens "  <data>" so the sample bytes can follow it; the returned string
     * ends after the name.
     */
    public static String channelNameXml(ChannelInfo2 channel, ChannelStream writer) {

        String output;
        StringBuilder data = new StringBuilder();

        data.append(" <CH").append(channel.channelIndex).append(">\n");
        data.append("  <name>").append(channel.channelName).append("</name>\n");
        if (writer != null) {
            output = data.toString().concat("  <data>\n");
            writer.writeString(output);
        }

        output = data.toString();

        return output;
    }

    /**
     * Writes every field of the channel, the form toXml uses for channels other than 20. <filter>
     * is left out when filterText is null. As in channelNameXml, a writer also receives the
     * opening "  <data>" line, which the returned string lacks.
     */
    public static String channelDataHeader(ChannelInfo2 channel, ChannelStream writer) {

        String output;
        StringBuilder data = new StringBuilder();

        data.append(" <CH").append(channel.channelIndex).append(">\n");
        data.append("  <name>").append(channel.channelName).append("</name>\n");
        data.append("  <unit>").append(channel.scaleText).append("</unit>\n");
        data.append("  <input_range>").append(channel.scale).append("</input_range>\n");
        data.append("  <coupling>").append(channel.couplingText).append("</coupling>\n");
        data.append("  <probe_name>").append(channel.probeText).append("</probe_name>\n");
        if (channel.filterText != null)
            data.append("  <filter>").append(channel.filterText).append("</filter>\n");
        data.append("  <max>").append(channel.voltageMax).append("</max>\n");
        data.append("  <min>").append(channel.voltageMin).append("</min>\n");
        // y_offset and y_zoom are read back by importArchive but not by parseXml.
        data.append("  <y_offset>").append(channel.extra).append("</y_offset>\n");
        data.append("  <y_zoom>").append(channel.multiplier).append("</y_zoom>\n");
        if (writer != null) {
            output = data.toString().concat("  <data>\n");
            writer.writeString(output);
        }

        output = data.toString();

        return output;
    }

    /**
     * Closes a channel element. A writer receives "\n  </data>\n </CHn>\n", whose leading newline
     * ends the line after the sample bytes. The returned string holds only " </CHn>\n", for
     * toXml's metadata-only output.
     */
    public static String channelEndTag(ChannelInfo2 channel, ChannelStream writer) {
        String output;
        StringBuilder data = new StringBuilder();

        if (writer != null) {
            output = "\n  </data>\n </CH" + channel.channelIndex + ">\n";
            writer.writeString(output);
        }
        data.append(" </CH");
        data.append(channel.channelIndex).append(">\n");

        output = data.toString();

        return output;
    }
}
