/*
 * Callback receiving a chart view and an integer event type code.
 */
package com.mideto;

public interface ScopeUpdateCallback {
    void onEvent(ChartView chartView, int eventType);
}
