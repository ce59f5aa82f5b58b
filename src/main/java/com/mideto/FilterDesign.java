/*
 * Collects a filter's poles and zeros into PolePair slots, where the slot index is always numPoles
 * / 2. The array has room for (maxPoles + 1) / 2 slots, so 5 poles give 3 slots. Adding past
 * capacity throws ArrayIndexOutOfBoundsException.
 */
package com.mideto;

import org.apache.commons.math3.complex.Complex;

/** Pole/zero layout of a filter: numPoles poles kept two to a PolePair, plus the normalising frequency and gain. */
public class FilterDesign {
    public int numPoles;
    public final PolePair[] pairs;
    public double normalW;
    public double normalGain = 1.0;

    public FilterDesign(int maxPoles) {
        pairs = new PolePair[(maxPoles + 1) / 2];
    }

    // Adds one real pole and zero.
    public final void add(Complex pole, Complex zero) {
        pairs[numPoles / 2] = new PolePair(pole, zero);
        numPoles++;
    }

    // Adds a pole and zero together with their conjugates.
    public final void addPairs(Complex pole, Complex zero) {
        // A conjugate pair fills one slot and counts as two poles: with numPoles at 2 it goes to
        // slot 1 and leaves numPoles at 4.
        pairs[numPoles / 2] = new PolePair(pole, zero, pole.conjugate(), zero.conjugate());
        numPoles += 2;
    }

    public final void add(ChannelManager poles, ChannelManager zeros) {
        // The pole and zero values come from the channels and channelOrder fields; a value that is
        // not a Complex throws ClassCastException.
        pairs[numPoles / 2] = new PolePair((Complex) poles.channels, (Complex) zeros.channels,
                (Complex) poles.channelOrder, (Complex) zeros.channelOrder);
        numPoles += 2;
    }
}
