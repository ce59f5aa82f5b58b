/*
 * Detects a double tap from successive calls that each pass a code and a point. A call with code 1
 * near the previous call in place and time arms tapState. A later code-0 call within 100 pixels on
 * each axis and 500 ms of the last call returns true once.
 */
package com.mideto;

public final class DoubleTapDetector {
    public final ChartController owner;
    public float startValue;
    public int tapState;
    public long lastTimeMillis;
    public float lastY;
    public float lastX;

    public DoubleTapDetector(ChartController chartController) {
        owner = chartController;
        tapState = 0;
    }

    public final boolean detectDoubleTap(int pointerId, float startX, float startY) {
        if (pointerId == 0) {
            if (System.currentTimeMillis() - this.lastTimeMillis < 500) {
                if (Math.abs(this.lastX - startX) <= 100.0f && Math.abs(this.lastY - startY) <= 100.0f
                        && this.tapState == 1) {
                    tapState = 0;
                    return true;
                }
            } else {
                tapState = 0;
            }
        } else if (pointerId == 1) {
            if (Math.abs(this.lastX - startX) <= 100.0f && Math.abs(this.lastY - startY) <= 100.0f
                    && System.currentTimeMillis() - this.lastTimeMillis < 500) {
                if (this.tapState == 0) {
                    this.tapState = 1;
                }
            } else {
                tapState = 0;
            }
        }
        // Every call except the one that returns true stores its point and time here for the next
        // call's checks.
        this.lastX = startX;
        this.lastY = startY;
        this.lastTimeMillis = System.currentTimeMillis();
        return false;
    }
}
