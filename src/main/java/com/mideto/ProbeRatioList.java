/*
 * Channel option list whose items are an Auto entry followed by four fixed ratio labels.
 */
package com.mideto;

public class ProbeRatioList extends SignalChannel {

    public ProbeRatioList(int sourceId) {
        super(sourceId);
        items.add("Auto");
        items.add("50/10M");
        items.add("5/1M");
        items.add("500/100K");
        items.add("50/10K");
    }
}
