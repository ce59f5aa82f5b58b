/*
 * Runs on its own thread, started by the constructor, and sends one zero-length datagram to
 * host:port. When no socket is given, it borrows the socket of a UdpReceiverThread once that
 * thread has opened it.
 */
package com.mideto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Sends an empty datagram from the stream socket to the device, so it learns where to send samples. */
public final class UdpHandshake extends Thread {
    public final String host;
    public final int port;
    /**
     * Volatile because run fills it in from receiver.socket after construction.
     */
    public volatile DatagramSocket socket;
    public final UdpReceiverThread receiver;

    public UdpHandshake(String host, DatagramSocket socket, int port) {
        this(host, socket, port, null);
    }

    public UdpHandshake(String host, DatagramSocket socket, int port, UdpReceiverThread receiver) {
        this.host = host;
        this.socket = socket;
        this.port = port;
        this.receiver = receiver;
        // The thread starts as soon as the object is built, so every field must already be set at
        // this point.
        start();
    }

    @Override
    public void run() {
        try {
            // The receiver opens its socket on its own thread; wait up to 1 s for it.
            for (int i = 0; socket == null && receiver != null && i < 100; i++) {
                Thread.sleep(10L);
                socket = receiver.socket;
            }
            if (socket != null) socket.send(new DatagramPacket(new byte[0], 0, InetAddress.getByName(host), port));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
