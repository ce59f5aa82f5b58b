/*
 * A Channel built with 4 that always reports itself inactive and of type 1.
 */
package com.mideto;

/** Decoder slot 4 of DecoderRegistry: one source, inactive. */
public class DefaultPacketHandler extends Channel {
    public DefaultPacketHandler() {
        super(4);
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final int getType() {
        return 1;
    }
}
