/*
 * Declares an abstract class that has no members of its own.
 */
package com.mideto;

public abstract class AbstractBase {}
