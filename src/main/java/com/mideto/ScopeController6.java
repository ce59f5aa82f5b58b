/*
 * Owns one HorizontalAxis that is built with a reference back to the instance. Starting sends
 * command 4, resets the axis, writes a register and sets state 1, in that order; stopping writes a
 * register and then sends command 58, and closeStream does exactly the same.
 */
package com.mideto;

/**
 * Singleton that sends the commands starting and stopping data acquisition.
 */
public class ScopeController6 {
    public static volatile ScopeController6 instance; // Az egyetlen példány
    public final HorizontalAxis commands;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance,
     * and the local copy saves a second volatile read once the instance exists.
     */
    public static ScopeController6 getInstance() {
        ScopeController6 result = instance;
        if (result == null) {
            synchronized (ScopeController6.class) {
                result = instance;
                if (result == null) {
                    instance = result = new ScopeController6();
                }
            }
        }
        return result;
    }

    public final void startAcquisition() {
        DeviceController2 commands = this.commands;
        commands.sendCommand(4);
        commands.reset();
        commands.writeRegister(196672, 0);
        commands.setState(1);
    }

    public final void stopAcquisition() {
        DeviceController2 commands = this.commands;
        commands.writeRegister(65536, 0);
        commands.sendCommand(58);
    }

    public final void closeStream() {
        stopAcquisition();
    }

    public ScopeController6() {
        this.commands = new HorizontalAxis(this);
    }
}
