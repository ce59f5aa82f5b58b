/*
 * Config whose base gets the value 1. Its static block creates five NamedTag objects once, at
 * class initialization, and keeps no reference to them.
 */
package com.mideto;

public class TriggerSyncConfig extends ConfigBase {

    static {
        new NamedTag("M.Trg.Sync.Line");
        new NamedTag("M.Trg.Sync.Field");
        new NamedTag("M.Trg.Sync.OddField");
        new NamedTag("M.Trg.Sync.EvenField");
        new NamedTag("M.Trg.Sync.LineNum");
    }

    public TriggerSyncConfig() {
        super(1);
    }

}
