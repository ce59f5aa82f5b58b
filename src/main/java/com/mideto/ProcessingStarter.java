/*
 * Designs the cascaded biquad filter for a given order. Roots of unity are built, a bilinear
 * transform fills a FilterDesign from the cutoff divided by the sample rate (for example, 1000
 * over 48000 gives about 0.0208), and design loads it. configure always takes the
 * BilinearTransform3 path.
 */
package com.mideto;

public class ProcessingStarter extends CascadedBiquadFilter {
    public final void startPulseTask(double sampleRate, double cutoff, int order) {
        RootsOfUnity rootsOfUnity = new RootsOfUnity(order);
        rootsOfUnity.build();
        FilterDesign filterDesign = new FilterDesign(order);
        new BilinearTransform((double) (cutoff / sampleRate), (FilterDesign) filterDesign, (RootsOfUnity) rootsOfUnity);
        this.design(filterDesign);
    }

    public final void startLevelTask(double sampleRate, double cutoff, int order) {
        RootsOfUnity rootsOfUnity = new RootsOfUnity(order);
        rootsOfUnity.build();
        FilterDesign f = new FilterDesign(order);
        new BilinearTransform3((double) (cutoff / sampleRate), (FilterDesign) f, (RootsOfUnity) rootsOfUnity);
        this.design(f);
    }

    public final void configure(double sampleRate, double cutoff, int order) {
        startLevelTask(sampleRate, cutoff, order);
    }
}
