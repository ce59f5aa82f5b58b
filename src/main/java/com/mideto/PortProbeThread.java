/*
 * Probes one host and port with a blocking TCP connect on its own thread. When the connect
 * succeeds, the channel is closed and the callback gets an empty name, the resolved address and
 * the port. Any exception skips the callback silently. In both cases the port is then removed from
 * owner.pendingIds.
 */
package com.mideto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public final class PortProbeThread extends Thread {
    public final String host;
    public final int port;
    public final DeviceDiscoveryHandler callback;
    public final RequestDispatcher owner;

    public PortProbeThread(RequestDispatcher owner, String host, int port, DeviceDiscoveryHandler callback) {
        this.owner = owner;
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String host = this.host;
        int port = this.port;

        try {
            InetSocketAddress address = new InetSocketAddress(host, port);
            SocketChannel chan = SocketChannel.open();

            chan.socket().setSoTimeout(500);
            chan.socket().setTcpNoDelay(true);
            chan.connect(address);

            do {
            } while (!chan.isConnected());

            chan.finishConnect();

            try {
                if (chan.isConnected()) {
                    chan.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            callback.onDeviceFound("", InetAddress.getByName(host), port);
        } catch (Exception ignored) {
        }

        // Boxing makes remove take the port as a value.
        owner.pendingIds.remove(Integer.valueOf(port));
    }
}
