package com.mideto;

/** A selected filter: its key and value, the label shown for it, and whether it is local or active. */
public class LabelSet {
    public boolean local;
    public boolean active;
    public String key;
    public String value;
    public String label;
}
