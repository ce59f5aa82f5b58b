/*
 * DeviceHeader subclass that only forwards its SampleSink to the parent constructor.
 */
package com.mideto;

public class OptionsPanel extends DeviceHeader {

    public OptionsPanel(SampleSink sink) {
        super(sink);
    }
}
