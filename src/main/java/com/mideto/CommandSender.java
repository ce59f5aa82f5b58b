/*
 * Sends one command over a Transport. MessageBuilder turns group, index and parameter into a
 * frame, and sendWithRetry delivers it. When a target is given, the reply buffer is then read as a
 * little-endian int starting at offset 1.
 */
package com.mideto;

public class CommandSender {
    public final Transport connection;

    public CommandSender(Transport connection) {
        this.connection = connection;
    }

    public final void write(int commandGroup, int commandIndex, int parameter, EmptyHolder target) {
        byte[] rawCommand = MessageBuilder.buildFrame(commandGroup, commandIndex, parameter);
        connection.sendWithRetry(rawCommand);
        if (target != null) {
            ByteUtils2.readIntLittleEndian(connection.replyBuffer, 1);
        }
    }
}
