package com.mideto;

import org.apache.commons.math3.complex.Complex;

/**
 * Maps an analog prototype onto a digital bandpass; each analog pole or zero becomes two digital
 * ones.
 */
public class BilinearFilterDesigner {

    private static final double TWO_PI = 6.283185307179586;
    private static final double EPSILON = 1e-08;
    // Upper limit for the warped high edge, just below pi
    private static final double MAX_WARPED = 3.141592643589793;

    public final double tanHalfWidth;           // tan((warpedHigh - warpedLow)/2)
    public final double tanHalfWidthSquared;    // tanHalfWidth²
    public final double cosRatio;  // cos((warpedHigh + warpedLow)/2) / cos((warpedHigh - warpedLow)/2)
    public final double cosRatioSquared;        // cosRatio²
    public double warpedLow;          // warped low frequency edge
    public double warpedHigh;         // warped high frequency edge

    /**
     * Prepare the bilinear transformation.
     * <p>
     * @param centerFreq Center frequency as a multiple of sample rate.
     * @param widthFreq  Width frequency as a multiple of sample rate.
     * @param out  Receives the transformed sections.
     * @param analogFilter  Specification of analogous filter to be transformed.
     */
    public BilinearFilterDesigner(double centerFreq, double widthFreq,
                                  FilterDesign out, FilterDesign analogFilter) {
        
        // Resets the output section count so results from earlier use of the same object are not
        // carried over.
        out.numPoles = 0;
        double warpedWidth = TWO_PI * widthFreq;
        // Edges sit symmetrically around the center, e.g. center 0.1 and width 0.02 give about
        // 0.5655 and 0.6912 rad.
        warpedLow = TWO_PI * centerFreq - warpedWidth / 2.0;
        warpedHigh = warpedLow + warpedWidth;

        // Clamping keeps the low edge above zero and the high edge below pi, so the tangent and
        // cosine terms stay finite.
        if (warpedLow < EPSILON) warpedLow = EPSILON;
        if (warpedHigh > MAX_WARPED) warpedHigh = MAX_WARPED;

        // Common terms used multiple times
        cosRatio = Math.cos((warpedHigh + warpedLow) * 0.5)
                     / Math.cos((warpedHigh - warpedLow) * 0.5);
        tanHalfWidth = Math.tan((warpedHigh - warpedLow) * 0.5);
        cosRatioSquared = cosRatio * cosRatio;
        tanHalfWidthSquared = tanHalfWidth * tanHalfWidth;

        // Transform each pole/zero pair
        int sectionCount = analogFilter.numPoles;
        PolePair[] analogSections = analogFilter.pairs;
        // Sections are paired, so an odd count leaves one extra section at index half.
        int half = sectionCount / 2;
        for (int i = 0; i < half; i++) {
            PolePair sec = analogSections[i];
            ChannelManager newPoles = bilinearTransform((Complex) sec.poles.channels);
            ChannelManager newZeros  = bilinearTransform((Complex) sec.zeros.channels);
            // Both results of the transform are added, one as each pair of the section.
            out.addPairs((Complex) newPoles.channels, (Complex) newZeros.channels);
            out.addPairs((Complex) newPoles.channelOrder, (Complex) newZeros.channelOrder);
        }

        // Transform single pole/zero, if there is one
        if ((sectionCount & 1) == 1)
            out.add(bilinearTransform((Complex) analogSections[half].poles.channels),
                    bilinearTransform((Complex) analogSections[half].zeros.channels));

        double analogGain = analogFilter.normalGain;

        // A center frequency below a quarter of the sample rate gets a phase of pi
        if (centerFreq < 0.25) {
            out.normalW = Math.PI;
            out.normalGain  = analogGain;
        } else {
            out.normalW = 0.0;
            out.normalGain  = analogGain;
        }
    }

    /**
     * Bilinear transform of a single pole/zero
     * <p>
     * @param pole Transfer function pole from analog filter prototype.
     *
     * @return The two corresponding poles in the digital filter bandpass realization.
     */
    public final ChannelManager bilinearTransform(Complex pole) {

        // A pole at infinity maps to -1; any other pole maps by (1+p)/(1-p), and p = 1 would
        // divide by zero.
        Complex analog = pole.isInfinite()
                ? new Complex(-1)
                : new Complex(1)
                .add(pole)
                .divide(new Complex(1).subtract(pole));

        // Square root of the discriminant of the quadratic whose two roots are the poles below.
        Complex beta = ComplexMath.addScaled(new Complex(0), analog, 4 * (tanHalfWidthSquared + cosRatioSquared - 1))
                .add(8 * (tanHalfWidthSquared - cosRatioSquared + 1))
                .multiply(analog)
                .add(4 * (cosRatioSquared + tanHalfWidthSquared - 1))
                .sqrt();

        // The two roots differ only in the sign of beta; the minus root is the desired pole.
        Complex desiredPole = ComplexMath.addScaled(beta.multiply(-0.5)
                .add(cosRatio), analog, -cosRatio)
                .divide(ComplexMath.addScaled(new Complex(tanHalfWidth + 1),
                        analog, tanHalfWidth - 1));

        Complex undesiredPole = ComplexMath.addScaled(beta.multiply(0.5)
                .add(cosRatio), analog, -cosRatio)
                .divide(ComplexMath.addScaled(new Complex(tanHalfWidth + 1),
                        analog, tanHalfWidth - 1));

        // The undesired pole is passed first and the desired pole second.
        return new ChannelManager(undesiredPole, desiredPole);
    }
}
