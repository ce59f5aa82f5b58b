/*
 * Callback that receives a single int count when an operation completes.
 */
package com.mideto;

public interface CompletionListener {
    void onComplete(int count);
}
