/*
 * Empty interface with no members; implementing it adds no behaviour.
 */
package com.mideto;

public interface MarkerInterface {}
