/*
 * Empty interface that declares no methods, so implementing it only adds a type.
 */
package com.mideto;

public interface Marker4 {
}
