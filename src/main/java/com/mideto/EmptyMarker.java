/*
 * Declares an interface with no methods, usable as a marker type.
 */
package com.mideto;

public interface EmptyMarker {
}
