/*
 * Keeps the ScopeController6 passed in beside DeviceController2 state; selectedIndex is always -1.
 */
package com.mideto;

public class HorizontalAxis extends DeviceController2 {
    public final int selectedIndex = -1;
    public final ScopeController6 controller;

    public HorizontalAxis(ScopeController6 mainActivity) {
        super();
        controller = mainActivity;
    }
}
