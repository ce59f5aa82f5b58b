/*
 * Implements an empty interface and exposes a raw, untyped public observer list that callers fill
 * directly.
 */
package com.wit.witsdk.modular.sensor.device.interfaces.impl;

import com.wit.witsdk.modular.sensor.device.interfaces.IListenKeyUpdateObserverable;

import java.util.ArrayList;

public class ListenKeyUpdateObserverServer implements IListenKeyUpdateObserverable {
    public final ArrayList observers = new ArrayList();
}
