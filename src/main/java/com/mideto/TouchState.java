/*
 * Names the five gesture phases a zoomable image view moves between.
 */
package com.mideto;

/** Gesture state of a zoomable image view. */
public enum TouchState {
    NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
}
