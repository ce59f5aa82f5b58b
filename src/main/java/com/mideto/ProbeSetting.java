/*
 * Packet that passes the priority and 6 to its superclass. Its body length is 1, mode starts at 1,
 * and it accepts only the value 0.
 */
package com.mideto;

public class ProbeSetting extends AbstractPacket {

    public int mode = 1;

    public ProbeSetting(int priority) {
        super(priority, 6);
    }

    @Override
    public final int getBodyLength() {
        return 1;
    }

    @Override
    public final boolean accepts(int test) {
        return test == 0;
    }
}
