/*
 * Holds six public double coefficients (a0–a2, b0–b2) with no behavior.
 */
package com.mideto;

public class BiquadSection {
    public double a1, a2, b0, b1, b2, a0;
}
