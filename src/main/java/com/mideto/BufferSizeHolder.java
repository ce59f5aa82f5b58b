/*
 * Stores a buffer size of 5000, derived in the constructor from the text "5k".
 */
package com.mideto;

public class BufferSizeHolder {
    public final int[] bufferSize = new int[1];

    public BufferSizeHolder() {
        int sortDbl = Constants.ZERO;
        char charAt = "5k".charAt(1);
        int parseInt;
        try {
            parseInt = Integer.parseInt("5");
            // A k or K suffix multiplies by 1000, m or M by 1000000, and anything else leaves the
            // number as parsed.
            if (charAt != 'K' && charAt != 'k') {
                if (charAt == 'm' || charAt == 'M') {
                    parseInt *= 1000000;
                }
            } else {
                parseInt *= 1000;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            parseInt = 65535;
        }
        this.bufferSize[0] = parseInt;
    }
}
