/*
 * Rx consumer whose action depends on kind. Kind 0 takes a Device and gives the session's
 * UsbScopeDevice that device's DataLoader, creating and caching one on the device if it has none.
 * It then wires consumers of kinds 2 and 3 into the loader and calls onReady if a callback is set.
 * Every other kind, 2 and 3 included, treats the value as a Throwable. For a ConnectionException
 * it sets size 23 on the listener, if present, and stops the receiver task; other errors are
 * ignored.
 */
package com.mideto;

import io.reactivex.functions.Consumer;

public final class RxConsumer implements Consumer {
    public final int kind;
    public final ScopeConnection3 connection;

    public RxConsumer(ScopeConnection3 connection, int i) {
        this.kind = i;
        this.connection = connection;
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ScopeConnection3 sessionState = this.connection;
                Device device = (Device) obj;
                new Packet2(8);
                UsbScopeDevice device2 = sessionState.device;
                device.logIfClosed();
                DataLoader dataLoader = device.loader;
                if (dataLoader == null) {
                    dataLoader = new DataLoader(device);
                    device.loader = dataLoader;
                }
                device2.dataLoader = dataLoader;
                // The loader is read back from the session device after assignment, so the new
                // consumers attach to the same loader cached on the device before onReady runs.
                DataLoader loader = sessionState.device.dataLoader;
                RxConsumer dataConsumer = new RxConsumer(sessionState, 2);
                RxConsumer errorConsumer = new RxConsumer(sessionState, 3);
                loader.dataA = dataConsumer;
                loader.dataB = errorConsumer;
                ApiCallback2 apiCallback2 = sessionState.callback;
                if (apiCallback2 != null) {
                    apiCallback2.onReady();
                    return;
                }
                return;
            default:
                ScopeConnection3 sessionState3 = this.connection;
                Throwable th2 = (Throwable) obj;
                if (!(th2 instanceof ClassCastException) && (th2 instanceof ConnectionException)) {
                    SampleSink responseSink2 = sessionState3.listener;
                    if (responseSink2 != null) {
                        responseSink2.setSize(23);
                    }
                    sessionState3.device.stopReceiverTask();
                    return;
                }
                return;
        }
    }
}
