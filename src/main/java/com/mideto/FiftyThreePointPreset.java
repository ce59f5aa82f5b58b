/*
 * Passes 53 and 4 to the BaseDevice constructor and adds nothing else.
 */
package com.mideto;

public class FiftyThreePointPreset extends BaseDevice {

    public FiftyThreePointPreset() {
        super(53, 4);
    }
}
