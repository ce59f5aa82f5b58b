/*
 * Holds a range index, scale, position and gain. totalGain multiplies the scale by gain and by the
 * step that lookupScale returns for rangeIndex.
 */
package com.mideto;

public class VoltageScale {
    public int rangeIndex;
    public double scale;
    public int position;
    public double gain;

    public VoltageScale() {
        this.rangeIndex = 10;
        this.scale = 1.0;
        this.position = 0;
        this.gain = 1.0;
    }

    public VoltageScale(int rangeIndex, double scale, int position, double gain) {
        this.rangeIndex = rangeIndex;
        this.scale = scale;
        this.position = position;
        this.gain = gain;
    }

    public double getScale() {
        return scale;
    }

    /**
     * Indices 0 to 12 follow 1-2-5 steps from 0.0005 up to 5. Index 13 and any other index,
     * including negatives, give 10.
     */
    public double lookupScale(int index) {
        switch (index) {
            case 0: return 0.0005;
            case 1: return 0.001;
            case 2: return 0.002;
            case 3: return 0.005;
            case 4: return 0.01;
            case 5: return 0.02;
            case 6: return 0.05;
            case 7: return 0.1;
            case 8: return 0.2;
            case 9: return 0.5;
            case 10: return 1.0;
            case 11: return 2.0;
            case 12: return 5.0;
            default: return 10.0;
        }
    }

    public double getCurrentValue() {
        return lookupScale(rangeIndex);
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double totalGain() {
        double value = getCurrentValue();
        // The defaults give 1.0. rangeIndex 3 with scale 2 and gain 0.5 gives 2 * 0.005 * 0.5 =
        // 0.005.
        return getScale() * value * gain;
    }
    public void setRangeIndex(int rangeIndex) {
        // Only 0 to 13 are accepted, and other values leave the index unchanged without error.
        if (rangeIndex >= 0 && rangeIndex<=13)
            this.rangeIndex = rangeIndex;
    }
}
