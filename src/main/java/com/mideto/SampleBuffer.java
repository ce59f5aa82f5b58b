/*
 * Extends Packet2, passing length straight through, and adds a volatile short sample array.
 */
package com.mideto;

public class SampleBuffer extends Packet2 {
    public volatile short[] samples;

    public SampleBuffer(int length) {
        super(length);
    }
}
