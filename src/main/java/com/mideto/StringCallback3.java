/*
 * Receives one text value, such as confirmed numeric keypad input.
 */
package com.mideto;

public interface StringCallback3 {
    void onText(String str);
}
