/*
 * A plain mutable holder whose only state is the public name field.
 */
package com.mideto;

/** An entry ordered by its name. */
public class NamedEntry {
    public String name;
}
