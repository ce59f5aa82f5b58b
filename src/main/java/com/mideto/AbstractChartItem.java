package com.mideto;

public abstract class AbstractChartItem implements ChartItemBase {

    /**
     * The factory argument is accepted but not used.
     */
    public AbstractChartItem(ButtonFactory buttonFactory) {
    }
}
