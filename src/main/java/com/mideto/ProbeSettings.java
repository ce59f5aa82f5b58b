/*
 * Volatile holder for a probe word's decoded invert flag and level.
 */
package com.mideto;

/** Probe word of a ScopeBoard descriptor: bit 15 = invert, low 15 bits = level (0..255). */
public class ProbeSettings {
    public volatile boolean inverted;
    public volatile short level;
}
