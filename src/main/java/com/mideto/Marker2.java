/*
 * Empty marker interface with no methods, so implementing it adds no behavior.
 */
package com.mideto;

public interface Marker2 {
}
