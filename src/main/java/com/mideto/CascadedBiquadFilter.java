/*
 * Builds a cascade of second-order sections from a pole/zero design and runs samples through it
 * one at a time. design must run first. It sizes sections and stages, turns each pole pair and
 * zero pair into polynomial coefficients, and scales the first section so the whole cascade has
 * the design's gain at its normalising frequency. filter then passes the value through the stages
 * in order, giving stage i the coefficients in sections[i]. Both process overloads forward to
 * filter.
 */
package com.mideto;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.complex.ComplexUtils;

public class CascadedBiquadFilter {
    /**
     * design sets this to the length of both arrays. Until design runs it is 0, so filter returns
     * its input unchanged and reset does nothing.
     */
    public int sectionCount = 0;
    public BiquadSection[] sections = null;
    public AbstractFunction[] stages = null;

    public final double filter(double value) {
        for (int i = 0; i < sectionCount; i++) {
            AbstractFunction stage = stages[i];
            // A null stage is skipped, so the value passes through that slot unchanged.
            if (stage != null) {
                value = stage.filter(value, sections[i]);
            }
        }
        return value;
    }

    public final double process(double value) {
        return filter(value);
    }

    public final float process(float value) {
        return (float) filter(value);
    }

    public final void reset() {
        for (int i = 0; i < sectionCount; i++) {
            stages[i].reset();
        }
    }

    public final void design(FilterDesign design) {
        // Each section takes up to two poles, so the count rounds up: 5 poles give 3 sections and
        // 0 poles give none. design.pairs must hold at least this many entries.
        int count = (design.numPoles + 1) / 2;
        this.sectionCount = count;
        this.sections = new BiquadSection[count];
        this.stages = new AdaptiveFilter[count];
        for (int i = 0; i < this.sectionCount; i++) {
            this.stages[i] = new AdaptiveFilter();
        }
        for (int i = 0; i < this.sectionCount; i++) {
            PolePair section = design.pairs[i];
            this.sections[i] = new BiquadSection();
            BiquadSection coeff = this.sections[i];
            boolean firstOrder = section.isSingle();
            ChannelManager zeros = section.zeros;
            ChannelManager poles = section.poles;
            // A single-root section keeps only first-order terms, a = [1, -p, 0] and b = [-z, 1,
            // 0], using the real parts of pole p and zero z.
            if (firstOrder) {
                Complex pole = (Complex) poles.channels;
                Complex zero = (Complex) zeros.channels;
                double poleTerm = -pole.getReal();
                double zeroTerm = -zero.getReal();
                coeff.a0 = 1.0;
                coeff.a1 = poleTerm;
                coeff.a2 = 0.0;
                coeff.b0 = zeroTerm;
                coeff.b1 = 1.0;
                coeff.b2 = 0.0;
            } else {
                Complex firstPole = (Complex) poles.channels;
                Complex firstZero = (Complex) zeros.channels;
                Complex secondPole = (Complex) poles.channelOrder;
                Complex secondZero = (Complex) zeros.channelOrder;
                double a1;
                double a2;
                // a complex root stands for its conjugate pair
                if (firstPole.getImaginary() != 0.0) {
                    // Expanding (1 - p z^-1)(1 - conj(p) z^-1) gives a1 = -2 Re(p) and a2 = |p|^2;
                    // for p = 0.5 + 0.5i that is a1 = -1 and a2 = 0.5.
                    a1 = firstPole.getReal() * -2.0;
                    a2 = firstPole.abs() * firstPole.abs();
                } else {
                    // Two real roots p1 and p2 give a1 = -(p1 + p2) and a2 = p1 p2; roots 0.2 and
                    // 0.5 give -0.7 and 0.1.
                    a1 = -(secondPole.getReal() + firstPole.getReal());
                    a2 = firstPole.getReal() * secondPole.getReal();
                }
                double b1;
                double b2;
                // Zeros follow the same two rules into b1 and b2, with b0 fixed at 1.
                if (firstZero.getImaginary() != 0.0) {
                    b1 = firstZero.getReal() * -2.0;
                    b2 = firstZero.abs() * firstZero.abs();
                } else {
                    b1 = -(secondZero.getReal() + firstZero.getReal());
                    b2 = firstZero.getReal() * secondZero.getReal();
                }
                coeff.a0 = 1.0;
                coeff.a1 = a1;
                coeff.a2 = a2;
                coeff.b0 = 1.0;
                coeff.b1 = b1;
                coeff.b2 = b2;
            }
        }
        // scale the first stage so the cascade has the requested gain at the design frequency
        double gain = design.normalGain;
        // The two factors cancel, so omega equals design.normalW and is taken as radians per
        // sample.
        double omega = design.normalW / (2.0 * Math.PI) * (2.0 * Math.PI);
        // z1 and z2 are the values of z^-1 and z^-2 on the unit circle at the normalising
        // frequency.
        Complex z1 = ComplexUtils.polar2Complex(1, -omega);
        Complex z2 = ComplexUtils.polar2Complex(1, omega * -2.0);
        Complex numerator = new Complex(1.0);
        Complex denominator = new Complex(1.0);
        // Builds each section's numerator b0 + b1 z^-1 + b2 z^-2 and denominator 1 + a1 z^-1 + a2
        // z^-2 and multiplies them into running products. Because a0 is 1, multiplying and
        // dividing by a0 leaves each coefficient unchanged.
        for (int i = 0; i < this.sectionCount; i++) {
            BiquadSection coeff = this.sections[i];
            Complex one = new Complex(1.0);
            Complex num = new Complex(coeff.b0 * coeff.a0 / coeff.a0);
            num = ComplexMath.addScaled(num, z1, coeff.b1 * coeff.a0 / coeff.a0);
            num = ComplexMath.addScaled(num, z2, coeff.b2 * coeff.a0 / coeff.a0);
            Complex den = ComplexMath.addScaled(one, z1, coeff.a1 * coeff.a0 / coeff.a0);
            den = ComplexMath.addScaled(den, z2, coeff.a2 * coeff.a0 / coeff.a0);
            numerator = numerator.multiply(num);
            denominator = denominator.multiply(den);
        }
        // Example: omega 0 makes z1 = z2 = 1, so one section with b = [1, 2, 1] and a = [1, -1,
        // 0.5] has response 4 / 0.5 = 8. A gain of 1 then gives scale 0.125. Scaling only the
        // first section's b scales the whole product.
        double scale = gain / numerator.divide(denominator).abs();
        BiquadSection[] all = this.sections;
        // With no sections there is nothing to scale.
        if (all.length > 0) {
            BiquadSection first = all[0];
            first.b0 *= scale;
            first.b1 *= scale;
            first.b2 *= scale;
        }
    }
}
