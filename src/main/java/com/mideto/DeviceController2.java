/*
 * Command front end over the MessageDispatcher singleton. Register writes and single-value writes
 * become posted messages with fixed codes, mode changes go straight to the dispatcher, reset stops
 * it before setting mode 1, and sendCommand wraps a code in an event for the EventBus.
 */
package com.mideto;

public class DeviceController2 {
    public final MessageDispatcher device;

    public DeviceController2() {
        device = MessageDispatcher.getInstance();
        EventBus.getInstance();
    }

    public DeviceController2(Object owner) {
        this();
    }

    public void sendCommand(int command) {
        EventBase event = new EventBase(command);
        EventBus.dispatch(event, false);
    }

    public final void writeSingle(int data) {
        device.postMessage(4098, data, 0);
    }

    public final void writeRegister(int address, int data) {
        device.postMessage(4097, address, data);
    }

    public final void setState(int state) {
        device.setChannelMode(state);
    }

    public final void reset() {
        device.stop();
        device.setChannelMode(1);
    }
}
