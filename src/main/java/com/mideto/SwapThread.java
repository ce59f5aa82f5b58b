/*
 * Background measurement over a double buffer held in BufferSwapper. setInput copies samples into
 * writeBuffer; run then swaps the two buffers, fits a sine to the copied samples and stores the
 * residual ratio, clearing scheduled when done. As a Thread, each instance can be started only
 * once.
 */
package com.mideto;

/** One THD+N measurement for BufferSwapper: sine fit at the zero-crossing frequency; the residual/total RMS ratio goes to swapper.sampleRate. */
public final class SwapThread extends Thread {
    public final BufferSwapper swapper;
    public double rate;
    public int count;

    public SwapThread(BufferSwapper swapper) {
        super("THD+N");
        this.swapper = swapper;
    }

    public final void setInput(double sampleRate, int width, int height, float[] data) {
        rate = sampleRate;
        swapper.width = width;
        swapper.height = height;
        // Width 500 with 1000 samples and a 2048-entry buffer copies 500. A width of 0 or less
        // uses all samples, still capped by the buffer.
        count = Math.min(width > 0 ? width : data.length, Math.min(data.length, swapper.writeBuffer.length));
        System.arraycopy(data, 0, swapper.writeBuffer, 0, count);
    }

    @Override
    public final void run() {
        BufferSwapper s = swapper;
        float[] x = s.writeBuffer;
        // Swapping first lets the next setInput fill the other array while this run reads x.
        s.writeBuffer = s.readyBuffer;
        s.readyBuffer = x;
        double mean = 0;
        for (int i = 0; i < count; i++) mean += x[i];
        mean /= Math.max(count, 1);
        int crossings = 0, first = -1, last = -1;
        for (int i = 1; i < count; i++) {
            if (x[i - 1] < mean && x[i] >= mean) {
                // The first rising crossing only marks the start; crossings counts the full
                // periods after it.
                if (first < 0) first = i; else crossings++;
                last = i;
            }
        }
        double result = -1;
        if (crossings > 0) {
            // Radians per sample: first 10, last 110 and 4 crossings give a 25-sample period, so w
            // = 2π/25.
            double w = 2 * Math.PI * crossings / (last - first);
            double ss = 0, sc = 0, cc = 0, ys = 0, yc = 0, total = 0;
            for (int i = 0; i < count; i++) {
                double y = x[i] - mean, si = Math.sin(w * i), co = Math.cos(w * i);
                ss += si * si; sc += si * co; cc += co * co; ys += y * si; yc += y * co; total += y * y;
            }
            // Solves least squares for a·sin + b·cos through 2x2 normal equations; a det of 0
            // means there is no unique fit.
            double det = ss * cc - sc * sc;
            if (det != 0 && total > 0) {
                double a = (ys * cc - yc * sc) / det, b = (yc * ss - ys * sc) / det, residual = 0;
                for (int i = 0; i < count; i++) {
                    double r = x[i] - mean - a * Math.sin(w * i) - b * Math.cos(w * i);
                    residual += r * r;
                }
                // result stays -1 when there are fewer than two crossings, the fit is singular or
                // the signal is flat.
                result = Math.sqrt(residual / total);
            }
        }
        s.sampleRate = result;
        s.scheduled = false;
    }
}
