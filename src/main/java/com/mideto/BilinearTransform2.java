package com.mideto;

import org.apache.commons.math3.complex.Complex;

//--------------------------------------------------------------------------------------------------
// Bilinear band transform that maps the poles/zeros of a prototype filter onto a digital band
// centered on Wf with a width of Wfi.

public class BilinearTransform2 {
    //----------------------------------------------------------------------------------------------
    // Properties

    public double lowerBound;
    public double upperBound;
    /**
     * Derived from the clamped band edges once and reused by every mapToPoints call.
     */
    public final double cotHalf;
    public final double cosRatioSquared;
    public final double cotSquared;
    public final double twiceCross;

    //----------------------------------------------------------------------------------------------
    // Constructor - The design frequencies are centered on Wf, over a width of Wfi.
    // Flt receives the transformed filter, Original is the prototype filter to be transformed.

    public BilinearTransform2(double Wf, double Wfi, FilterDesign Flt, FilterDesign Original) {
        int i;
        Flt.numPoles = 0;                          // Set new section count
        double Wfw = 2 * Math.PI * Wfi;
        double Wf1 = 2 * Math.PI * Wf - Wfw / 2.0;
        double Wf2;
        lowerBound = Wf1;
        upperBound = Wfw + Wf1;
        // Lower edge stays just above 0 and the upper edge just below pi so the tangent and cosine
        // terms remain finite.
        if (lowerBound < 0.00000001) lowerBound = 0.00000001;
        if (upperBound > 3.141592643589793) upperBound = 3.141592643589793;
        // With a centre of 0.25 and width of 0.1 in cycles per sample, the edges are 2*pi*0.2 and
        // 2*pi*0.3 radians.
        double cosRatio = Math.cos((upperBound + lowerBound) / 2.0)
                / Math.cos((upperBound - lowerBound) / 2.0);
        cotHalf = 1.0 / Math.tan((upperBound - lowerBound) / 2.0);
        cosRatioSquared = cosRatio * cosRatio;
        cotSquared = cotHalf * cotHalf;
        twiceCross = cosRatio * cotHalf * 2.0;
        i = 0;
        int L = Original.numPoles;              // Single-section count
        PolePair[] original = Original.pairs;
        // Each prototype pair expands into two pairs, so the section count doubles.
        while (i < (L / 2)) {  // Even L, or odd L with dummy
            PolePair source = original[i];
            ChannelManager poles = mapToPoints((Complex) source.poles.channels);
            ChannelManager zeros = mapToPoints((Complex) source.zeros.channels);
            Flt.addPairs(
                    (Complex) poles.channels,
                    (Complex) zeros.channels);
            Flt.addPairs(
                    (Complex) poles.channelOrder,
                    (Complex) zeros.channelOrder);
            ++i;
        }
        // With an odd count the middle section is mapped by itself into a single section.
        if ((L & 1) == 1) {  // Odd Order
            Flt.add(
                    mapToPoints((Complex) original[L / 2].poles.channels),
                    mapToPoints((Complex) original[L / 2].zeros.channels));
        }
        // Set the new, digital filter frequency and gain parameters
        Wf1 = Original.normalW;
        // Carries the prototype's reference angle over to the band through the tangent geometric
        // mean of the edges.
        Wf2 = Math.atan(Math.sqrt(Math.tan((lowerBound + Wf1) / 2.0)*Math.tan((upperBound + Wf1) / 2.0)));
        Wf2 *= 2;
        Wf1 = Original.normalGain;
        Flt.normalW = Wf2;
        Flt.normalGain = Wf1;
    }

    //----------------------------------------------------------------------------------------------
    // Map the given point and returns a ChannelManager containing the resulting pair

    public final ChannelManager mapToPoints(Complex point) {
        // A point at infinity maps to -1 and 1, the ends of the band.
        if (point.isInfinite()) {
            return new ChannelManager(new Complex(-1.0), new Complex(1.0));
        }
        // Maps the point through (1+p)/(1-p) before the quadratic band mapping.
        Complex mapped = new Complex(1.0).add(point).divide(new Complex(1.0).subtract(point));
        Complex root = ComplexMath.addScaled(new Complex(0.0), mapped,
                        ((cosRatioSquared - 1.0) * cotSquared + 1.0) * 4.0)
                .add(((cosRatioSquared - 1.0) * cotSquared - 1.0) * 8.0)
                .multiply(mapped)
                .add(((cosRatioSquared - 1.0) * cotSquared + 1.0) * 4.0)
                .sqrt();
        Complex negRoot = root.multiply(-1);
        Complex first = ComplexMath.addScaled(negRoot, mapped, twiceCross).add(twiceCross);
        Complex second = ComplexMath.addScaled(root, mapped, twiceCross).add(twiceCross);
        Complex denominator = ComplexMath.addScaled(new Complex(0.0), mapped, (cotHalf - 1.0) * 2.0)
                .add((cotHalf + 1.0) * 2.0);
        return new ChannelManager(first.divide(denominator), second.divide(denominator));
    }
}
