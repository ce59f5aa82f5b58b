/*
 * Two decode modes; indexOf maps position 1 to CIRCLE and every other value to FLOWER.
 */
package com.mideto;

public enum DecodeMode {
    FLOWER,
    CIRCLE;

    public static DecodeMode indexOf(final int spinnerPosition) {
        switch (spinnerPosition) {
        case 0:
            return FLOWER;
        case 1:
            return CIRCLE;
        }

        return FLOWER;
    }
}
