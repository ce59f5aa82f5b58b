/*
 * BaseDevice preset with constructor arguments 76 and 4; adds nothing else.
 */
package com.mideto;

public class PrimaryWaveformConfig extends BaseDevice {

    public PrimaryWaveformConfig() {
        super(76, 4);
    }
}
