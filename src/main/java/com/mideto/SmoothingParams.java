package com.mideto;

public class SmoothingParams {
    public final double alpha; public final int order, timeoutMs;
    public volatile double value;
    /**
     * Defaults: alpha 0.15, order 4, timeout 5000 ms.
     */
    public SmoothingParams() { this(0.15, 4, 5000); }
    public SmoothingParams(double alpha, int order, int timeoutMs) {
        this.alpha = alpha; this.order = order; this.timeoutMs = timeoutMs;
    }
}
