/*
 * Holds one SRV record decoded from raw data, with the service name and address given by the
 * caller.
 */
package com.mideto;

import java.net.InetAddress;
import java.util.Arrays;

public class SrvRecord {

    public final String serviceName;
    public final int priority;
    public final int weight;
    public final int port;
    public final String target;
    public final InetAddress address;

    public SrvRecord(final String SERVICE_NAME, final InetAddress ADDRESS, byte[] data) {
        this.serviceName = SERVICE_NAME;
        this.address = ADDRESS;
        // These are big-endian unsigned 16-bit fields, e.g. bytes 0x1F 0x90 give 8080.
        this.priority = (data[0] & 0xff) << 8 | (data[1] & 0xff);
        this.weight = (data[2] & 0xff) << 8 | (data[3] & 0xff);
        this.port = (data[4] & 0xff) << 8 | (data[5] & 0xff);
        // The target skips byte 6 and drops the last byte, so data needs at least 8 bytes.
        this.target = new String(Arrays.copyOfRange(data, 7, data.length-1));
    }

    @Override
    public final String toString() {
        return "SRV Service: " + serviceName + " Prio: " + priority + " Weight: " + weight + " IP: " + address.getHostAddress() + " Port: " + port + " Target: " + target;
    }
}
