/*
 * Single-method callback that receives one string.
 */
package com.mideto;

public interface StringCallback2 {
    void onInput(String str);
}
