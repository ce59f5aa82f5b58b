// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.observer.interfaces;

/** Receives raw data pushed by an ObserverServer. */
public interface Observer {
    void update(byte[] data);
}
