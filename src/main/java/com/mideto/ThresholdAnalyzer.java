/*
 * Measures one high-then-low cycle in a sample buffer and folds its duty percentage into
 * result.smoothBaseline. highThreshold sits at 30% and lowThreshold at 70% of result.range above
 * result.minValue. For that reason, result must already hold this buffer's statistics.
 */
package com.mideto;

public class ThresholdAnalyzer {

    public volatile int counter = 0;

    public int startIndex; // start index position
    public int lowSpan;    // negative span length in points
    public int highSpan;   // positive span length in points
    public volatile double highThreshold;
    public volatile double lowThreshold;

    public final void analyze(float[] buffer, StatsAccumulator result, boolean dataLogger) {

        highThreshold = result.minValue + 0.3 * result.range;
        lowThreshold = result.minValue + 0.7 * result.range;

        startIndex = 0;
        highSpan = 0;
        lowSpan = 0;

        // buffer must hold at least one sample, since buffer[0] is read unconditionally. Example:
        // min 0 and range 10 give thresholds 3 and 7. For the buffer 0,0,10,10,10,0,0,10 this
        // yields startIndex 2, highSpan 3, lowSpan 2 and a duty of 60%.
        if (buffer[0] < highThreshold) { // rising edge
            // skip samples up to lowThreshold
            while (startIndex < buffer.length && buffer[startIndex] <= lowThreshold) {
                startIndex++;
            }
            // find end of next high zone
            highSpan = startIndex;
            while (highSpan < buffer.length && buffer[highSpan] >= highThreshold) {
                highSpan++;
            }
            // find end of next low zone
            lowSpan = highSpan;
            while (lowSpan < buffer.length && buffer[lowSpan] <= lowThreshold) {
                lowSpan++;
            }
            lowSpan = lowSpan - highSpan;  // low span length
            highSpan = highSpan - startIndex;    // positive span length

        } else { // falling edge
            // skip samples up to lowThreshold
            while (startIndex < buffer.length && buffer[startIndex] <= lowThreshold) {
                startIndex++;
            }
            // find end of next high zone
            while (startIndex < buffer.length && buffer[startIndex] >= highThreshold) {
                startIndex++;
            }
            // find end of next low zone
            lowSpan = startIndex;
            while (lowSpan < buffer.length && buffer[lowSpan] <= lowThreshold) {
                lowSpan++;
            }
            // find end of next high zone
            highSpan = lowSpan;
            while (highSpan < buffer.length && buffer[highSpan] >= highThreshold) {
                highSpan++;
            }
            highSpan = highSpan - lowSpan;  // positive span length
            lowSpan = lowSpan - startIndex;   // negative span length
        }

        // Moves one fifth of the way toward the new duty; from 0 toward 60 this gives 12.
        result.smoothBaseline += ((((double)highSpan / (highSpan + lowSpan)) * 100.0) - result.smoothBaseline) / 5;
        // Zero spans give 0/0, and that NaN becomes -1 and is then clamped to 0 below.
        if (Double.isNaN(result.smoothBaseline) || Double.isInfinite(result.smoothBaseline))
            result.smoothBaseline = -1.0;
        if (result.smoothBaseline < 0.0)
            result.smoothBaseline = 0.0;
        if (result.smoothBaseline > 100.0)
            result.smoothBaseline = 100.0;


        counter++;
        // Cycles through 0–10; the call after it reaches 10 resets it to 0.
        if (counter > 10) counter = 0;
    }
}
