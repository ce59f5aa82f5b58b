/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.mideto;

public class PlaceholderHolder {
}
