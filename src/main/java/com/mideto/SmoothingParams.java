package com.mideto;

public class SmoothingParams {
    public final double threshold; public final int minLag, maxLag;
    public volatile double value;
    /**
     * Lag search of the difference function: threshold 0.15, lags 4 to 5000 samples.
     */
    public SmoothingParams() { this(0.15, 4, 5000); }
    public SmoothingParams(double threshold, int minLag, int maxLag) {
        this.threshold = threshold; this.minLag = minLag; this.maxLag = maxLag;
    }
}
