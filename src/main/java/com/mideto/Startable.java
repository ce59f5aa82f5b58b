/*
 * Lifecycle contract with a start call and a matching stop call.
 */
package com.mideto;

public interface Startable {
    void start();

    void stop();
}
