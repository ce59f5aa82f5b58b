/*
 * Opens a Bluetooth RFCOMM connection to one device address as a Callable, so it can run off the
 * calling thread through an executor. call() looks up the address through the scanner's adapter
 * and connects using the standard Serial Port Profile UUID. It then wraps the socket and its two
 * streams in a Device, registers that session in the scanner's deviceSessions map under the
 * address, and returns it.
 */
package com.mideto;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class BluetoothConnectTask implements Callable<Object> {

    public final BluetoothScanner manager;
    public final String address;

    /**
     * The Charset argument is not kept by this task.
     */
    public BluetoothConnectTask(BluetoothScanner manager, String address, Charset unused) {
        this.manager = manager;
        this.address = address;
    }

    @Override
    public final Object call() throws WrappedException {
        String addr = this.address;
        BluetoothScanner scanner = this.manager;
        try {
            final UUID serial = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            BluetoothDevice remote = scanner.adapter.getRemoteDevice(addr);
            BluetoothSocket socket = remote.createInsecureRfcommSocketToServiceRecord(serial);
            // Discovery is cancelled before connect() because an ongoing Bluetooth scan slows down
            // or disrupts RFCOMM connection setup.
            scanner.adapter.cancelDiscovery();
            socket.connect();
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            Device session = new Device(addr, socket, out, in);
            scanner.deviceSessions.put(addr, session);
            return session;
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
}
