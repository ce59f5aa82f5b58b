package com.mideto;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * USB device connection, transfers and device polling.
 */
public class UsbScopeDevice implements ValueListener {

    // USB related
    public volatile UsbDevice device;
    public volatile UsbInterface usbInterface;
    public volatile UsbDeviceConnection connection;
    public volatile int mode = 0;  // Selected usbInterface id
    public volatile int endpointIndex = 0;  // Selected end point id
    public final byte[] buffer = new byte[16000];
    public int bytesRead;    // Number of successfully read bytes
    public int lastResult;    // Last returned transfer result

    // Helper fields
    public volatile DataLoader dataLoader;
    public volatile UsbPermissionReceiver usbReceiver = null;
    public volatile BluetoothScanner permissionHelper;
    public final RequestDispatcher statusHelper;
    // Network settings
    public volatile String serial = null;
    public volatile InetAddress address = null;
    // Polling timer
    public volatile Timer pollTimer;
    public volatile int pollCount = 0;
    public volatile boolean running = false;

    public UsbScopeDevice() {
        usbReceiver = new UsbPermissionReceiver(MainActivity.getInstance());
        CallbackAdapter2 changeAxisSize = new CallbackAdapter2(this, 22);
        usbReceiver.pendingCallback = changeAxisSize;

        permissionHelper = new BluetoothScanner(MainActivity.getInstance());
        statusHelper = new RequestDispatcher();
    }

    /**
     * Returns whether the device is attached.
     */
    public static boolean isDeviceAttached() {
        HashMap<String, UsbDevice> devices = ((UsbManager) MainActivity.getInstance().getSystemService(Context.USB_SERVICE)).getDeviceList();
        for (UsbDevice device : devices.values()) {
            // The device is matched on vendor id 1204 and product id 4100 only; any other attached
            // USB device is ignored.
            if (device.getVendorId() == 1204 && device.getProductId() == 4100)
                return true; // If HScope is attached
        }
        return false;
    }

    /**
     * Handles events...
     *
     * @param what the type of the event.
     */
    @Override
    public final void setSize(int what) {
        // Event codes: 23 closes the link and restarts polling only while the app is running and
        // focused, 303 runs task 24 on a fresh single thread, 304 stops polling, 305 tears
        // everything down.
        switch (what) {
            case 23:
                closeConnection();
                if (!App.isShutdown()) {
                    if (MainActivity.getInstance().hasWindowFocus())
                        startPolling();
                }
                // device is cleared after polling restarts, so openDevice returns 0 until polling
                // finds the device again.
                device = null;
                break;

            case 303:
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new TaskDispatcher(this, 24));
                break;

            case 304:
                stopPolling();
                break;

            case 305:
                stopPolling();
                UsbPermissionReceiver usbReceiver = this.usbReceiver;
                Context usbContext = MainActivity.getInstance();
                // Unregistering is guarded by the registered flag, because unregistering a
                // receiver that is not registered throws IllegalArgumentException.
                if (usbReceiver.registered) {
                    usbContext.unregisterReceiver(usbReceiver);
                    usbReceiver.registered = false;
                }
                usbReceiver.pendingCallback = null;
                closeConnection();
                break;
        }
    }

    /**
     * Request permission from the  user for the specified USB device.
     *
     * @param device the selected USB device.
     */
    public final void requestPermission(UsbDevice device) {
        if (usbReceiver != null) {
            UsbPermissionReceiver usbPermission = this.usbReceiver;
            // Avoid attempting permission request after app has been shut down
            if (App.isShutdown()) return;
            // request permission first
            PendingIntent intent = PendingIntent.getBroadcast(MainActivity.getInstance(), 0, new Intent("com.mideto.hscope.USB_PERMISSION").setPackage(MainActivity.getInstance().getPackageName()), PendingIntent.FLAG_MUTABLE);
            usbPermission.usbManager.requestPermission(device, intent);
        }
    }

    /**
     * Reads from the specified endpoint.
     *
     * @param buffer Buffer.
     * @param epIdx  Endpoint index.
     * @return Number of bytes read.
     */
    public final int readEndpoint(byte[] buffer, int epIdx) {
        UsbEndpoint ep = usbInterface.getEndpoint(epIdx);
        // Timeout is 1000 ms; the result is a byte count, or negative on failure, and is also kept
        // in lastResult.
        lastResult = connection.bulkTransfer(ep, buffer, buffer.length, 1000);
        return lastResult;
    }

    /**
     * Bulk transfer on the specified endpoint by index.
     *
     * @param buffer    Data buffer.
     * @param epIdx     Endpoint index.
     * @param maxTimout Maximum timeout.
     * @return Number of bytes transferred.
     */
    public final int writeEndpoint(byte[] buffer, int epIdx, int maxTimout) {
        UsbEndpoint ep = usbInterface.getEndpoint(epIdx);
        return connection.bulkTransfer(ep, buffer, buffer.length, maxTimout);
    }

    /**
     * Closes the current USB connection.
     */
    public final void closeConnection() {
        // The interface is released before the connection closes; after this, connection is null,
        // so openDevice will open again.
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }

        stopReceiverTask();
    }

    public final void stopReceiverTask() {
        if (permissionHelper != null && dataLoader != null) {
            BluetoothScanner scanner = this.permissionHelper;
            DataLoader loader = this.dataLoader;
            String key = loader.device.name;
            // Removing the task from the map before stopping it means a second call finds nothing
            // and does nothing.
            Device task = (Device) scanner.deviceSessions.remove(key);
            if (task != null) {
                try {
                    task.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the number of endpoints for the first USB usbInterface.
     *
     * @return Number of endpoints.
     */
    public final int getEndpointCount2() {
        return device.getInterface(0).getEndpointCount();
    }

    /**
     * Connects to the USB device.
     */
    public final synchronized int connect() {
        return openDevice(mode);
    }

    /**
     * Opens the USB device with the specified usbInterface id.
     *
     * @param id USB usbInterface id.
     * @return 2 if connected, 1 if permission is missing, 0 on error.
     */
    public final synchronized int openDevice(int id) {
        // Returns 0 when no device is attached, 1 when permission is missing (SecurityException),
        // 2 when connected or already connected.
        if (device == null)
            return 0;   // Not attached
        if (connection != null)
            return 2;      // Already connected
        usbInterface = device.getInterface(id);
        try {
            connection = usbReceiver.usbManager.openDevice(device);
        } catch (SecurityException e) {
            return 1;
        } catch (IllegalArgumentException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
        if (connection == null) {
            return 0;
        }
        // Claiming with force=true detaches any kernel driver holding the interface; if the claim
        // fails, the connection is closed so no half-open state remains.
        if (connection.claimInterface(usbInterface, true)) {
            return 2;
        }
        connection.close();
        connection = null;
        return 0;
    }

    /**
     * Performs a control transfer read on the device.
     *
     * @param buffer      Data buffer.
     * @param requestType Request type.
     * @param request     Request.
     * @param value       Value.
     * @param index       Index.
     * @return The amount of data sent/received.
     */
    public final int controlRead(byte[] buffer, int requestType, int request, int value, int index) {
        // OR-ing 0x80 sets the direction bit to device-to-host, so callers pass the request type
        // without it.
        return connection.controlTransfer(requestType | 0x80, request, value, index, buffer, buffer.length, 1000);
    }

    /**
     * Reads data from the device.
     *
     * @param buffer data buffer to read into.
     * @return the amount of data successfully read, or -1 if the read failed.
     */
    public final int readBulk(byte[] buffer) {
        int limit, end;

        // Total transfer size, so far
        limit = buffer.length;

        // Reads over 16384 bytes go in chunks through the 16000-byte staging buffer before Android
        // 9 (API 28) and in 8192-byte chunks after; smaller reads use a single transfer straight
        // into the caller's buffer.
        if (limit > 16384 && Build.VERSION.SDK_INT < 28) {    // Chunks of up to 16000 bytes before Android 9
            UsbEndpoint ep = usbInterface.getEndpoint(0);   // First endpoint
            bytesRead = 0;
            do {
                if (bytesRead >= limit) break;
                lastResult = connection.bulkTransfer(ep, this.buffer, this.buffer.length, 1000);
                if (lastResult == -1) return -1;
                // The last chunk is trimmed so the copy never runs past the caller's buffer, e.g.
                // limit 20000, 16000 already read, 8192 arrived: only 4000 are copied.
                if ((bytesRead + lastResult) >= limit) lastResult = limit - bytesRead;
                System.arraycopy(this.buffer, 0, buffer, bytesRead, lastResult);
                bytesRead += lastResult;
            } while (lastResult >= 2048);
            end = bytesRead;
        } else if (limit > 16384) {    // Chunks of up to 8192 bytes
            UsbEndpoint ep = usbInterface.getEndpoint(0);   // First endpoint
            bytesRead = 0;
            do {
                if (bytesRead >= limit) break;
                lastResult = connection.bulkTransfer(ep, this.buffer, 8192, 1000);
                if (lastResult == -1) return -1;
                if ((bytesRead + lastResult) >= limit) lastResult = limit - bytesRead;
                System.arraycopy(this.buffer, 0, buffer, bytesRead, lastResult);
                bytesRead += lastResult;
            } while (lastResult >= 2048);
            end = bytesRead;
        } else {
            end = connection.bulkTransfer(usbInterface.getEndpoint(0), buffer, limit, 1000);
        }
        return end;
    }

    /**
     * Reads data from the device in chunks, useful for reading large amount of data that would otherwise exceed a single transfer limit.
     *
     * @param buffer data buffer to read into.
     * @param limit  total transfer size.
     * @return the amount of data successfully read, or -1 if the read failed.
     */
    public final int readBulkChunked(byte[] buffer, int limit) {
        // The chunked path depends on buffer.length but loops until limit bytes arrive; it has no
        // short-chunk exit, so it keeps reading until limit is reached or a transfer fails.
        if (buffer.length > 16384 && Build.VERSION.SDK_INT < 28) {
            UsbEndpoint ep = usbInterface.getEndpoint(endpointIndex);
            bytesRead = 0;
            while (bytesRead < limit) {
                lastResult = connection.bulkTransfer(ep, this.buffer, 2048, 1000);
                if (lastResult == -1) return -1;
                if ((bytesRead + lastResult) >= limit) lastResult = limit - bytesRead;
                System.arraycopy(this.buffer, 0, buffer, bytesRead, lastResult);
                bytesRead += lastResult;
            }
            return bytesRead;
        } else {
            lastResult = connection.bulkTransfer(usbInterface.getEndpoint(endpointIndex), buffer, limit, 1000);
        }

        return lastResult;
    }

    /**
     * Writes control data to the device.
     *
     * @param requestType Request type.
     * @param request     Request.
     * @param value       Value.
     * @param index       Index.
     * @return Whether the write succeeded.
     */
    public final boolean controlWrite(int requestType, int request, int value, int index) {
        int result = connection.controlTransfer(requestType, request, value, index, null, 0, 1000);
        // A control write without a data stage succeeds only when the transfer reports 0 bytes.
        if (result == 0) {
            return true;
        } else return false;
    }


    /**
     * Writes data to the device along with control parameters.
     *
     * @param requestType Request type.
     * @param data        Data to send, or null.
     * @param request     Request.
     * @param value       Value.
     * @return Whether the write succeeded.
     */
    public final boolean controlWriteData(int requestType, byte[] data, int request, int value) {
        if (data == null) {
            return controlWrite(requestType, request, value, 0);
        } else {
            int result = connection.controlTransfer(requestType, request, value, 0, data, data.length, 1000);
            // Success means every byte of data was transferred; a partial transfer counts as
            // failure.
            if (result == data.length) {
                return true;
            } else return false;
        }
    }

    /**
     * Start polling timer for device discovery.
     */
    public final synchronized void startPolling() {
        // Stop any running polling first
        stopPolling();

        // stopPolling always clears running, so this check passes only if another thread set
        // running in between.
        if (running) return;
        running = true;

        if (permissionHelper != null) {
            permissionHelper.scanForDevices();
        }

        // Reset state
        address = null;
        pollCount = 0;

        // Start a new timer that runs every 500ms
        pollTimer = new Timer();
        // Polling starts 500 ms after the call and then repeats every 500 ms.
        pollTimer.schedule(new PollTask(this, 6), 500, 500);
    }

    /**
     * Stop polling timer and cleanup all network tasks.
     */
    public final void stopPolling() {
        // Stop polling timer
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        // Stop network handlers
        if (statusHelper != null) {
            RequestDispatcher nH = this.statusHelper;
            if (nH.connection != null) {
                nH.connection.shutdown();
            }
            FoscConfigHolder callback = nH.callback;
            if (callback != null) {
                UdpClient handler = callback.sender;
                handler.running = false;
                if (handler.socket != null) {
                    handler.socket.close();
                }
            }
        }

        // Stop Bluetooth discovery
        if (permissionHelper != null) {
            BluetoothScanner scanner = this.permissionHelper;
            // Discovery is cancelled only when isAllowed(false) returns true.
            if (BluetoothScanner.requestPermissions(false)) {
                BluetoothAdapter adapter = scanner.adapter;
                if (adapter != null && adapter.isDiscovering()) {
                    scanner.adapter.cancelDiscovery();
                }
            }
        }

        // running is cleared last, after the timer, network handlers and discovery have all been
        // stopped.
        running = false;
    }

}
