/*
 * Declares an empty class with no fields or methods.
 */
package com.wit.witsdk.modular.sensor.device.entity;

public class CalcOption {
}
