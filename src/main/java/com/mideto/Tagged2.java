/*
 * An empty marker interface that declares no methods or constants.
 */
package com.mideto;

public interface Tagged2 {}
