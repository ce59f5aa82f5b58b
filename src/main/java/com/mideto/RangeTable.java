/*
 * Builds HTML tables for a ScopeController5 and picks range label sets for a channel. The first
 * table section lists, for each range row, every channel's primary and scale values, and the
 * second lists every channel's formatted range, with buildHeader used for both. getRangeLabels
 * reads the live MainActivity channel state. notifyChange pushes one of two size codes to the
 * listener and the controller and schedules a refresh.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.text.DecimalFormat;

public class RangeTable {
    public volatile String label;
    public volatile ScopeController5 scope;
    public volatile int pendingAction;
    public volatile ValueListener listener;
    public volatile double threshold;
    public final DecimalFormat signedFormat;
    public final DecimalFormat twoDigitFormat;
    public volatile int index;
    public volatile int mode;
    public DecimalFormat levelFormat;
    
    public volatile int channelMode;
    
    public volatile boolean hidden;
    public ChannelState selectedChannel;
    
    public static final String[] voltageLabels = {
            "1V DC", "1.5V DC", "1.65V DC",
            "2V DC", "2.5V DC", "3V DC",
            "3.3V DC", "3.7V DC", "5V DC",
            "7.5V DC", "10V DC"
    };

    public static final String[] currentLabels = {
            "0.1A DC", "0.5A DC", "1A DC",
            "2A DC", "4A DC"
    };

    public static String[] getRangeLabels(int channelIndex) {
        String[] selectedLabels = voltageLabels;

        // During shutdown the voltage labels are returned without touching MainActivity.
        if (App.isShutdown()) {
            return selectedLabels;
        }

        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity.scopeState != null &&
                mainActivity.scopeState.controller != null &&
                mainActivity.scopeState.controller.getChannel(channelIndex) != null) {

            ChannelState channelState = mainActivity.scopeState.controller.getChannel(channelIndex);
            int channelConfig;

            // Mode index 0 reads precision and any other mode reads the config's mode. Value 7
            // selects current labels and every other value selects voltage labels. The shared
            // static arrays are returned, so a caller that writes into them changes them for all
            // callers.
            if (channelState.modeIndex == 0) {
                channelConfig = channelState.precision;
            } else {
                channelConfig = channelState.channelConfig.mode;
            }

            switch (channelConfig) {
                case 4:
                    selectedLabels = voltageLabels;
                    break;
                case 7:
                    selectedLabels = currentLabels;
                    break;
            }
        }

        return selectedLabels;
    }
    public RangeTable(ScopeController5 scopeController) {
        this.pendingAction = 0;
        this.scope = scopeController;
        // Formats used per cell: 1.5 prints as "+1.500", -0.25 as "-0.250", and 3.14159 as
        // "03.14".
        signedFormat = new DecimalFormat("+0.000;-0.000");
        twoDigitFormat = new DecimalFormat("00.00");
        levelFormat = new DecimalFormat("00.0;-00.0");

    }

    public final void notifyChange() {
        // pendingAction is cleared. Channel mode 0 sends size 1904 and any other mode sends 1905,
        // to whichever of the listener and controller is set.
        this.pendingAction = 0;
        int i = this.channelMode;
        ValueListener valueListener = this.listener;
        if (i == 0) {
            if (valueListener != null) {
                this.listener.setSize(1904);
            }
            ScopeController5 controller5 = this.scope;
            if (controller5 != null) {
                controller5.setSize(1904);
            }
        } else {
            if (valueListener != null) {
                this.listener.setSize(1905);
            }
            ScopeController5 controller52 = this.scope;
            if (controller52 != null) {
                controller52.setSize(1905);
            }
        }
        ScopeController5 controller53 = this.scope;
        if (controller53 != null) {
            controller53.scheduleRefresh(500);
        }
    }

    public final String buildHtmlTable() {
        ChannelRange[] dataBand;
        // An empty string is returned when the scope, channel 0, the device or its bands are
        // missing, or when parameter 60 is zero.
        if (this.scope == null || this.scope.getChannel(0) == null || this.scope.getParameter(60) == 0.0d || this.scope.device == null || (dataBand = this.scope.device.bands) == null) {
            return "";
        }
        int size = 0;
        ScopeController5 controller5 = this.scope;
        if (!(controller5.device == null || controller5.getChannel(0) == null)) {
            // The row count comes from input 0's range list, and every channel is indexed with
            // that count.
            size = controller5.device.getInput(0).ranges.length;
        }
        double[][] dataByRange = new double[this.scope.getChannelCount()][1];
        double[][] percentsByRange = new double[this.scope.getChannelCount()][1];
        for (int ch = 0; ch < this.scope.getChannelCount(); ch++) {
            ChannelState channel = this.scope.getChannel(ch);
            // The one-element placeholders are replaced by each channel's stored rows.
            dataByRange[ch] = channel.store.getPrimaryRow(channel.channelIndex);
            ChannelState channel2 = this.scope.getChannel(ch);
            percentsByRange[ch] = channel2.store.getScaleRow(channel2.channelIndex);
        }
        try {
            String tableText = "" + buildHeader();
            for (int row = 0; row < size; row++) {
                tableText = tableText + "&nbsp " + (row + 1) + "&nbsp&nbsp&nbsp&nbsp";
                for (int ch = 0; ch < this.scope.getChannelCount(); ch++) {
                    // Each cell reads like "[+1.500x03.14]", the primary value then the scale
                    // value.
                    tableText = tableText + "[" + this.signedFormat.format(dataByRange[ch][row]) + "x" + this.twoDigitFormat.format(percentsByRange[ch][row]) + "]  ";
                }
                tableText = tableText + "<br/>";
            }
            String tableText2 = tableText + "<br/><strong>Ranges</strong><br/><br/>";
            tableText2 = tableText2 + buildHeader();
            for (int i3 = 0; i3 < size; i3++) {
                tableText2 = tableText2 + "&nbsp " + (i3 + 1) + "&nbsp&nbsp&nbsp&nbsp";
                // The level format is picked per row from the band's frequency: 10 or more gets
                // one decimal ("12.3"), and below 10 gets two ("2.50").
                if (dataBand[i3].frequency >= 10.0d) {
                    this.levelFormat = new DecimalFormat("00.0;-00.0");
                } else {
                    this.levelFormat = new DecimalFormat("0.00;-0.00");
                }
                for (int i4 = 0; i4 < this.scope.getChannelCount(); i4++) {
                    tableText2 = tableText2 + "[" + this.scope.getChannel(i4).formatRange(i3, this.levelFormat) + "] &nbsp&nbsp";
                }
                tableText2 = tableText2 + "<br/>";
            }
            return tableText2;
        } catch (ArrayIndexOutOfBoundsException e) {
            // An out-of-range index sets size 1903 and rebuilds. The recursion ends only when a
            // rebuild finishes without that exception or takes the early empty return.
            this.scope.setSize(1903);
            return buildHtmlTable();
        }
    }

    public final String buildHeader() {
        String header = "<strong>LEVEL";
        // Channel numbers are 1-based. The first label is padded with seven &nbsp entities and
        // each later one with eleven.
        for (int i = 0; i < this.scope.getChannelCount(); i++) {
            if (i == 0) {
                header = Helpers.newBuilderTexts(header, "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp CH").append(i + 1).toString();
            } else {
                header = Helpers.newBuilderTexts(header, "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp CH").append(i + 1).toString();
            }
        }
        return header + "</strong><br/>";
    }
}
