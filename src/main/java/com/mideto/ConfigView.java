/*
 * Subclass of DeviceController2 whose constructor ignores its ChannelRegisters argument.
 */
package com.mideto;

public class ConfigView extends DeviceController2 {

    public ConfigView(ChannelRegisters info) {
    }

}
