/*
 * Implements an empty interface and exposes a raw, untyped public observer list that callers fill
 * directly.
 */
package com.wit.witsdk.modular.sensor.device.interfaces.impl;

import com.wit.witsdk.modular.sensor.device.interfaces.IKeyUpdateObserverable;

import java.util.ArrayList;

public class KeyUpdateObserverServer implements IKeyUpdateObserverable {
    public final ArrayList observers = new ArrayList();
}
