/*
 * Record for one listed file: its position, name, timestamp and selection flag, plus a date string
 * formatted once at construction and an empty Rect for layout bounds.
 */
package com.mideto;

import android.graphics.Rect;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileEntry {
    public final int index;
    public final String displayName;
    public final long timestamp;
    public final boolean selected;
    public final String dateText;
    public final Rect bounds;

    public FileEntry(String fileName, int number, long fileTimestamp, boolean isSelected) {
        this.index = number;
        this.displayName = fileName;
        this.timestamp = fileTimestamp;
        this.selected = isSelected;
        // The millisecond timestamp is rendered as year-month-day in the default time zone.
        this.dateText = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(fileTimestamp));
        this.bounds = new Rect();
    }

}
