/*
 * Pairs a Tagged connection with its own newly created ReceiveBuffer.
 */
package com.mideto;

public class SessionHolder {
    public final Tagged connection;
    public final ReceiveBuffer state = new ReceiveBuffer();

    public SessionHolder(Tagged connection) {
        this.connection = connection;
    }
}
