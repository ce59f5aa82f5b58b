/*
 * Receives a paired device's MAC address and name.
 */
package com.mideto;

public interface PairCallback {
    void onPair(String mac, String deviceName);
}
