/*
 * Resamples a float signal at fractional positions, using eight weights per position taken from a
 * table of 2049 rows. getInstance lazily creates one shared instance. The constructor fetches the
 * table from the static cache or builds it under the cache lock. interpolate maps a position to an
 * integer start index and a table row, then sums the eight weighted samples.
 */
package com.mideto;

import java.util.HashMap;

// Windowed sinc (Kaiser window) interpolation with a cached coefficient table.
public class SincInterpolator {

    public final int taps;
    public final double tableResolution;
    public final int tableOffset;
    public final float[][] table;
    /**
     * The constructor sets this to ZERO, so interpolate zero-pads taps that fall past either end
     * of the signal.
     */
    public final ValueKind boundary;

    /**
     * Shared across instances and guarded by synchronizing on itself; lookups depend on
     * ConstantKey's equals and hashCode.
     */
    public static final HashMap cache = new HashMap();
    public static volatile SincInterpolator instance = null;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static SincInterpolator getInstance() {
        if (instance == null) {
            synchronized (SincInterpolator.class) {
                if (instance == null) {
                    instance = new SincInterpolator();
                }
            }
        }
        return instance;
    }

    public SincInterpolator() {
        boundary = ValueKind.ZERO;

        // 0.4 * 8 = 3.2, so this check always passes.
        FrameCache.require("(1.0-2.0*fmax)*lmax>1.0", ( double ) (0.4 * 8) > 1.0);

        ConstantKey key = new ConstantKey();
        KernelData tableData;
        synchronized (cache) {
            tableData = (KernelData) cache.get(key);
            if (tableData == null) {
                tableData = buildKernel(key);
            }
        }

        taps = tableData.taps;
        tableResolution = (double) tableData.resolution;
        tableOffset = tableData.offset;
        table = tableData.table;
    }

    public static KernelData buildKernel(ConstantKey constants) {

        //   Size and resolution
        double lengthOfSinc = 8;
        FrameCache.require("length>0", lengthOfSinc > 0.0);
        double widthLength = 0.4 * lengthOfSinc;
        FrameCache.require("width*length>=1.0", widthLength >= 1.0);

        //   Ripple and attenuation in dB
        double sAtten = Math.pow(10.0, -(widthLength * 14.36 + 7.95) / 20.0);
        // With width*length = 3.2, sAtten is about 2.0e-3 and attenuation about 53.9 dB. That
        // selects the last branch below, giving wParam of about 4.98.
        double attenuation = Math.log10(sAtten) * -20.0;

        //   Kaiser window shape parameter
        double wParam;
        if (attenuation <= 21.0) {
            wParam = 0.0;
        } else if (attenuation <= 50.0) {
            double excess = attenuation - 21.0;
            wParam = excess * 0.07886 + Math.pow(excess, 0.4) * 0.5842;
        } else {
            wParam = (attenuation - 8.7) * 0.1102;
        }

        // Dividing by the series at wParam makes the window exactly 1 at t = 0, where the square
        // root below equals 1.
        double bessMid = 1.0 / FrameCache.computeSeries(wParam);

        //   Values of t out of range will yield identically zero
        double tSquared = 0.25 * lengthOfSinc * lengthOfSinc;

        //   Determine the physical size of the array to use
        double transition = sAtten * 3.0;
        // transition is about 6.05e-3 and the gap to scaledTransition is a ninth of that, so
        // cUpsize is about 1401. That needs at least 1403 rows, which rounds up to a resolution of
        // 2048. The floor applies only when sAtten is very small.
        double scaledTransition = transition / 0.9;
        if (scaledTransition < 0.0006327670750028272) {
            transition = 0.0005694903675025445;
            scaledTransition = 0.0006327670750028272;
        }
        double cUpsize = 1.0 / ((scaledTransition - transition) / 0.9424777960769379);
        int minRows = (int) Math.ceil(cUpsize) + 1;

        //   Expand to the next power of 2
        int resolution;
        for (resolution = 2; resolution < minRows; resolution *= 2) {}

        // The table has resolution + 1 rows so that a phase rounded up to exactly resolution still
        // has a row.
        float[][] table = new float[resolution + 1][8];

        double cDelta = 1.0 / resolution;
        for (int colIndex = 0; colIndex < 8; colIndex++) {
            table[0][colIndex] = 0.0F;
            table[resolution][colIndex] = 0.0F;
        }
        // Rows 0 and resolution are unit impulses at columns 3 and 4, the positions where t is 0.
        table[0][3] = 1.0F;
        table[resolution][4] = 1.0F;
        for (int rowIndex = 1; rowIndex < resolution; rowIndex++) {
            // Column c of row r uses t = c - 3 - r / resolution. tSquared is 16, so the window is
            // zero wherever |t| > 4.
            double t = -3 - rowIndex * cDelta;
            for (int colIndex = 0; colIndex < 8; colIndex++, t += 1.0) {
                double sincValue;
                if (t != 0.0) {
                    double Eq219 = 3.141592653589793 * t;
                    sincValue = Math.sin(Eq219) / Eq219;
                } else {
                    sincValue = 1.0;
                }
                double zV = t * t;
                table[rowIndex][colIndex] = (float) (sincValue * (zV <= tSquared
                        ? FrameCache.computeSeries(Math.sqrt(1.0 - zV / tSquared) * wParam) * bessMid
                        : 0.0));
            }
        }

        //   Store in cache and return
        KernelData tableData = new KernelData();
        tableData.taps = 8;
        tableData.resolution = resolution;
        tableData.offset = -11;
        tableData.table = table;
        cache.put(constants, tableData);
        return tableData;
    }

    public final float interpolate(int signalLength, double conversion, double gap, float[] signal, double index) {

        double scale = 1.0 / conversion;
        int taps = this.taps;
        int maxIndex = signalLength - taps;
        // Example: with conversion 1, gap 0 and index 20.25, sIndex is 28.25 and tableStart is 17.
        // The fraction 0.25 picks row 512 of 2048, and signal[17..24] are weighted by that row.
        double sIndex = index * scale + (taps - gap * scale);

        //   sIndexInt=integer sample index,  sIndexFrac=fractional part of sIndex
        int sIndexInt = ( int ) sIndex;
        int tableStart = this.tableOffset + sIndexInt;
        double sIndexFrac = sIndex - ( double ) sIndexInt;

        //   Convert fraction part of sIndex into a row of the table
        if (sIndexFrac < 0.0) sIndexFrac += 1.0;
        int phase = ( int ) ( sIndexFrac * tableResolution + 0.5 );
        float[] arow = table[phase];

        float output = 0.0F;

        // Fast path for when all eight taps fall inside the signal.
        if (tableStart >= 0 && tableStart <= maxIndex) {
            for (int rIndex = 0; rIndex < taps; rIndex++, tableStart++) {
                output += signal[tableStart] * arow[rIndex];
            }
            return output;
        }

        if (boundary == ValueKind.ZERO) {
            for (int rIndex = 0; rIndex < taps; rIndex++, tableStart++) {
                if (tableStart >= 0 && tableStart < signalLength) {
                    output = signal[tableStart] * arow[rIndex] + output;
                }
            }
            return output;
        }
        // With CONSTANT the end samples are repeated; any other boundary value returns 0.
        if (boundary == ValueKind.CONSTANT) {
            for (int rIndex = 0; rIndex < taps; rIndex++, tableStart++) {
                final int index2 = (tableStart < 0) ? 0 : (signalLength <= tableStart) ? (signalLength - 1) : tableStart;
                output += signal[index2] * arow[rIndex];
            }
        }

        return output;
    }
}
