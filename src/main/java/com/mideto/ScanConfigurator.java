/*
 * Loads a table of channel ranges into a SoundEngine, chosen by a sweep code the engine reports
 * and by the configurator's mode, then may re-apply the engine's range index. applySweepTable
 * reads band value 10 as the sweep code, and zero changes nothing. Mode 0x30 has tables for codes
 * 1 to 4, and every other mode has tables only for codes 1 and 2. Any other code leaves the
 * engine's ranges as they were. The fields are public and most are volatile so other threads see
 * their writes, but of these only mode is read here.
 */
package com.mideto;

public class ScanConfigurator extends DeviceHeader {

    /**
     * The same DeviceInfo2 that is passed to the superclass constructor, kept for direct access.
     */
    public DeviceInfo2 dev;
    public volatile int pendingCount;
    public volatile int retryCount;
    public volatile byte sweepCodeA;
    public volatile byte sweepCodeB;
    public volatile byte sweepCodeC;
    public volatile byte sweepCodeD;
    /**
     * Picks the table set in applySweepTable: 0x30 adds sweep codes 3 and 4, while any other value
     * allows only codes 1 and 2.
     */
    public volatile int mode;
    public volatile int selectedIndex;
    public volatile boolean running = false;

    public ScanConfigurator(DeviceInfo2 dev) {
        super(dev);
        this.dev = dev;
    }

    /**
     * Hands the chosen table to device.selectRange with the pair 350000.0 and 900000.0, the same
     * pair in every branch. When updateRangeIndex is false the table is still replaced, but no
     * setRange call follows.
     */
    public final void applySweepTable(SoundEngine device, boolean updateRangeIndex) {
        // The cast truncates toward zero, so a reading of 2.9 selects code 2 and any value
        // strictly between -1 and 1 counts as zero.
        int sweep = (int) device.getBandValue(10);
        if (sweep != 0) {
            if (device.getRanges() != null) {
                ChannelRange current = device.getCurrentRange();
                double frequency = current.frequency;
            }

            // Both branches share the same sweep-2 table. Their sweep-1 tables differ only in the
            // two-argument entry for 15: 9E06 under mode 0x30 and 6.545454545E06 elsewhere.
            switch (this.mode) {
                case 0x30:
                    switch (sweep) {
                        case 0x1:
                            // 18 entries. In every table, a four-argument entry's frequency equals
                            // that of the entry with the same second argument and third argument
                            // 1, divided by its own third argument. Here 150000.0 / 34 ≈ 4411.76
                            // and 37500.0 / 2 = 18750.0. The two-argument entries double from
                            // 300000.0 at 10 to 4.8E06 at 14.
                            device.selectRange(new ChannelRange[]{new ChannelRange(1102.9411764705883, 0, 34, 1),
                                    new ChannelRange(4411.764705882353, 2, 34, 1),
                                    new ChannelRange(8823.529411764706, 2, 17, 1),
                                    new ChannelRange(18750.0, 0, 2, 1),
                                    new ChannelRange(37500.0, 0, 1, 1),
                                    new ChannelRange(75000.0, 1, 1, 1),
                                    new ChannelRange(150000.0, 2, 1, 1),
                                    new ChannelRange(300000.0, 3, 1, 1),
                                    new ChannelRange(400000.0, 4, 1, 1),
                                    new ChannelRange(480000.0, 5, 1, 1),
                                    new ChannelRange(600000.0, 6, 1, 1),
                                    new ChannelRange(300000.0, 10),
                                    new ChannelRange(600000.0, 11),
                                    new ChannelRange(1.2E06, 12),
                                    new ChannelRange(2.4E06, 13),
                                    new ChannelRange(4.8E06, 14),
                                    new ChannelRange(9E06, 15),
                                    new ChannelRange(1.309090909E07, 20)},
                                    350000.0, 900000.0);
                            break;
                        case 0x2:
                            // 17 entries. Each divisor-1 entry is half the sweep-1 frequency for
                            // the same second argument, for example 37500.0 instead of 75000.0 at
                            // 1. The seven two-argument entries match the default sweep-1 table.
                            device.selectRange(new ChannelRange[]{new ChannelRange(1102.9411764705883, 1, 34, 1),
                                    new ChannelRange(4411.764705882353, 2, 17, 1),
                                    new ChannelRange(9375.0, 0, 2, 1),
                                    new ChannelRange(18750.0, 0, 1, 1),
                                    new ChannelRange(37500.0, 1, 1, 1),
                                    new ChannelRange(75000.0, 2, 1, 1),
                                    new ChannelRange(150000.0, 3, 1, 1),
                                    new ChannelRange(200000.0, 4, 1, 1),
                                    new ChannelRange(240000.0, 5, 1, 1),
                                    new ChannelRange(300000.0, 6, 1, 1),
                                    new ChannelRange(300000.0, 10),
                                    new ChannelRange(600000.0, 11),
                                    new ChannelRange(1.2E06, 12),
                                    new ChannelRange(2.4E06, 13),
                                    new ChannelRange(4.8E06, 14),
                                    new ChannelRange(6.545454545E06, 15),
                                    new ChannelRange(1.309090909E07, 20)},
                                    350000.0, 900000.0);
                            break;
                        case 0x3:
                            // 17 entries on a grid of their own. Divisor-1 entries run from
                            // 16500.0 at 0 to 175000.0 at 6, the two-argument entries double from
                            // 265000.0 at 10 to 4.24E06 at 14, and there is no entry for 20.
                            device.selectRange(new ChannelRange[]{new ChannelRange(1000.0, 1, 33, 1),
                                    new ChannelRange(2000.0, 2, 33, 1),
                                    new ChannelRange(4000.0, 3, 22, 1),
                                    new ChannelRange(8000.0, 3, 11, 1),
                                    new ChannelRange(16500.0, 0, 1, 1),
                                    new ChannelRange(33000.0, 1, 1, 1),
                                    new ChannelRange(66000.0, 2, 1, 1),
                                    new ChannelRange(88000.0, 3, 1, 1),
                                    new ChannelRange(96240.0, 4, 1, 1),
                                    new ChannelRange(142000.0, 5, 1, 1),
                                    new ChannelRange(175000.0, 6, 1, 1),
                                    new ChannelRange(265000.0, 10),
                                    new ChannelRange(530000.0, 11),
                                    new ChannelRange(1.06E06, 12),
                                    new ChannelRange(2.12E06, 13),
                                    new ChannelRange(4.24E06, 14),
                                    new ChannelRange(6E06, 15)},
                                    350000.0, 900000.0);
                            break;
                        case 0x4:
                            // Divisor-1 and two-argument entries are half the sweep-2 values for
                            // the same arguments, for example 9375.0 instead of 18750.0 at 0 and
                            // 3.2727272725E06 instead of 6.545454545E06 at 15. The four lowest
                            // entries divide 9375.0 by 8, 4, 2 and 1.
                            device.selectRange(new ChannelRange[]{new ChannelRange(1171.875, 0, 8, 1),
                                    new ChannelRange(2343.75, 0, 4, 1),
                                    new ChannelRange(4687.5, 0, 2, 1),
                                    new ChannelRange(9375.0, 0, 1, 1),
                                    new ChannelRange(18750.0, 1, 1, 1),
                                    new ChannelRange(37500.0, 2, 1, 1),
                                    new ChannelRange(75000.0, 3, 1, 1),
                                    new ChannelRange(100000.0, 4, 1, 1),
                                    new ChannelRange(120000.0, 5, 1, 1),
                                    new ChannelRange(150000.0, 6, 1, 1),
                                    new ChannelRange(150000.0, 10),
                                    new ChannelRange(300000.0, 11),
                                    new ChannelRange(600000.0, 12),
                                    new ChannelRange(1.2E06, 13),
                                    new ChannelRange(2.4E06, 14),
                                    new ChannelRange(3.2727272725E06, 15),
                                    new ChannelRange(6.545454545E06, 20)},
                                    350000.0, 900000.0);
                            break;
                        // Codes other than 1 to 4 leave the engine's ranges untouched, but the
                        // clamp below still runs.
                        default:
                    }
                    break;
                // Only modes other than 0x30 reach here, and codes 3 and 4 fall through without a
                // table.
                default:
                    switch (sweep) {
                        case 0x1:
                            device.selectRange(new ChannelRange[]{new ChannelRange(1102.9411764705883, 0, 34, 1),
                                    new ChannelRange(4411.764705882353, 2, 34, 1),
                                    new ChannelRange(8823.529411764706, 2, 17, 1),
                                    new ChannelRange(18750.0, 0, 2, 1),
                                    new ChannelRange(37500.0, 0, 1, 1),
                                    new ChannelRange(75000.0, 1, 1, 1),
                                    new ChannelRange(150000.0, 2, 1, 1),
                                    new ChannelRange(300000.0, 3, 1, 1),
                                    new ChannelRange(400000.0, 4, 1, 1),
                                    new ChannelRange(480000.0, 5, 1, 1),
                                    new ChannelRange(600000.0, 6, 1, 1),
                                    new ChannelRange(300000.0, 10),
                                    new ChannelRange(600000.0, 11),
                                    new ChannelRange(1.2E06, 12),
                                    new ChannelRange(2.4E06, 13),
                                    new ChannelRange(4.8E06, 14),
                                    new ChannelRange(6.545454545E06, 15),
                                    new ChannelRange(1.309090909E07, 20)},
                                    350000.0, 900000.0);
                            break;
                        case 0x2:
                            device.selectRange(new ChannelRange[]{new ChannelRange(1102.9411764705883, 1, 34, 1),
                                    new ChannelRange(4411.764705882353, 2, 17, 1),
                                    new ChannelRange(9375.0, 0, 2, 1),
                                    new ChannelRange(18750.0, 0, 1, 1),
                                    new ChannelRange(37500.0, 1, 1, 1),
                                    new ChannelRange(75000.0, 2, 1, 1),
                                    new ChannelRange(150000.0, 3, 1, 1),
                                    new ChannelRange(200000.0, 4, 1, 1),
                                    new ChannelRange(240000.0, 5, 1, 1),
                                    new ChannelRange(300000.0, 6, 1, 1),
                                    new ChannelRange(300000.0, 10),
                                    new ChannelRange(600000.0, 11),
                                    new ChannelRange(1.2E06, 12),
                                    new ChannelRange(2.4E06, 13),
                                    new ChannelRange(4.8E06, 14),
                                    new ChannelRange(6.545454545E06, 15),
                                    new ChannelRange(1.309090909E07, 20)},
                                    350000.0, 900000.0);
                            break;
                        default:
                            break;
                    }
            }

            int rangeIndex = device.rangeIndex;
            // The index is read after selectRange, so it may point past a shorter new table. It is
            // pulled back to the last entry: with 17 ranges (0 to 16), an index of 20 becomes 16.
            // If getRanges() returns null, the index passes through unchanged.
            if (device.getRanges() != null && rangeIndex >= device.getRanges().length) {
                rangeIndex = device.getRanges().length - 1;
            }

            // Without this flag the clamped value is discarded.
            if (updateRangeIndex) {
                device.setRange(rangeIndex);
            }
        }
    }
}
