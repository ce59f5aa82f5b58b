package com.mideto;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.complex.ComplexUtils;

/**
 * Spreads the roots evenly over the left half of the unit circle,
 * each paired with a root at infinity.
 */
public final class RootsOfUnity extends FilterDesign {
    public final int order;

    /**
     * @param order 期望线性系统的Ordnung
     */
    public RootsOfUnity(final int order) {
        super(order);
        this.order = order;
        normalW = 0;
        normalGain = 1;
    }

    /**
     * Rebuilds the list from scratch, so calling it again does not add roots twice.
     */
    public final void build() {
        numPoles = 0;
        int half = order / 2;//计算根的个数
        // Angles are (2i+1)·π/(2n) + π/2; for order 4 that gives 5π/8 and 7π/8, both on the left
        // half.
        double rate = 2 * order;
        for (int i = 0; i < half; ++i) {
            addPairs(ComplexUtils.polar2Complex(1, (i * 2 + 1) * Math.PI / rate + Math.PI / 2), Complex.INF);
        }
        // An odd order needs one real root at -1 in addition to the conjugate pairs.
        if ((order & 1) == 1) {
            // 奇数的情况下
            add(new Complex(-1.0D), Complex.INF);
        }
    }
}
