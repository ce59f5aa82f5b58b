/*
 * Builds a digital filter design from an analog one by mapping each pole and zero through
 * transform, which uses the warp constant tan(pi·d). The normalization frequency and gain are
 * copied across unchanged. Pairs are refilled into the target starting from index 0, and an odd
 * final entry is added as a single pair.
 */
package com.mideto;

import org.apache.commons.math3.complex.Complex;

public class BilinearTransform3 {
    public final double coefficient;

    public BilinearTransform3(double d, FilterDesign filterDesign, FilterDesign filterDesign2) {
        int i = 0;
        filterDesign.numPoles = 0;
        // For d = 0.25 the constant is tan(pi/4) = 1, so s = -1 maps to (1 - 1) / (1 + 1) = 0.
        this.coefficient = Math.tan(d * 3.141592653589793d);
        int i2 = filterDesign2.numPoles;
        PolePair[] firstOrderPairs = filterDesign2.pairs;
        // With 5 poles this gives entries 0 and 1 through addPairs and entry 2 through add.
        int i3 = i2 / 2;
        for (; i < i3; i++) {
            PolePair pair = firstOrderPairs[i];
            filterDesign.addPairs(transform((Complex) pair.poles.channels), transform((Complex) pair.zeros.channels));
        }
        if ((i2 & 1) == 1) {
            PolePair pair2 = firstOrderPairs[i3];
            filterDesign.add(transform((Complex) pair2.poles.channels), transform((Complex) pair2.zeros.channels));
        }
        double top = filterDesign2.normalW;
        double d2 = filterDesign2.normalGain;
        filterDesign.normalW = top;
        filterDesign.normalGain = d2;
    }

    public final Complex transform(Complex complex) {
        // An infinite value maps to -1, the limit of (1 + k·s) / (1 - k·s) as s grows without
        // bound.
        if (complex.isInfinite()) {
            return new Complex(-1.0d, 0.0d);
        }
        Complex complex2 = complex.multiply(this.coefficient);
        Complex complex3 = new Complex(1.0d, 0.0d);
        return complex3.add(complex2).divide(complex3.subtract(complex2));
    }
}
