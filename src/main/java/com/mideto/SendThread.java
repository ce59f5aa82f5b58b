/*
 * Fire-and-forget UDP send on its own thread.
 */
package com.mideto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Sends one UDP datagram to the client's address (buffer) and send port, e.g. the discovery broadcast. */
public final class SendThread extends Thread {
    public final UdpClient client;
    public final byte[] data;

    public SendThread(UdpClient client, byte[] data) {
        this.client = client;
        this.data = data;
    }

    @Override
    public void run() {
        // A fresh socket per send is closed by try-with-resources even when the send fails.
        try (DatagramSocket socket = new DatagramSocket()) {
            // Broadcast is enabled so the target can be a broadcast address.
            socket.setBroadcast(true);
            // getByAddress needs a 4- or 16-byte address in client.buffer; any other length, like
            // every other failure, is only printed.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByAddress(client.buffer), client.sendPort));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
