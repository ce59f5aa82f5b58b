package com.mideto;


public abstract class HashUtil {

    /**
     * Adds the remaining arguments to tagSize applied to the first. The int addition wraps on
     * overflow.
     */
    // Varint length of a protobuf field tag.
    static int tagSize(int field) {
        int v = field << 3, n = 1;
        while ((v & ~0x7F) != 0) { v >>>= 7; n++; }
        return n;
    }

    public static int sumWithHash3(int n1, int n2, int n3) {
        return tagSize(n1) + n2 + n3;
    }

    public static int sumWithHash4(int n1, int n2, int n3, int n4) {
        return tagSize(n1) + n2 + n3 + n4;
    }
}
