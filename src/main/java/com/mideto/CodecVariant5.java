/*
 * Fills the bit fields of a LimitedCounter packet. The field at 0 gets the revision. The field at
 * 4 gets 25000000 / maxSamples - 1, e.g. 24999 for 1000. Any other packet type fails the cast.
 */
package com.mideto;

/** Bus codec 5 (LimitedCounter packets): revision bits and the clock divider for the packet's rate, as FrequencyCommand does. */
public class CodecVariant5 extends ModeBase {
    public CodecVariant5(int selector) {
        super(selector, 20);
    }

    @Override
    public final void apply(AbstractPacket packet) {
        LimitedCounter counter = (LimitedCounter) packet;
        setBitField(0, 0, 2, detectRevision());
        setBitField(4, 16, 12, 25000000 / counter.maxSamples - 1);
    }
}
