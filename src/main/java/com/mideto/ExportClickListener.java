/*
 * Click handler for the two tabs of a report dialog, chosen by kind. Kind 0 shows the report's
 * summary under its header. Any other kind builds an HTML table of failed packets. Each tab passes
 * its text to setStatsHtml and highlights its own button.
 */
package com.mideto;

import android.view.View;

import java.util.ArrayList;

public final class ExportClickListener implements View.OnClickListener {
    public final int kind;
    public final DigitalSettingsDialog owner;
    public final ErrorReport reportData;

    public ExportClickListener(DigitalSettingsDialog owner, ErrorReport reportData, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.reportData = reportData;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                DigitalSettingsDialog dialog = owner;
                ErrorReport report = reportData;
                int defaultValue = DigitalSettingsDialog.defaultValue;
                dialog.setStatsHtml(ErrorReport.header(), report.buildSummary());
                dialog.highlightTab(dialog.statsButton);
                return;
            }
            default: {
                DigitalSettingsDialog dialog = owner;
                ErrorReport report = reportData;
                int defaultValue = DigitalSettingsDialog.defaultValue;
                String header;
                // A positive count makes the first column show rawValue instead of time, with
                // matching header labels.
                if (report.count > 0) {
                    header = "<b>Page" + ErrorReport.zeroFont(2) + "ID" + ErrorReport.zeroFont(7) + "Errors</b>";
                } else {
                    header = "<b>Time" + ErrorReport.zeroFont(6) + "ID" + ErrorReport.zeroFont(1) + "Errors</b>";
                }

                ArrayList entries = report.entries;
                int size = entries.size();
                int index = 0;
                String rows = "";
                while (index < size) {
                    Object entry = entries.get(index);
                    index++;
                    Packet packet = (Packet) entry;
                    // Only failed packets with a non-zero command are listed.
                    if (!packet.failed || packet.command == 0) {
                        continue;
                    }

                    String prefix;
                    if (report.count > 0) {
                        // rawValue is padded by zeroFont up to six characters, so a value of 123
                        // gets zeroFont(3).
                        prefix = Helpers.newBuilderText(rows).append(packet.rawValue).append(ErrorReport.zeroFont(6 - ("" + packet.rawValue).length())).toString();
                    } else {
                        prefix = Helpers.newBuilderText(rows).append(packet.formatTime()).append(ErrorReport.zeroFont(1)).toString();
                    }

                    // The command is written as two uppercase hex digits, so 10 becomes 0A.
                    String line = Helpers.newBuilderText(prefix).append(String.format("%02X", Integer.valueOf(packet.command))).append(ErrorReport.zeroFont(1)).toString();
                    // A zero length marks the packet as unanswered.
                    if (packet.length == 0) {
                        line = line.concat("<font color='red'>NO REPLY </font>");
                    }

                    String row = line.concat("\t");
                    // Problems are joined with commas. An all-ones packet with a bad checksum
                    // shows EMPTY DATA, WRONG CRC.
                    String problems = packet.isAllOnes() ? "<font color='red'>EMPTY DATA</font>" : "";
                    int crc = packet.crc;
                    int command = packet.command;
                    if (!Checksum.verifyChecksum(crc, packet.data, command, packet.length)) {
                        if (!problems.isEmpty()) {
                            problems = problems.concat(", ");
                        }

                        problems = problems.concat("<font color='red'>WRONG CRC</font>");
                    }

                    // rows carries all earlier rows, because each prefix is built starting from
                    // it.
                    rows = row.concat(problems).concat("<br>\n");
                }

                // With no listed packets, only the header is shown.
                dialog.setStatsHtml(header, rows);
                dialog.highlightTab(dialog.errorsButton);
                return;
            }
        }
    }
}
