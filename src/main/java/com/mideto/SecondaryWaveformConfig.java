/*
 * BaseDevice preset with constructor arguments 11 and 4; adds nothing else.
 */
package com.mideto;

public class SecondaryWaveformConfig extends BaseDevice {

    public SecondaryWaveformConfig() {
        super(11, 4);
    }

}
