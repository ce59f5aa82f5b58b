/*
 * An RxJava Consumer that handles, according to kind, a stream error or an incoming packet for a
 * DataLoader. Errors go to the connection of the loader's dataB and packets to the connection of
 * dataA; a null consumer means nothing is done.
 */
package com.mideto;

import io.reactivex.functions.Consumer;

public final class ResultConsumer implements Consumer {

    // 0 = error, anything else = received packet
    public final int kind;
    public final DataLoader owner;

    public ResultConsumer(DataLoader owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                DataLoader l = owner;
                Throwable throwable = (Throwable) value;
                RxConsumer consumer = l.dataB;
                if (consumer != null) {
                    ScopeConnection3 connection = consumer.connection;
                    // A ClassCastException is ignored. A WrappedException sets listener size code
                    // 23 when a listener exists and closes the device connection. Any other error
                    // has no effect.
                    if (throwable instanceof ClassCastException) {
                        return;
                    }
                    if (throwable instanceof WrappedException) {
                        if (connection.listener != null) connection.listener.setSize(23);
                        connection.device.closeConnection();
                    }
                }
                break;
            default:
                DataLoader l2 = owner;
                Packet2 packet = (Packet2) value;
                RxConsumer consumer2 = l2.dataA;
                if (consumer2 != null) {
                    // The loader's packet type is read before the branch but is used only when
                    // writing bytes.
                    int ct = l2.packetType;
                    ScopeConnection3 connection2 = consumer2.connection;
                    // Sample buffers carry short values and are written as shorts; other packets
                    // are written as bytes with the loader's packet type.
                    if (packet instanceof SampleBuffer) {
                        connection2.listener.writeShorts(((SampleBuffer) packet).samples, packet.length);
                    } else {
                        connection2.listener.writeBytes(packet.data, ct, packet.length);
                    }
                }
                break;
        }
    }
}
