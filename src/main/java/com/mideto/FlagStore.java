/*
 * One shared instance; flags is volatile, so a bit change made on one thread is seen by readers on
 * others.
 */
package com.mideto;

/** Shared front-end option bits; bit 0 goes to bit 2 of FPGA block 0 (CameraSettingsBuilder). */
public class FlagStore {
    public static final FlagStore instance = new FlagStore();
    public volatile int flags;
}
