/*
 * Holds an id, its option labels and the selected label's index.
 */
package com.mideto;

public class OptionGroup {
    public final int id;
    public final String[] labels;
    public int selected;

    public OptionGroup(int id, String[] labels, int selected) {
        this.id = id;
        this.labels = labels;
        this.selected = selected;
    }
}
