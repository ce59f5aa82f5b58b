/*
 * A label with begin and end ints; toString shows only the label.
 */
package com.mideto;

public final class LabeledValue {
    public String label;
    public int begin;
    public int end;

    @Override
    public final String toString() {
        return label;
    }
}
