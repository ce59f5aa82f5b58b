/*
 * BaseDevice fixed to the constructor arguments 242 and 16, with no behavior of its own.
 */
package com.mideto;

public class DefaultPage extends BaseDevice {
    public DefaultPage() {
        super(242, 16);
    }
}
