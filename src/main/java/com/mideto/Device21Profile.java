/*
 * Device profile passing 21 and 4 to the BaseDevice constructor.
 */
package com.mideto;

public class Device21Profile extends BaseDevice {
    public Device21Profile() {
        super(21, 4);
    }
}
