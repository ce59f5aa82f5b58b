/*
 * Holds nothing; its constructor ignores the int it receives.
 */
package com.mideto;

public class ValueBox {

    public ValueBox(int value) {
    }
}
