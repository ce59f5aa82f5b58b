/*
 * Installs the channel-range table that matches a device's band value 10, then clamps its current
 * range index to that table. Codes 1 to 4 each pass their own array of ChannelRange entries to
 * setRanges, always with the same two trailing values, 350000 and 900000. Code 0 and any other
 * code leave the ranges as they were. The clamped index is applied through setRange only when
 * preserveRange is true.
 */
package com.mideto;

public class TimebaseTable {
  public static void applyTimebase(ScopeDevice device, boolean preserveRange) {
    // The cast drops any fractional part of the band value before the codes are matched.
    int scope = (int) device.getBandValue(10);
    switch (scope) {
      case 0:
        return;
      case 1:
        // Tables 1, 2 and 4 hold 19 entries and table 3 holds 18. Each table lists its
        // four-argument entries first and its two-argument entries after them.
        device.setRanges(new ChannelRange[]{new ChannelRange(1000.0d, 2, 140,1),  new ChannelRange(2000.0d, 2, 70,1),  new ChannelRange(5000.0d, 2, 28,1),  new ChannelRange(10000.0d, 2, 14,1),  new ChannelRange(20000.0d, 2, 7,1),  new ChannelRange(37500.0d, 0, 1,1),  new ChannelRange(75000.0d, 1, 1,1),  new ChannelRange(150000.0d, 2, 1,1),  new ChannelRange(300000.0d, 3, 1,1),  new ChannelRange(400000.0d, 4, 1,1),  new ChannelRange(480000.0d, 5, 1,1),  new ChannelRange(600000.0d, 6, 1,1),  new ChannelRange(300000.0d, 10),  new ChannelRange(600000.0d, 11),  new ChannelRange(1.2E6d, 12),  new ChannelRange(2.4E6d, 13),  new ChannelRange(4.8E6d, 14),  new ChannelRange(6.545454545E6d, 15),  new ChannelRange(1.309090909E7d, 20)}, 350000.0d, 900000.0d);
        break;
      case 2:
        device.setRanges(new ChannelRange[]{new ChannelRange(1000.0d, 3, 125, 1),  new ChannelRange(2500.0d, 3, 50, 1),  new ChannelRange(5000.0d, 3, 25, 1),  new ChannelRange(12500.0d, 3, 10, 1),  new ChannelRange(25000.0d, 3, 5, 1),  new ChannelRange(18750.0d, 0, 1, 1),  new ChannelRange(37500.0d, 1, 1, 1),  new ChannelRange(75000.0d, 2, 1, 1),  new ChannelRange(150000.0d, 3, 1, 1),  new ChannelRange(200000.0d, 4, 1, 1),  new ChannelRange(240000.0d, 5, 1, 1),  new ChannelRange(300000.0d, 6, 1, 1),  new ChannelRange(300000.0d, 10),  new ChannelRange(600000.0d, 11),  new ChannelRange(1.2E6d, 12),  new ChannelRange(2.4E6d, 13),  new ChannelRange(4.8E6d, 14),  new ChannelRange(6.545454545E6d, 15),  new ChannelRange(1.309090909E7d, 20)}, 350000.0d, 900000.0d);
        break;
      case 3:
        device.setRanges(new ChannelRange[]{new ChannelRange(1000.0d, 3, 100, 1),  new ChannelRange(2500.0d, 3, 40, 1),  new ChannelRange(5000.0d, 3, 20, 1),  new ChannelRange(10000.0d, 3, 10, 1),  new ChannelRange(18750.0d, 0, 1, 1),  new ChannelRange(37500.0d, 1, 1, 1),  new ChannelRange(75000.0d, 2, 1, 1),  new ChannelRange(100000.0d, 3, 1, 1),  new ChannelRange(120000.0d, 4, 1, 1),  new ChannelRange(150000.0d, 5, 1, 1),  new ChannelRange(200000.0d, 6, 1, 1),  new ChannelRange(300000.0d, 10),  new ChannelRange(600000.0d, 11),  new ChannelRange(1.2E6d, 12),  new ChannelRange(2.4E6d, 13),  new ChannelRange(4.8E6d, 14),  new ChannelRange(6.545454545E6d, 15),  new ChannelRange(1.309090909E7d, 20)}, 350000.0d, 900000.0d);
        break;
      case 4:
        // Every value in table 4's first column is half the matching one in table 2; for example,
        // 500 against 1000, and 6.545454545E6 against 1.309090909E7.
        device.setRanges(new ChannelRange[]{new ChannelRange(500.0d, 3, 125, 1),  new ChannelRange(1250.0d, 3, 50, 1),  new ChannelRange(2500.0d, 3, 25, 1),  new ChannelRange(6250.0d, 3, 10, 1),  new ChannelRange(12500.0d, 3, 5, 1),  new ChannelRange(9375.0d, 0, 1, 1),  new ChannelRange(18750.0d, 1, 1, 1),  new ChannelRange(37500.0d, 2, 1, 1),  new ChannelRange(75000.0d, 3, 1, 1),  new ChannelRange(100000.0d, 4, 1, 1),  new ChannelRange(120000.0d, 5, 1, 1),  new ChannelRange(150000.0d, 6, 1, 1),  new ChannelRange(150000.0d, 10),  new ChannelRange(300000.0d, 11),  new ChannelRange(600000.0d, 12),  new ChannelRange(1.2E6d, 13),  new ChannelRange(2.4E6d, 14),  new ChannelRange(3.2727272725E6d, 15),  new ChannelRange(6.545454545E6d, 20)}, 350000.0d, 900000.0d);
        break;
    }
    // Clamping keeps the index inside a shorter new table: with table 3's 18 entries, an index of
    // 18 becomes 17.
    int range = device.rangeIndex;
    if (range >= device.getRanges().length) {
      range = device.getRanges().length - 1;
    }
    // Without preserveRange the clamped index is not applied, and setRange is not called.
    if (!preserveRange) {
      return;
    }
    device.setRange(range);
  }
}
