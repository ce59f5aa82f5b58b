/*
 * Keeps the state of one socket connection: the socket and its input stream, a 4096-byte read
 * buffer, timeout and activity values, and flags shared between threads. Closing clears running
 * before the socket is closed. Sending puts bytes in pendingData on the writer thread's
 * connection, raises writePending, then waits for another thread to lower it.
 */
package com.mideto;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ConnectionHandler {
    public volatile DataSink callback;
    public volatile boolean running = false;
    public SocketConnectionThread writerThread;
    public volatile boolean writePending = false;
    public volatile int readTimeout;
    public volatile long lastActivity;
    public volatile Socket socket;
    public volatile InputStream input;
    public volatile byte[] readBuffer;
    public volatile byte[] pendingData;
    public TaskThread handler;

    public ConnectionHandler(DataSink dataSink) {
        readBuffer = new byte[4096];
        socket = null;
        callback = dataSink;
    }

    /**
     * Clears running only when a socket exists and leaves the input stream open. A failure is
     * printed, not thrown.
     */
    public static void closeQuietly(ConnectionHandler connectionHandler) {
        try {
            if (connectionHandler.socket != null) {
                connectionHandler.running = false;
                connectionHandler.socket.close();
            }
        } catch (Exception e) {
            connectionHandler.running = false;
            e.printStackTrace();
        }
    }

	public final void close() {
        this.running = false;
        // Each close has its own try, so a failing socket close still lets the input stream be
        // closed.
        if (this.socket != null && !this.socket.isClosed()) {
            try {
            	this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.input != null) {
            try {
                this.input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Hands the data to the writer thread and waits until it has been taken
    public final synchronized void sendData(byte[] data) {
        SocketConnectionThread socketConnectionThread = this.writerThread;
        if (socketConnectionThread != null) {
        	// The data is stored before the volatile flag is raised, so a thread that sees
        	// writePending true also sees the new pendingData.
        	socketConnectionThread.connection.pendingData = data;
        	socketConnectionThread.connection.writePending = true;
            // Spins without sleeping until another thread sets the flag back to false.
            while (socketConnectionThread.connection.writePending) { }
        }
        try {
            Thread.sleep(5L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
