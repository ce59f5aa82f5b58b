/*
 * Callback interface whose single method receives an integer size.
 */
package com.mideto;

public interface ValueListener {
    void setSize(int size);
}
