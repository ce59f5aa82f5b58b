/*
 * Holds process-wide settings in static fields: a shared lazily created ProbeRatioList, a cache
 * size, several flags and a lock object. getInstance and setCacheSize guard the shared instance
 * with the class monitor. getMaxCacheSize derives a rate limit from the enabled channel count, the
 * instance mode and the host display length. computeSeries is an independent numeric helper.
 */
package com.mideto;

public abstract class FrameCache {
    public static final AutoHost lock = new AutoHost();
    public static ProbeRatioList instance;
    public static int cacheSize = 50000000;
    public static boolean flag1, flag2, flag3, flag4, flag5, flag6, fastDraw;

    public static void require(String condition, boolean satisfied) {
        // A true condition returns at once; otherwise the message is built and handed to
        // ConfigFileHandler.
        if (satisfied) return;
        ConfigFileHandler.throwIllegalArgumentMessage("required condition: ".concat(condition));
    }

    public static void setCacheSize(int newSize) {
        boolean changed = false;
        // The instance is swapped under the class lock, but the event is dispatched only after the
        // lock is released, and only when the size actually changed.
        synchronized (FrameCache.class) {
            if (newSize != cacheSize) {
                cacheSize = newSize;
                instance = new ProbeRatioList(50000000);
                instance.updater.applyFeatureSettings();
                changed = true;
            }
        }
        if (changed) EventBus.dispatch(new EventBase(36), true);
    }

    public static SignalChannel getInstance() {
        synchronized (FrameCache.class) {
            // This is lazy creation under the class monitor; the field is read again after the
            // lock is released, so a concurrent setCacheSize can replace it in between.
            if (instance == null)
                instance = new ProbeRatioList(50000000);
        }
        return instance;
    }

    public static int getMaxCacheSize() {
        SignalChannel channel = (ProbeRatioList) FrameCache.getInstance();
        ScopeHost host = ScopeHost.getInstance();
        DeviceController controller = DeviceController.instance;
        int enabledChannels = controller.countEnabledChannels(null);
        int maxRate;
        int divider;
        // One channel gets the full base rate. Two channels get a lower base rate and a divider of
        // 2. Any other count, including zero, gets divider 4.
        if (enabledChannels == 1) {
            maxRate = 50000000;
            divider = 1;
        } else if (enabledChannels == 2) {
            maxRate = 20000000;
            divider = 2;
        } else {
            maxRate = 10000000;
            divider = 4;
        }
        int mode = channel.mode;
        // Modes 1 to 4 scale the base rate by 1, 10, 100 or 1000 and skip the display-length
        // table.
        if (mode == 1) return maxRate;
        if (mode == 2) return maxRate / 10;
        if (mode == 3) return maxRate / 100;
        if (mode == 4) return maxRate / 1000;
        if (controller.hasLowSpeedMode()) return maxRate / 10;
        controller.hasLowSpeedModeOnly();
        int length = host.displayLength;
        // Lengths below 17 give the full base rate. Each step above that lowers the rate, for
        // example two channels at length 20 give 2000000 / 2 = 1000000. Lengths beyond 29 give
        // 1000.
        if (length < 16) return maxRate;
        switch (length) {
            case 16:
                return maxRate;
            case 17:
                return 20000000 / divider;
            case 18:
                return 10000000 / divider;
            case 19:
                return 5000000 / divider;
            case 20:
                return 2000000 / divider;
            case 21:
                return 1000000 / divider;
            case 22:
                return 500000 / divider;
            case 23:
                return 200000 / divider;
            case 24:
                return 100000 / divider;
            case 25:
                return 50000 / divider;
            case 26:
                return 20000 / divider;
            case 27:
                return 10000 / divider;
            case 28:
                return 5000 / divider;
            case 29:
                // With one channel this continues the sequence with 2000, and otherwise 1000.
                if (divider == 1) return 2000 / divider;
                return 1000;
            default:
                return 1000;
        }
    }

    // power series of the modified Bessel function I0
    public static double computeSeries(double x) {
        // Each step multiplies the term by x² / k² with k = 2, 4, 6…, so term m is (x/2)^(2m) /
        // (m!)^2.
        double term = 1.0D;
        double k = 0.0D;
        double sum = 1.0D;

        do {
            k += 2.0D;
            term *= x * x / (k * k);
            sum += term;
        } while (term > 2.220446049250313E-16D * sum);

        return sum;
    }
}
