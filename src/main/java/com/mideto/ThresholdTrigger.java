/*
 * Detects a rising or falling crossing of a level in a stream of samples. arm decides whether
 * triggering applies at all, loadSettings copies slope, source and level from TriggerController
 * and resets the state, processSample watches for the crossing, and isReady reports true once
 * triggered or whenever disarmed.
 */
package com.mideto;

// --------------------------------------------------------------------------------
public class ThresholdTrigger {
    public volatile boolean armed = false;
    public boolean triggered = false;
    public double level;
    public double lastValue;
    public int slope;
    public int source;

    // --------------------------------------------------------------------------------
    public final void processSample(double value)
    {
        if (!armed) return;

        // Double.MAX_VALUE, set by loadSettings, marks that there is no previous sample, so the
        // first sample only primes lastValue.
        if (lastValue == Double.MAX_VALUE) {
            lastValue = value;
            return;
        }

        // Slope 0 fires on a rise: with level 1.0, the values 0.8 then 1.2 trigger; triggered
        // stays set until the next loadSettings.
        if ((slope == 0) && (lastValue < level) && (value >= level)) {
            triggered = true;
            lastValue = value;
            return;
        }

        if ((slope == 1) && (level < lastValue) && (value <= level)) {
            triggered = true;
        }

        lastValue = value;
    }

    // --------------------------------------------------------------------------------
    public final void arm(SoundEngine controller) {

        if (!controller.enabled && (controller.state != 2) && (TriggerController.instance.mode != 0))
            armed = true;
        else
            armed = false;
    }

    // --------------------------------------------------------------------------------
    public final boolean isReady() {

        return !armed ? true : triggered;
    }

    // --------------------------------------------------------------------------------
    public final void loadSettings()
    {
        if (!armed) return;

        slope = TriggerController.instance.flags;
        source = TriggerController.instance.mode;
        level = TriggerController.instance.scale;

        // Source 0 needs no crossing, so isReady is true at once.
        triggered = (source == 0) ? true : false;
        lastValue = Double.MAX_VALUE;
    }
}
