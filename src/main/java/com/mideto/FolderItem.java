/*
 * Immutable row value: all three fields are final and set only by the constructor, so a changed
 * count needs a new item.
 */
package com.mideto;

/** A row of the folder list: folder name, number of files in it, and its type (1 = leaf folder, 0 = grouping). */
public class FolderItem {
    public final String name;
    public final int count;
    public final int type;

    public FolderItem(String name, int count, int type) {
        this.name = name;
        this.count = count;
        this.type = type;
    }
}
