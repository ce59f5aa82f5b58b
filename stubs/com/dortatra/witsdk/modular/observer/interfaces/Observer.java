// Stand-in for part of the WIT BLE sensor SDK (com.dortatra.witsdk), which cannot be had; written from its callers.
package com.dortatra.witsdk.modular.observer.interfaces;

/** Receives raw data pushed by an ObserverServer. */
public interface Observer {
    void update(byte[] data);
}
