/*
 * Callback that receives either a size value or a cancellation.
 */
package com.mideto;

public interface ActionCallback2 {
    void setSize(int size);
    void onCancel();
}
