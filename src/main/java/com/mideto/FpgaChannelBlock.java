/*
 * Channel of type 1 that always reports itself inactive. Applying its config runs the base Channel
 * setup first, then the register write and command documented on applyConfig, in that order,
 * through a PointerAdapter bound to this channel.
 */
package com.mideto;

public class FpgaChannelBlock extends Channel {
    public final PointerAdapter glHelper;

    public FpgaChannelBlock() {
        super(0);
        this.glHelper = new PointerAdapter(this);
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    /**
     * Writes 0 to register 38016 (0x9480) and sends command 27.
     */
    @Override
    public final void applyConfig() {
        super.applyConfig();
        glHelper.writeRegister(0x9480, 0);
        glHelper.sendCommand(27);
    }
}
