/*
 * Holds a discovery handler and a kind, both fixed at construction; it declares no methods of its
 * own.
 */
package com.mideto;

/** Hands the services an MdnsThread finds to a DeviceDiscoveryHandler. */
public final class DiscoveryCallback implements MdnsListener {
    public final DeviceDiscoveryHandler handler;
    public final int kind;

    public DiscoveryCallback(DeviceDiscoveryHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }
}
