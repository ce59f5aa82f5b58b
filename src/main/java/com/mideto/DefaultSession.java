/*
 * DeviceController2 with no added or overridden behaviour.
 */
package com.mideto;

public class DefaultSession extends DeviceController2 {}
