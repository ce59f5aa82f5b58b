/*
 * Holds a pair of poles and a pair of zeros as Complex values inside ChannelManager objects, whose
 * channels field carries the first value and channelOrder the second.
 */
package com.mideto;

import org.apache.commons.math3.complex.Complex;

public class PolePair {
    public final ChannelManager poles;
    public final ChannelManager zeros;

    public PolePair(Complex pole1, Complex zero1, Complex pole2, Complex zero2) {
        poles = new ChannelManager(pole1, pole2);
        zeros = new ChannelManager(zero1, zero2);
    }

    public PolePair(Complex pole, Complex zero) {
        poles = new ChannelManager(pole);
        zeros = new ChannelManager(zero);
    }

    /**
     * True only when the second pole and the second zero both equal 0 + 0i.
     */
    public final boolean isSingle() {
        return ((Complex) poles.channelOrder).equals(new Complex(0.0, 0.0))
                && ((Complex) zeros.channelOrder).equals(new Complex(0.0, 0.0));
    }

    @Override
    public final String toString() {
        return "Pole1: " + (Complex) poles.channels + " Pole2: " + (Complex) poles.channelOrder + " Zero1: " + (Complex) zeros.channels + " Zero2: " + (Complex) zeros.channelOrder + " Single: " + this.isSingle();
    }
}
