/*
 * Holds the shared, mostly volatile state of a UDP link: socket, packet, buffer, worker threads
 * and ports, which both default to 8991. The constructor only records the owning DataSink.
 */
package com.mideto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpClient {

    public volatile DataSink owner;
    public volatile boolean running = false;
    public volatile DatagramSocket socket = null;
    public DatagramPacket packet;
    public volatile byte[] buffer;
    public volatile int state;
    public volatile ScopeWorkerThread handler;
    public volatile TaskThread callback;
    public volatile int port = 8991, sendPort = 8991;
    public volatile Thread receiveThread, sendThread;

    public UdpClient(DataSink caller) {
        owner = caller;
    }

}
