/*
 * Abstract chart item whose constructor accepts an EmptyMarker and ignores it.
 */
package com.mideto;

public abstract class AbstractChartItem implements Tag {

    public AbstractChartItem(EmptyMarker buttonFactory) {
    }
}
