/*
 * Names the four per-channel front-end values that can be written.
 */
package com.mideto;

/** Analog front-end setting that RegisterWriter.applyControl writes for one channel. */
public enum ControlSetting {
    ONOFF, VB, POS0, COUPLING
}
