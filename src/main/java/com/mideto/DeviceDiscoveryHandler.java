/*
 * Handles a discovered network device for a polling task. It stops polling, stores a serial, the
 * address and the port on the UsbScopeDevice target, and then runs a BackgroundTask3 on a new
 * executor. Kind 0 and kind 1 use fixed serials with tasks 5 and 7. Any other kind takes the
 * serial from the start of the discovered name and uses task 6.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

import java.net.InetAddress;
import java.util.concurrent.Executors;

public final class DeviceDiscoveryHandler {

    public final PollTask task;
    public final int kind;

    public DeviceDiscoveryHandler(PollTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    public void onDeviceFound(String name, InetAddress addr, int port) {
        if (this.kind == 0) {

            PollTask task = this.task;
            ((UsbScopeDevice) task.target).stopPolling();
            // Polling has already stopped, but when there is no main activity the device fields
            // are left unchanged and no task starts.
            if(MainActivity.getInstance() == null) return;
            ((UsbScopeDevice) task.target).serial = "IDSO";
            ((UsbScopeDevice) task.target).address = addr;
            ((UsbScopeDevice) task.target).pollCount = port;
            Executors.newSingleThreadExecutor().execute(new BackgroundTask3(5));
        } else if (this.kind == 1) {

            PollTask task = this.task;
            ((UsbScopeDevice) task.target).stopPolling();
            if(MainActivity.getInstance() == null) return;
            ((UsbScopeDevice) task.target).serial = "HS402";
            ((UsbScopeDevice) task.target).address = addr;
            ((UsbScopeDevice) task.target).pollCount = port;
            Executors.newSingleThreadExecutor().execute(new BackgroundTask3(7));
        } else {

            PollTask task = this.task;
            ((UsbScopeDevice) task.target).stopPolling();
            if(MainActivity.getInstance() == null) return;
            ((UsbScopeDevice) task.target).serial = name.substring(0, name.indexOf("."));
            ((UsbScopeDevice) task.target).address = addr;
            ((UsbScopeDevice) task.target).pollCount = port;
            Executors.newSingleThreadExecutor().execute(new BackgroundTask3(6));
        }
    }
}
