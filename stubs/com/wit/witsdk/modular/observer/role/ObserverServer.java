// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.observer.role;

import com.wit.witsdk.modular.observer.interfaces.Observer;

import java.util.ArrayList;

/** A list of data observers; notifyObservers hands each of them the data. */
public class ObserverServer {
    public final ArrayList observers = new ArrayList();

    public void removeObserver(Object observer) {
        observers.remove(observer);
    }

    public void notifyObservers(byte[] data) {
        for (Object o : new ArrayList(observers)) {
            if (o instanceof Observer) ((Observer) o).update(data);
        }
    }
}
