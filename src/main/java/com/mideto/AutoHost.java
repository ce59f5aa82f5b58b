/*
 * Declares an empty final class with no declared fields or methods.
 */
package com.mideto;

public final class AutoHost {
}
