package com.mideto;

/**
 * Holder for waveform related state objects.
 */
public final class SettingsHolder2 {
    /**
     * All three fields start null until assigned.
     */
    public AlphaSlider stream;
    public ColorValueSlider tracker;
    public ColorWheelView settings;
}
