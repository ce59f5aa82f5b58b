/*
 * A packet type that passes a size and the constant 2 to AbstractPacket, reports a body length of
 * 1 and accepts only index 0.
 */
package com.mideto;

public class SensorConfig extends AbstractPacket {
    public final int maxValue;
    public final int[] histogram;

    public SensorConfig(int size) {
        super(size, 2);
        maxValue = 100000;
        histogram = new int[9];
    }

    @Override
    public final int getBodyLength() {
        return 1;
    }

    @Override
    public final boolean accepts(int index) {
        return index == 0;
    }
}
