/*
 * Base class whose final clone makes a shallow field copy through Object.clone, printing a trace
 * and returning null if copying fails.
 */
package com.mideto;

public class CloneableBase implements Cloneable {
    @Override
    public final Object clone() {
        CloneableBase clone = null;
        try {
            clone = (CloneableBase) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}
