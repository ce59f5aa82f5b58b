/*
 * Runnable that carries a double to a voltage setter on the owning engine, run later wherever it
 * is scheduled.
 */
package com.mideto;

public final class ParamTask implements Runnable {
    public final int kind;

    public final SoundEngine owner;
    public final double value;

    public ParamTask(SoundEngine owner, double value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: OscilloscopeController.applyVoltageScale((OscilloscopeController) owner, value); break;
            // Any kind other than 0 lands here; the cast throws ClassCastException if the owner is
            // not a ChannelController2.
            default: ChannelController2.setVoltageRange((ChannelController2) owner, value); break;
        }
    }
}
