/*
 * Subclass of DeviceController2 whose constructor ignores its DeviceSession argument.
 */
package com.mideto;

public class BaseScopeAdapter extends DeviceController2 {
    public BaseScopeAdapter(DeviceSession scope) {}
}
