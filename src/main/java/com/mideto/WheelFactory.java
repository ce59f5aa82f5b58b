/*
 * Maps a DecodeMode to its wheel drawer: CIRCLE to ColorWheelPainter and FLOWER to
 * PolarPatternDrawer.
 */
package com.mideto;

public class WheelFactory {
    public static SampleHolder createWheel(DecodeMode type) {
        switch (type) {
            case CIRCLE:
                return new ColorWheelPainter();
            case FLOWER:
                return new PolarPatternDrawer();
            // Other modes report an error and yield null if that call returns.
            default:
                ConfigFileHandler.throwIllegalArgumentMessage("wrong WHEEL_TYPE");
                return null;
        }
    }
}
