/*
 * Keeps one lazily built, shared registry of eleven channel slots and an order list, reached
 * through static lookups by slot index. getInstance fills slots 0 to 3 with ScopeController4
 * objects and lists them in slot order. openChannel moves a valid, closed channel to the front of
 * that list, renumbers the timebase of every listed channel, then starts it.
 */
package com.mideto;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.math3.complex.Complex;

public final class ChannelManager {

	/**
	 * Volatile so threads that skip the lock in getInstance still see a fully built manager.
	 */
	public static volatile ChannelManager instance;

	/**
	 * Outside the Complex constructors this holds a ScopeConnection2[11], and channelOrder holds
	 * an ArrayList of the listed channels, front first.
	 */
	public Serializable channels;
	public Serializable channelOrder;

	// The two fields can also hold a pair of complex values.
	public ChannelManager(Complex value) {
		this.channels = value;
		channelOrder = new Complex(0.0, 0.0);
	}

	public static void openChannel(int i) {
		ChannelManager manager = getInstance();
		ScopeConnection2[] channelArray = (ScopeConnection2[]) manager.channels;
		if (!ChannelManager.isValidIndex(i) || channelArray[i].isOpen()) {
			return;
		}
		manager.moveToFront(i);
		channelArray[i].start();
		return;
	}

	public static ScopeController4 getAnalogChannel(int i) {
		return isAnalogIndex(i) ? (ScopeController4) getChannel(i) : null;
	}

	public static ChannelManager getInstance() {
		if (instance == null) {
			synchronized (ChannelManager.class) {
				if (instance == null) {
					ChannelManager manager = new ChannelManager();
					ScopeConnection2[] arr = new ScopeConnection2[11];
					manager.channels = arr;
					manager.channelOrder = new ArrayList<ScopeConnection2>();
					for (int i = 0; i < 4; i++) {
						arr[i] = new ScopeController4(i);
					}
					for (int i = 0; i < 4; i++) {
						arr[i].setTimebase(4 - i);
						((ArrayList<ScopeConnection2>) manager.channelOrder).add(arr[i]);
					}
					instance = manager;
				}
			}
		}
		return instance;
	}

	public static ScopeController getMathChannel() {
		return (ScopeController) getChannel(4);
	}

	public static DeviceSession getDigitalChannel(int i) {
		// Only slots 9 and 10 count as digital.
		return (i < 9 || i > 10) ? null : (DeviceSession) getChannel(i);
	}

	public static ScopeConnection2 getChannel(int i) {
		ChannelManager manager = getInstance();
		return (ChannelManager.isValidIndex(i)) ? ((ScopeConnection2[]) manager.channels)[i] : null;
	}

	public static boolean isChannelOpen(int i) {
		ChannelManager manager = getInstance();
		return (ChannelManager.isValidIndex(i)) ? ((ScopeConnection2[]) manager.channels)[i].isOpen() : false;
	}

	public static boolean isAnalogIndex(int i) {
		return i >= 0 && i <= 3;
	}

	public static boolean isValidIndex(int i) {
		return i >= 0 && i < 11;
	}

	public void moveToFront(int i) {
		ArrayList<ScopeConnection2> list = (ArrayList<ScopeConnection2>) channelOrder;
		ScopeConnection2[] channelArray = (ScopeConnection2[]) channels;
		list.remove(channelArray[i]);
		list.add(0, channelArray[i]);
		final ArrayList<ScopeConnection2> ordered = (ArrayList<ScopeConnection2>) channelOrder;
		for (int j = 0; j < ordered.size(); j++) {
			// The front channel gets 11, the next 10, and so on; after moveToFront(2) on the
			// initial list, slots 2, 0, 1 and 3 get 11, 10, 9 and 8.
			ordered.get(j).setTimebase(11 - j);
		}
	}

	public ChannelManager(Complex first, Complex second) {
		this.channels = first;
		this.channelOrder = second;
	}

	public ChannelManager() {
	}

}
