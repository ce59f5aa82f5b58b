/*
 * Holds the connected scope's link type, identity and packed hardware settings, which several
 * builder methods fill in. detectDeviceType tries a USB connection first and, failing that, a
 * connected Bluetooth target, and records which link succeeded. buildChannelMasks and
 * buildConfigWord pack per-channel and trigger settings into volatile fields, which other threads
 * can read without locking.
 */
package com.mideto;

import android.bluetooth.BluetoothDevice;

public class DeviceState {
    public volatile int channelCodes;
    public volatile byte presenceMask;
    public volatile byte enabledMask;
    public volatile int statusCode;
    public volatile int configWord;
    public volatile int clampedValue;

    public int connectionType = 0;              // 0 = USB, 1 = Bluetooth
    public int deviceType;

    public String deviceAddress = "";

    public DeviceState() {
        this.deviceType = 0;
    }

    public DeviceState(int deviceType) {
        this.deviceType = deviceType;
    }

    public static boolean isHs10xDevice(BluetoothDevice device) {
        return device.getName() != null
                && device.getName().length() > 5
                && device.getName().substring(0, 6).equals("HS-10X");
    }

    /**
     * Converts value to a code through the channel, then keeps it a few codes inside the full
     * range for 8, 12 or 16-bit channels. For example, at 8 bits 253 becomes 251 and 2 becomes 5.
     * Any other width keeps the unclamped value.
     */
    public final void computeClampedValue(ChannelState filter, double value) {
        this.clampedValue = filter.toPixel(value, false);
        switch (filter.bits) {
            case 8:
                if (this.clampedValue > 251) {
                    this.clampedValue = 251;
                }
                if (this.clampedValue < 5) {
                    this.clampedValue = 5;
                    return;
                }
                return;
            case 12:
                if (this.clampedValue > 4088) {
                    this.clampedValue = 4088;
                }
                if (this.clampedValue < 8) {
                    this.clampedValue = 8;
                    return;
                }
                return;
            case 16:
                if (this.clampedValue > 65524) {
                    this.clampedValue = 65524;
                }
                if (this.clampedValue < 12) {
                    this.clampedValue = 12;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Resets the device's mode and endpoint before connecting. A connect result of 2 counts as
     * USB; otherwise a connected Bluetooth target with a non-empty address is accepted. Returns
     * false when neither link works or when USB descriptors are missing.
     */
    public final boolean detectDeviceType(UsbScopeDevice device) {
        device.mode = 0;
        device.endpointIndex = 0;
        if (device.connect() == 2) {
            this.connectionType = 0;

            byte[] rawDescriptors = device.connection.getRawDescriptors();
            if (rawDescriptors == null) {
                return false;
            }

            // Descriptor byte 12 is the high byte and byte 13 the low byte, so 0x00,0x03 gives 3
            // and device type 1. Values other than 2 to 5 leave deviceType unchanged.
            int deviceProtocolVersion = rawDescriptors[13] | (rawDescriptors[12] << 8);
            if (deviceProtocolVersion == 2) {
                this.deviceType = 0;
            }
            if (deviceProtocolVersion == 3) {
                this.deviceType = 1;
            }
            if (deviceProtocolVersion == 4) {
                this.deviceType = 3;
            }
            if (deviceProtocolVersion == 5) {
                this.deviceType = 4;
            }

            return true;
        } else if (device.permissionHelper.isTargetConnected()) {
            this.connectionType = 1;

            this.deviceAddress = device.permissionHelper.targetDevice.getAddress();
            if (this.deviceAddress == null || this.deviceAddress.isEmpty()) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Rebuilds all three fields from zero. Channel i gets bit i in each mask and bits 4i to 4i+3
     * of channelCodes for its range weight, so weight 5 on channel 1 adds 0x50.
     */
    public final void buildChannelMasks(ChannelState[] filters) {
        channelCodes = 0;
        presenceMask = 0;
        enabledMask = 0;

        for (int index = 0; index < filters.length; index++) {
            if (filters[index].isActive()) {
                presenceMask |= (1 << index);
            }
            if (filters[index].enabled) {
                enabledMask |= (1 << index);
            }

            // 4 bits per channel
            channelCodes |= (filters[index].getCurrentRange().weight & 0xF) << index * 4;
        }
    }

    /**
     * Bits 0–1 hold the trigger type (mode 1 gives 1, mode 2 gives 2, anything else 0), bit 8 is
     * set when any flags are set, and the trigger index starts at bit 9. For example, mode 2 with
     * flags set and index 1 gives 0x302.
     */
    public final void buildConfigWord() {
        configWord = 0;
        int mode = TriggerController.instance.mode;
        int triggerType;
        if (mode != 1) {
            if (mode != 2) {
                triggerType = 0;
            } else {
                triggerType = 2;
            }
        } else {
            triggerType = 1;
        }
        configWord = (TriggerController.instance.flags != 0 ? 1 : 0) << 8
                | TriggerController.instance.index << 9
                | triggerType;
    }
}
