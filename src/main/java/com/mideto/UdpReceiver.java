/*
 * Receives datagrams into one reusable array on the receiver's thread, then copies each one into a
 * free RingBuffer slot and marks that slot ready with the received length.
 */
package com.mideto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/** Receives sample datagrams of up to packetSize bytes on a UDP port; each one fills a ring-buffer slot. */
public class UdpReceiver extends UdpReceiverThread {
    public final int packetSize;

    public UdpReceiver(int port, int packetSize) {
        super(port);
        this.port = port;
        this.packetSize = packetSize;
        // Eight slots, each at least 2048 bytes, so a packet of up to packetSize bytes always fits
        // in a slot.
        this.buffer = new RingBuffer(8, Math.max(packetSize, 2048));
    }

    @Override
    public void run() {
        byte[] buf = new byte[packetSize];
        DatagramPacket incoming = new DatagramPacket(buf, packetSize);
        try {
            socket = new DatagramSocket(port);
            // Asks for a 64 KiB kernel receive buffer so bursts arrive intact between loop passes.
            socket.setReceiveBufferSize(65536);
            while (running) {
                socket.receive(incoming);
                byte[] slot = buffer.acquireFree();
                // When all eight slots are full, the packet is dropped rather than blocking.
                if (slot == null) continue;
                System.arraycopy(buf, 0, slot, 0, incoming.getLength());
                buffer.markReadyWithLength(incoming.getLength());
            }
        } catch (Throwable ignored) {
        }
        if (socket != null) socket.close();
    }
}
