/*
 * Starts a PortProbeThread for each port not already listed in pendingIds and records the port
 * before starting it. Only the port is checked, so a second host on a listed port is not probed;
 * nothing here removes entries.
 */
package com.mideto;

import java.util.ArrayList;

public class RequestDispatcher {
    public final ArrayList pendingIds = new ArrayList<>();
    public FoscConfigHolder callback;
    public volatile MdnsThread connection;

    public RequestDispatcher() {
        callback = null;
    }

    public final void enqueue(String host, int port, DeviceDiscoveryHandler callback) {
        Integer id = Integer.valueOf(port);
        if (!this.pendingIds.contains(id)) {
            this.pendingIds.add(Integer.valueOf(port));
            new PortProbeThread(this, host, port, callback).start();
        }
    }
}
