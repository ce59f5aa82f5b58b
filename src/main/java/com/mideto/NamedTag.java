/*
 * The constructor takes a name but keeps nothing, so instances hold no state.
 */
package com.mideto;

public class NamedTag {

    public NamedTag(String name) {
    }

}
