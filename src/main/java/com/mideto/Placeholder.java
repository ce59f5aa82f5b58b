/*
 * Class without state; its constructor ignores the features argument.
 */
package com.mideto;

public class Placeholder {

    public Placeholder(int features) {
    }

}
