package com.mideto;

public abstract class AbstractPacket {

    public final ProgressNotifier header;
    public final int size;
    public final int count;

    public AbstractPacket(int size2, int count2) {
        this.header = new ProgressNotifier(this);
        size = size2;
        count = count2;
    }

    public abstract int getBodyLength();

    public abstract boolean accepts(int i);

    public final void writeHeader() {
        final ProgressNotifier rb = this.header;
        // Type 10 uses header value 1<<30 and every other type uses 1<<29; command 28 is
        // sent after the value is set.
        rb.writeRegister(0, rb.callback.size == 10 ? 1073741824 : 536870912);
        rb.sendCommand(28);
    }

}
