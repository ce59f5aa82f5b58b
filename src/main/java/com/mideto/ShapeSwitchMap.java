/*
 * Maps DecodeMode ordinals for switches: CIRCLE to 1, FLOWER to 2, every other mode to 0.
 */
package com.mideto;

public abstract class ShapeSwitchMap {

    public static final int[] MAP = new int[DecodeMode.values().length];

    static {
        try {
            // A constant absent at run time is skipped instead of failing class initialisation.
            MAP[DecodeMode.CIRCLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MAP[DecodeMode.FLOWER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
