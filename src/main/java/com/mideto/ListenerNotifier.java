/*
 * Runnable that notifies each entry in a DataLogger's entries list, cast to ActionCallback2. The
 * kind given at construction selects the call: kinds 0, 1, 2 and 3 send setSize with 1202, 1201,
 * 1200 and 1205, and any other kind calls onCancel.
 */
package com.mideto;

import java.util.ArrayList;

public final class ListenerNotifier implements Runnable {
    public final int kind;
    public final DataLogger logger;

    public ListenerNotifier(DataLogger entry, int k) {
        this.kind = k;
        this.logger = entry;
    }

    @Override
    public final void run() {
        ArrayList entries = logger.entries;
        // The count is read once, so entries must not shrink while this runs.
        int size = entries.size();
        switch (kind) {
            case 0:
                for (int i = 0; i < size; i++) {
                    ((ActionCallback2) entries.get(i)).setSize(1202);
                }
                break;

            case 1:
                for (int i = 0; i < size; i++) {
                    ((ActionCallback2) entries.get(i)).setSize(1201);
                }
                break;

            case 2:
                for (int i = 0; i < size; i++) {
                    ((ActionCallback2) entries.get(i)).setSize(1200);
                }
                break;

            case 3:
                for (int i = 0; i < size; i++) {
                    ((ActionCallback2) entries.get(i)).setSize(1205);
                }
                break;

            default:
                for (int i = 0; i < size; i++) {
                    ((ActionCallback2) entries.get(i)).onCancel();
                }
        }
    }
}
