// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.observer.interfaces;

/** A data source that keeps an ObserverServer of data observers. */
public interface Observerable {
}
