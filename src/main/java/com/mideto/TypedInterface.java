package com.mideto;

/** Marker type for data sources. */
public interface TypedInterface {
}
