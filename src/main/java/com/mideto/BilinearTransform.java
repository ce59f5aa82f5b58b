/*
 * Maps an analog pole/zero design into the z-plane with a bilinear transform, prewarped by the
 * factor cot(pi*f0). The constructor first sets the output's pole count to zero. It then converts
 * each pair in order, and the last unpaired entry when the order is odd. Finally it copies the
 * gain and sets the normal frequency to pi minus the input's.
 */
package com.mideto;

import org.apache.commons.math3.complex.Complex;

public class BilinearTransform {

    public final double cotangent;

    public BilinearTransform(double f0, FilterDesign out,
                             FilterDesign in) {
        out.numPoles = 0;

        cotangent = 1.0 / Math.tan(Math.PI * f0);

        int n = in.numPoles;

        PolePair[] ppA = in.pairs;

        int m2 = n / 2;

        // Map each pole/zero pair into the z-plane
        for (int i = 0; i < m2; ++i) {
            PolePair pp = ppA[i];
            out.addPairs(transform((Complex) pp.poles.channels),
                    transform((Complex) pp.zeros.channels));
        }

        // An odd order leaves one unpaired pole/zero
        if ((n & 1) == 1) {
            PolePair pp = ppA[m2];

            Complex s1 = transform((Complex) pp.poles.channels);
            Complex s0 = transform((Complex) pp.zeros.channels);

            out.add(s1, s0);

        }

        out.normalW = Math.PI - in.normalW;
        out.normalGain = in.normalGain;
    }

    public final Complex transform(Complex p0) {
        Complex p1, s;
        if (p0.isInfinite()) {
            p1 = new Complex(1.0, 0);
        } else {
            s = p0.multiply(cotangent);

            // Computes -(1+s)/(1-s). For example, p0 = 0 gives s = 0 and p1 = -1, while an
            // infinite point maps to 1.
            p1 = (
                    new Complex(-1.0)
            ).multiply(
                    (
                            new Complex(1.0)
                    ).add(s))
                    .divide(
                            (
                                    new Complex(1.0)
                            ).subtract(s));
        }
        return p1;
    }



}
