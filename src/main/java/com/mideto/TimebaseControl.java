/*
 * Holds timebase settings for a device and turns them into segment and point counts that are sent
 * as commands. onParameter handles ids 21, 22, 23 and 28: it updates fields, calls recalculate
 * when the timebase changes, and then calls sendSettings. sendSettings sends command 8 with the
 * segment count and a scroll flag, and command 9 with point counts only when scroll mode is on.
 */
package com.mideto;

public class TimebaseControl extends TimebaseBase {
    public volatile DeviceTransport device;
    public volatile int segmentCount;
    public volatile int pointsPerSegment;
    public volatile int pointsTotal;
    public volatile double timebase2;

    /**
     * Sets a default timebase of 1000 and a ratio of 0.5, then derives the counts once so they are
     * filled before any send.
     */
    public TimebaseControl(DeviceTransport device, double timebase2) {
        this.device = device;
        this.timebase2 = timebase2;
        this.startPosition = 100L;
        this.endPosition = 1000000L;
        this.minLevel = 0.0d;
        this.maxLevel = 1.0d;
        this.timebase = 1000L;
        super.setRatio(0.5d);
        recalculate();
    }

    public final void sendSettings() {
        boolean scrollMode = false;
        // Either inverted flag turns on scroll mode. When only invertedY is set, the ratio and
        // timebase are first reset to their defaults.
        if (this.invertedY || this.invertedX) {
            scrollMode = true;
            if (!this.invertedX) {
                super.setRatio(0.5d);
                this.timebase = 1000L;
                recalculate();
            }
        }
        this.device.sendCommand('\b', this.segmentCount, scrollMode ? 1 : 0, null);
        if (scrollMode) {
            this.device.sendCommand('\t', this.pointsPerSegment, this.pointsTotal, null);
        }
    }

    public final boolean onParameter(double value, int id) {
        // Unknown ids return false; every handled id returns true, even when nothing changed.
        if (id != 28) {
            switch (id) {
                case 21:
                    this.invertedX = value == 1.0d;
                    if (this.invertedX) {
                        super.setRatio(0.5d);
                        this.timebase = 1000L;
                        recalculate();
                    }
                    sendSettings();
                    return true;
                case 22:
                    long newTimebase = (long) value;
                    if (newTimebase != this.timebase) {
                        // Clamped to the range 1 to 1,000,000. An unchanged value sends nothing.
                        if (newTimebase < 1) {
                            newTimebase = 1;
                        }
                        this.timebase = newTimebase > 1000000 ? 1000000L : newTimebase;
                        recalculate();
                        sendSettings();
                        return true;
                    }
                    break;
                case 23:
                    if (value != this.ratio) {
                        super.setRatio(value);
                        // Only pointsTotal follows the new ratio; the segment counts are kept.
                        this.pointsTotal = (int) (this.ratio * this.pointsPerSegment);
                        sendSettings();
                        return true;
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
        // Id 28 sets invertedY only when the value is exactly 1.
        this.invertedY = value == 1.0d;
        sendSettings();
        return true;
    }

    public final void recalculate() {
        // Number of timebase steps in timebase2, less one. For example, 1,000,000 over 1000 gives
        // 999.
        int i = (int) (this.timebase2 / this.timebase) - 1;
        // The division is integer, so ceil has nothing left to round: 999 gives 1 segment, and
        // 200,000 gives 4.
        this.segmentCount = ((int) Math.ceil((double) (i / 65535))) + 1;
        // Adding half the segment count rounds the split to the nearest value: 200,000 over 4
        // gives 50,000.
        this.pointsPerSegment = ((i + (this.segmentCount / 2)) / this.segmentCount);
        this.pointsTotal = (int) (this.pointsPerSegment * this.ratio);
        // The stored count ends one lower, 0 or 3 in these cases, and that is the value
        // sendSettings sends.
        this.segmentCount--;
    }
}
