/*
 * A plain mutable holder that pairs two public strings, name and value.
 */
package com.mideto;

/** A name and the text value read for it. */
public class NamedValue {
    public String name;
    public String value;
}
