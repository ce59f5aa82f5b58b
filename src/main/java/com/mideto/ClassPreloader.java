package com.mideto;

public class ClassPreloader {

    /**
     * The argument is ignored. Constructing each object forces its class to load and initialise
     * now, rather than at first real use.
     */
    public ClassPreloader(int unused) {
        // Instances are created and discarded
        new ScopeTimingCommand();
        new ProbeSettings();
        new DefaultAccelDevice();
        new TriggerSyncConfig();
    }
}
