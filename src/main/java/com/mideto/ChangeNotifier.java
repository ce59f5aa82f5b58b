/*
 * Observable that marks itself changed before each notification, so every call reaches observers;
 * the one-argument form needs a non-null EventBase because it casts and reads it.
 */
package com.mideto;

import java.util.Observable;

public class ChangeNotifier extends Observable {
    @Override
    public final void notifyObservers(Object obj) {
        setChanged();
        int i = ((EventBase) obj).eventId;
        super.notifyObservers(obj);
    }

    @Override
    public final void notifyObservers() {
        setChanged();
        super.notifyObservers(null);
    }
}
