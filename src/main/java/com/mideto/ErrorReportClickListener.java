/*
 * Fills the stats area of a DigitalSettingsDialog from a SummaryReport, choosing the content by a
 * selector fixed at construction. Selector 0 shows the report's header and built summary and
 * highlights statsButton. Any other selector builds an HTML error table from the report entries
 * and highlights statsView. Both paths pass a header string and a body string to setStatsHtml.
 */
package com.mideto;

import android.view.View;

import java.util.List;

public final class ErrorReportClickListener implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;

    public final SummaryReport report;

    public final DigitalSettingsDialog owner;

    public /* synthetic */ ErrorReportClickListener(DigitalSettingsDialog settingsDialog, SummaryReport summaryReport, int i) {
        this.$r8$classId = i;
        this.owner = settingsDialog;
        this.report = summaryReport;
    }

    @Override
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                DigitalSettingsDialog settingsDialog = this.owner;
                SummaryReport summaryReport = this.report;
                int i = DigitalSettingsDialog.defaultValue;
                settingsDialog.setStatsHtml(SummaryReport.header(), summaryReport.buildSummary());
                settingsDialog.highlightTab(settingsDialog.statsButton);
                return;
            default:
                DigitalSettingsDialog settingsDialog2 = this.owner;
                SummaryReport summaryReport2 = this.report;
                int i2 = DigitalSettingsDialog.defaultValue;
                String header = "";
                // A positive revision makes the first column "Page"; zero or a negative revision
                // makes it "Time". The padding after the label differs between the two, 2 versus
                // 6.
                if (summaryReport2.revision > 0) {
                    header = "<b>" + "Page" + SummaryReport.zeroPadFont(2) + "" + SummaryReport.zeroPadFont(7) + "" + "Errors" + "</b>";
                } else {
                    header = "<b>" + "Time" + SummaryReport.zeroPadFont(6) + "" + SummaryReport.zeroPadFont(7) + "" + "Errors" + "</b>";
                }
                String traffic = "";
                for (AcquisitionFrame line : (List<AcquisitionFrame>) summaryReport2.entries) {
                    // Only signed entries with a nonzero status word appear; an empty or
                    // all-skipped list leaves the body as an empty string.
                    if (!line.isSigned || line.statusWord == 0) {
                        continue;
                    }
                    // In page mode the raw value is padded to six characters, so a raw value of 42
                    // gets zeroPadFont(4); in time mode the formatted time is followed by a pad of
                    // 1.
                    String traffic2 = summaryReport2.revision > 0 ? traffic + line.rawValue + SummaryReport.zeroPadFont(6 - ("" + line.rawValue).length()) : traffic + line.formatTime() + SummaryReport.zeroPadFont(1);
                    String visibleValue = traffic2 + String.format("", new Object[]{Integer.valueOf(line.statusWord)}) + SummaryReport.zeroPadFont(1);
                    String errors = "";
                    // Error text: an invalid entry gets "Wrong delimiters", an unmatched code gets
                    // "CRC error ", and both together give "Wrong delimiters, CRC error ".
                    if (!line.isValid) {
                        errors = "Wrong delimiters";
                    }
                    if (!line.isCodeMatched()) {
                        if (!errors.isEmpty()) {
                            errors = errors + ", ";
                        }
                        errors = errors + "CRC error ";
                    }
                    // Each row is appended to the text built so far, so rows appear in list order.
                    traffic = visibleValue + errors + "";
                }
                settingsDialog2.setStatsHtml(header, traffic);
                settingsDialog2.highlightTab(settingsDialog2.statsView);
                return;
        }
    }
}
