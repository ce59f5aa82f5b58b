/*
 * Holds two static protocol entries; its constructor accepts a DeviceInfo but stores nothing.
 */
package com.mideto;

public class ProtocolConstants {
    public static final CommandSpec constantA = new CommandSpec(16384, 4);
    public static final IndexedEntry constantB = new IndexedEntry(547, 1, 0);

    public ProtocolConstants(DeviceInfo info) {
    }
}
