/*
 * A DNS question entry, built either from a name and type or read from a wire buffer; length gives
 * the size it takes when encoded.
 */
package com.mideto;

/** One entry of a DNS question section: name and type (class IN). */
public class ResponseRecord {
    public final String name;
    public final DnsType type;

    public ResponseRecord(DnsType type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Reads fields in wire order: name, type, then class, which is read only to move the buffer
     * past it.
     */
    public ResponseRecord(DnsWireBuffer buffer) {
        this.name = buffer.readName();
        this.type = DnsType.getType(buffer.readShort());
        buffer.readShort();
    }

    /** Encoded size: one length byte per label plus its bytes, the closing zero, type and class. */
    public final int length() {
        int size = 1 + 4;
        for (String label : name.split("\\.")) size += 1 + label.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        return size;
    }

    @Override
    public String toString() {
        return name + " " + type;
    }
}
