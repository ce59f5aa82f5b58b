/*
 * Holds one DeviceController reference, fixed at construction.
 */
package com.mideto;

public final class ChannelHolder {
    public final DeviceController provider;

    public ChannelHolder(DeviceController provider) {
        this.provider = provider;
    }
}
