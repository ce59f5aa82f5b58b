/*
 * Receives one result as a signal, a payload, a status and remaining text.
 */
package com.mideto;

public interface DataCallback {
    void onResult(int signal, String payload, int status, String remaining);
}
