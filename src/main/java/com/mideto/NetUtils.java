/*
 * Lists the network interfaces that are up and tags each with at most one category flag. It also
 * formats little-endian IPv4 addresses as dotted text. Lookup failures are wrapped in
 * LookupException.
 */
package com.mideto;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/** Network interface listing and IPv4 address formatting. */
public final class NetUtils {
    /**
     * These are bit values, but listInterfaces sets at most one per interface, and it may set
     * none.
     */
    public static final int FLAG_LOOPBACK = 1, FLAG_WIFI = 2, FLAG_MULTICAST = 4;

    private NetUtils() {
    }

    public static final class InterfaceEntry {
        public final NetworkInterface networkInterface;
        public final int flags;

        public InterfaceEntry(NetworkInterface networkInterface, int flags) {
            this.networkInterface = networkInterface;
            this.flags = flags;
        }
    }

    public static final class LookupException extends Exception {
        public LookupException(Throwable cause) {
            super(cause);
        }
    }

    /** Interfaces that are up; flags mark loopback, Wi-Fi (wlan*) and multicast-capable ones. */
    public static ArrayList<InterfaceEntry> listInterfaces() throws LookupException {
        ArrayList<InterfaceEntry> list = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) continue;
                int flags = 0;
                // The else-if chain ranks loopback over wlan names over multicast, so a loopback
                // or wlan interface never gets FLAG_MULTICAST.
                if (ni.isLoopback()) flags |= FLAG_LOOPBACK;
                else if (ni.getName().startsWith("wlan")) flags |= FLAG_WIFI;
                else if (ni.supportsMulticast()) flags |= FLAG_MULTICAST;
                list.add(new InterfaceEntry(ni, flags));
            }
        } catch (SocketException | NullPointerException e) {
            throw new LookupException(e);
        }
        return list;
    }

    /** Dotted form of an address held little-endian in an int, as DhcpInfo gives it. */
    public static String formatAddress(long address) {
        return String.format(Locale.US, "%d.%d.%d.%d", address & 255, (address >> 8) & 255, (address >> 16) & 255, (address >> 24) & 255);
    }
}
