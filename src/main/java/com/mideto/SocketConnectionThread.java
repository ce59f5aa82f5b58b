/*
 * Opens the TCP connection for a ConnectionHandler and then serves as its writer. It connects to
 * the address formatted from lastActivity, using readTimeout as the port, stores the input stream
 * and starts a TaskThread of kind 3. It then loops, writing pendingData whenever writePending is
 * set, until something clears running. On the way out the socket is closed quietly.
 */
package com.mideto;

import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnectionThread extends Thread {
    public final ConnectionHandler connection;
    public volatile OutputStream output = null;

    public SocketConnectionThread(ConnectionHandler connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        try {
            // Socket(String, int) takes the second argument as the port number.
            connection.socket = new Socket(
                    ByteUtils3.formatIpAddress(this.connection.lastActivity), this.connection.readTimeout);
            connection.input = this.connection.socket.getInputStream();
            this.output = this.connection.socket.getOutputStream();
            // The input stream is stored before the TaskThread starts, so that thread finds it
            // set.
            this.connection.handler = new TaskThread(this.connection, 3);
            this.connection.handler.start();
            this.connection.running = true;
            do {
                if (this.connection.writePending) {
                    // writePending is cleared only after the write returns, so a new pendingData
                    // should wait until the flag drops.
                    this.output.write(this.connection.pendingData);
                    this.connection.writePending = false;
                }
            } while (this.connection.running);
            this.connection.socket.close();
            ConnectionHandler.closeQuietly(this.connection);
        } catch (Exception e) {
            this.connection.running = false;
            e.printStackTrace();
            ConnectionHandler.closeQuietly(this.connection);
        } catch (Throwable e) {
            ConnectionHandler.closeQuietly(connection);
            throw e;
        }
        // Reached only after a normal exit or a caught exception.
        this.output = null;
    }
}
