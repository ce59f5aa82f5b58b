/*
 * Passes 9 and 4 to the BaseDevice constructor and adds nothing else.
 */
package com.mideto;

public class NinePointPreset extends BaseDevice {

    public NinePointPreset() {
        super(9, 4);
    }
}
