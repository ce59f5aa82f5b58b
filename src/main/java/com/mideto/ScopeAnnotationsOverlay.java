/*
 * Single callback the slot table uses to ask its owning view to redraw.
 */
package com.mideto;

/** The view that draws a driver's logic channels; SlotTable.owner points at it and is told to redraw when the enabled lines change. */
public interface ScopeAnnotationsOverlay {
    void refresh();
}
