/*
 * Empty marker interface with no methods; implementing it only tags a type.
 */
package com.mideto;

public interface Marker3 {}
