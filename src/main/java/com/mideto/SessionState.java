/*
 * Mutable record of a session's flags, counters, timestamps, label and six-byte buffer, with a
 * public clone.
 */
package com.mideto;

public class SessionState implements Cloneable {
    public boolean enabled;
    public int index;
    public int status;
    public boolean armed;
    public final byte[] buffer;
    public String label;
    public long startTime;
    public long endTime;
    public int count;
    public int limit;
    public int offset;

    public SessionState() {
        this.enabled = false;
        this.index = 0;
        this.status = 0;
        this.armed = false;
        this.buffer = new byte[6];
        this.label = "";
        this.startTime = 0L;
        this.endTime = 0L;
        this.count = 0;
        this.limit = 0;
        this.offset = 0;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same buffer array and writes to
     * its bytes show in both. It returns null if cloning fails, which cannot happen while the
     * class implements Cloneable.
     */
    @Override
    public final Object clone() {
        SessionState backup = null;
        try {
            backup = (SessionState) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return backup;
    }
}
