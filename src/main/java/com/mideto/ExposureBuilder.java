package com.mideto;

public class ExposureBuilder extends BaseDevice {
    public ExposureBuilder() {
        // Register 65, four bytes wide.
        super(65, 4);
    }
    // Sets exposure flag for channel and frame
    public final void setEntry(int channel, int frame, int value) {
        // Four frame bits per channel: channel 2, frame 1 maps to bit 9.
        int bitPosition = channel * 4 + frame;
        setBitField(0, bitPosition, 1, value);
    }


}
