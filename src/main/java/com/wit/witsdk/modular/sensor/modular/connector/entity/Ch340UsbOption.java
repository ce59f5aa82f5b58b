/*
 * Declares an empty class with no fields or methods.
 */
package com.wit.witsdk.modular.sensor.modular.connector.entity;

public class Ch340UsbOption {
}
