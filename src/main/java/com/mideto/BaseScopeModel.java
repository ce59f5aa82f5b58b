/*
 * Declares an empty abstract base type that has no fields or methods of its own.
 */
package com.mideto;

public abstract class BaseScopeModel {
}
