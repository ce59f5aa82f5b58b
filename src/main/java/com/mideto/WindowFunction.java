/*
 * Builds spectral window tables for ten window types, each numbered by its index in WINDOW_NAMES.
 * coefficient returns one window sample for position i of windowSize. initWindow fills values with
 * those samples as floats, records their max, min and sum, and copies the type's name and its
 * fixed maxError and nenbw figures. For a type outside 0 to 9, coefficient returns all ones and
 * initWindow leaves name, maxError and nenbw as they were.
 */
package com.mideto;

public class WindowFunction {
    /**
     * Written by every coefficient call, so concurrent callers overwrite each other's
     * value.
     */
    public static double angularStep;
    /**
     * Indexed by window type; the order must match the cases in coefficient and initWindow.
     */
    public static final String[] WINDOW_NAMES = {
        "Rectangular",
        "Bartlett",
        "Welch",
        "Hanning",
        "Hamming",
        "Kaiser 4",
        "FTNI",
        "HFT90D",
        "HFT144D",
        "HFT248D",
    };

    /**
     * Null until initWindow runs, which the no-argument constructor does not call; each initWindow
     * call allocates a new array.
     */
    public volatile float[] values;
    public volatile String name = "";
    /**
     * max and min are taken over the values after rounding to float, not over the double
     * coefficients.
     */
    public volatile double max;
    public volatile double min;
    public double sum;
    public volatile double maxError;
    public volatile double nenbw;

    public WindowFunction() {
    }

    public WindowFunction(int windowType, int windowSize) {
        initWindow(windowType, windowSize);
    }

    /**
     * Sums the zero-order modified Bessel series of ((x/2)^(2n) / (n!)^2). Each term is the
     * previous one times x^2 / (4n^2), and summing stops once a term is no more than a millionth
     * of the running sum. Example: x = 0 adds only the leading 1 and returns 1. The sign of x has
     * no effect, because only x squared is used.
     */
    public static double besselI0(double x) {
        double bsum = 0;
        double b = 1;
        double n = 0;

        while (b > 0.000001*bsum) {
            bsum += b;
            n++;
            b *= x*x/(4*n*n);
        }

        return bsum;
    }

    /**
     * The Kaiser case multiplies by this, so its centre sample is exactly 1 and its end samples
     * are 1 / I0(4).
     */
    public static final double kaiserNormalization = 1 / besselI0(4);

    public static double coefficient(int windowType, int windowSize, int i) {
        double c = 1;
        // x runs from 0 up to but not including 2, reaching 1 at i = windowSize / 2. Example:
        // windowSize 8 and i 2 give x 0.5 and angularStep pi / 2, so Bartlett and Hann give 0.5
        // and Welch gives 0.75.
        double x = i * 2.0 / windowSize;
        angularStep = 2.0 * Math.PI * i / windowSize;

        // Type 0 and any type without a case keep c at 1.
        switch (windowType) {
            //windowType 0 Rectangular
            case 1: //Bartlett
                if (x <= 1) c = x;
                else c = 2 - x;
                break;
            case 2: //Welch
                c = 1 - (x - 1) * (x - 1);
                break;
            case 3: //Hann
                c = 0.5 * (1 - Math.cos(angularStep));
                break;
            case 4: //Hamming
                c = 0.54 - 0.46 * Math.cos(angularStep);
                break;
            case 5: //Kaiser 4
                double alpha = 4.0;
                c = kaiserNormalization * besselI0(alpha * Math.sqrt(1 - (x - 1) * (x - 1)));
                break;
            case 6: //FTNI
                double a0 = 0.2810639;
                double a1 = 0.5208972;
                double a2 = 0.1980399;
                c = a0 - a1 * Math.cos(angularStep) + a2 * Math.cos(2.0 * angularStep);
                c *= 4.2;
                break;
            case 7: //HFT90D
                a0 = 1;
                a1 = 1.942604;
                a2 = 1.340318;
                double a3 = 0.440811;
                double a4 = 0.043097;
                // At i = windowSize / 2, angularStep is pi and every cosine term adds, so the peak
                // is the sum of the coefficients, about 4.767. At i = 0 the signed terms cancel to
                // 0.
                c = a0 - a1 * Math.cos(angularStep) + a2 * Math.cos(2.0 * angularStep) -
                    a3 * Math.cos(3.0 * angularStep) + a4 * Math.cos(4.0 * angularStep);
                break;
            case 8: //HFT144D
                a0 = 1;
                a1 = 1.96760033;
                a2 = 1.57983607;
                a3 = 0.81123644;
                a4 = 0.22583558;
                double a5 = 0.02773848;
                double a6 = 0.00090360;
                // As with HFT90D, the value at the centre is the sum of all the coefficients.
                c = a0 - a1 * Math.cos(angularStep) + a2 * Math.cos(2.0 * angularStep) -
                    a3 * Math.cos(3.0 * angularStep) + a4 * Math.cos(4.0 * angularStep) -
                    a5 * Math.cos(5.0 * angularStep) + a6 * Math.cos(6.0 * angularStep);
                break;
            case 9: //HFT248D
                a0 = 1;
                a1 = 1.985844164102;
                a2 = 1.791176438506;
                a3 = 1.282075284005;
                a4 = 0.667777530266;
                a5 = 0.240160796576;
                a6 = 0.056656381764;
                double a7 = 0.008134974479;
                double a8 = 0.00062454465;
                double a9 = 0.000019808998;
                double a10 = 0.000000132974;
                c = a0 - a1 * Math.cos(angularStep) + a2 * Math.cos(2.0 * angularStep) -
                    a3 * Math.cos(3.0 * angularStep) + a4 * Math.cos(4.0 * angularStep) -
                    a5 * Math.cos(5.0 * angularStep) + a6 * Math.cos(6.0 * angularStep) -
                    a7 * Math.cos(7.0 * angularStep) + a8 * Math.cos(8.0 * angularStep) -
                    a9 * Math.cos(9.0 * angularStep) + a10 * Math.cos(10.0 * angularStep);
                break;
        }
        return c;
    }

    public final void initWindow(int windowType, int windowSize) {
        // A negative windowSize throws NegativeArraySizeException before any field changes.
        values = new float[windowSize];
        // Starting max and min at opposite extremes lets the first sample replace both. With
        // windowSize 0 they keep these starting values and sum stays 0.
        max = -Float.MAX_VALUE;
        min = Float.MAX_VALUE;
        sum = 0;

        for (int i = 0; i < windowSize; i++) {
            values[i] = (float) coefficient(windowType, windowSize, i);
            if (values[i]>max) max = values[i];
            if (values[i]<min) min = values[i];
            sum += values[i];
        }

        // These figures come from a fixed table per type rather than from values, so they do not
        // change with windowSize.
        switch (windowType) {
            case 0: //Rectangular
                name = WINDOW_NAMES[0];
                maxError = -3.9224;
                nenbw = 1;
                break;
            case 1: //Bartlett
                name = WINDOW_NAMES[1];
                maxError = -1.8242;
                nenbw = 1.3333;
                break;
            case 2: //Welch
                name = WINDOW_NAMES[2];
                maxError = -2.2248;
                nenbw = 1.2;
                break;
            case 3: //Hann
                name = WINDOW_NAMES[3];
                maxError = -1.4236;
                nenbw = 1.5;
                break;
            case 4: //Hamming
                name = WINDOW_NAMES[4];
                maxError = -1.7514;
                nenbw = 1.3628;
                break;
            case 5: //Kaiser 4.0
                name = WINDOW_NAMES[5];
                maxError = -0.7877;
                nenbw = 2.0533;
                break;
            case 6: //FTNI
                name = WINDOW_NAMES[6];
                maxError = 0.0169;
                nenbw = 2.9656;
                break;
            case 7: //HFT90D
                name = WINDOW_NAMES[7];
                maxError = 0.0039;
                nenbw = 3.8806;
                break;
            case 8: //HFT144D
                name = WINDOW_NAMES[8];
                maxError = 0.0021;
                nenbw = 4.5386;
                break;
            case 9: //HFT248D
                name = WINDOW_NAMES[9];
                maxError = 0.0009;
                nenbw = 5.6512;
                break;
        }
    }
}
