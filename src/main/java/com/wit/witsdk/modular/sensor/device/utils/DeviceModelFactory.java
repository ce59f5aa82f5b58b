/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.wit.witsdk.modular.sensor.device.utils;

public class DeviceModelFactory {
}
