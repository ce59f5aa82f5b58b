package com.mideto;

public class CommandSender {
    public final SerialCommander connection;

    public CommandSender(SerialCommander connection) {
        this.connection = connection;
    }

    /**
     * Builds the frame for group, index and parameter, then sends it through sendWithRetry.
     */
    public final void sendCommand(int commandGroup, int commandIndex, int parameter, EmptyHolder target) {
        byte[] rawCommand = MessageBuilder.buildFrame(commandGroup, commandIndex, parameter);
        connection.sendWithRetry(rawCommand);
        if (target != null) {
            ByteUtils2.readIntLittleEndian(connection.buffer, 1);
        }
    }
}
