/*
 * Keeps one USB device and opens a connection to it on demand, claiming its first interface. The
 * fields are volatile, so other threads see the connection and interface once they are set.
 */
package com.mideto;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.mideto.hscope.MainActivity;

public class UsbDeviceHolder {
    public volatile UsbDeviceConnection connection;
    public volatile UsbDevice device;
    public volatile UsbInterface usbInterface;

    public UsbDeviceHolder(UsbDevice usbDevice) {
        this.device = usbDevice;
    }

    public final UsbDeviceConnection openConnection() {
        // The return value stays null unless the device opens and its interface is claimed, and a
        // null device returns null at once.
        UsbDeviceConnection connection1 = this.connection = null;

        if (this.device != null) {
            this.usbInterface = this.device.getInterface(0);

            try {
                UsbManager usbManager = (UsbManager) MainActivity.getInstance().getSystemService("usb");
                this.connection = usbManager.openDevice(this.device);
                if (this.connection == null) {
                    return null;
                }
            } catch (SecurityException | IllegalArgumentException | NullPointerException ignored) {
                return null;
            }

            // force=true lets the claim detach a kernel driver. If the claim still fails, the
            // connection is closed.
            if (this.connection.claimInterface(this.usbInterface, true)) {
                connection1 = this.connection;
            } else {
                this.connection.close();
            }
        }

        return connection1;
    }
}
