/*
 * Keeps a mask and an active flag. enable sets a bit and the flag, while disable clears only the
 * bit, so active stays true until reset. Writes and refreshes go straight to FpgaController.
 */
package com.mideto;

/** Event (interrupt) mask of the FPGA scope: bits are enabled/disabled locally and written through FpgaController. */
public final class DisplayHandler {
    public static final class State {
        public volatile boolean active;
    }

    public final State state = new State();
    public volatile int mask;

    public final void reset() {
        mask = 0;
        state.active = false;
    }

    public final void enable(int bit) {
        // bit must be 0 to 31; e.g. enable(3) ORs in 8.
        mask |= 1 << bit;
        state.active = true;
    }

    public final void disable(int bit) {
        mask &= ~(1 << bit);
    }

    public final void setMask(int mask) {
        // Replaces all the bits without touching state.active.
        this.mask = mask;
    }

    public final void write(int address, int value) {
        FpgaController.getInstance().sendRegisterWrite(address, value);
    }

    /** Re-sends the mode block (GainCommand reads DisplaySettings2.values[mode]). */
    public final void refresh() {
        FpgaController.sendBlock(new GainCommand());
    }
}
