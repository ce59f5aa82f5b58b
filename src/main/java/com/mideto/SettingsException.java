/*
 * AbstractChartItem subclass that only forwards its EmptyMarker to the parent constructor.
 */
package com.mideto;

public class SettingsException extends AbstractChartItem {
    public SettingsException(EmptyMarker emptyMarker) { super(emptyMarker); }
}
