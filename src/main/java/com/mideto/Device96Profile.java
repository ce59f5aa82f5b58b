/*
 * Device profile that passes 96 and 4 to the BaseDevice constructor.
 */
package com.mideto;

public class Device96Profile extends BaseDevice {
    public Device96Profile() {
        super(96, 4);
    }
}
