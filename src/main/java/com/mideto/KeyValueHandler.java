/*
 * Single-method callback taking two strings, usable as a lambda.
 */
package com.mideto;

/** Receives a key and its value. */
public interface KeyValueHandler {
    void handle(String key, String value);
}
