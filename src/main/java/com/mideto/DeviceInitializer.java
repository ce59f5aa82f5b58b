/*
 * Acts only while DeviceController's instance is running: it writes 0 to register 0x3001C,
 * dispatches event 9, then sets state 1 and state 2 in that order.
 */
package com.mideto;

public class DeviceInitializer extends DeviceController2 {

    public DeviceInitializer(SignalChannel channel) {
    	
    }

    public final void applyFeatureSettings() {
    	if (DeviceController.instance.running) {
            writeRegister(0x3001C, 0);
            EventBus.dispatch(new EventBase(9), true);
            setState(1);
            setState(2);
        }
    }
}
