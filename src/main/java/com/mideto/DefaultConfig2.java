/*
 * Declares a final DeviceController2 subclass that adds no members.
 */
package com.mideto;

public final class DefaultConfig2 extends DeviceController2 {
}
