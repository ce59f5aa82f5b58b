/*
 * Runnable that forwards its stored key and value to the PairCallback's onPair when run. Both
 * branches of the kind switch make the same call, so kind does not change the result.
 */
package com.mideto;

public final class KeyValueRunnable implements Runnable {
    public final int kind;
    public final PairCallback callback;
    public final String key;
    public final String value;

    public KeyValueRunnable(PairCallback handler, String str, String str2, int i) {
        this.kind = i;
        this.callback = handler;
        this.key = str;
        this.value = str2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String key = this.key;
                String value = this.value;
                this.callback.onPair(key, value);
                return;
            default:
                String key2 = this.key;
                String value2 = this.value;
                this.callback.onPair(key2, value2);
                return;
        }
    }
}
