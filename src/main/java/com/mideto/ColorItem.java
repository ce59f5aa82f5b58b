/*
 * Color entry with a type, group, level and label. The constructors differ in how they fill color
 * and selectedColor.
 */
package com.mideto;

import android.graphics.Color;

public class ColorItem {

    public volatile int type;
    public volatile int group;
    public volatile int level;
    public volatile String label;
    public volatile int selectedColor;
    public volatile int color;

    public ColorItem(ColorItem other) {
        this.type = other.type;
        group = other.group;
        level = other.level;
        label = other.label;
        color = other.color;
        // The copy uses the source's color, not its selectedColor, as its own selected color.
        selectedColor = other.color;
    }

    public ColorItem(int type, int group, int level) {

        this.type = type;
        this.group = group;
        this.level = level;
        label = "";
        color = colorFor(type);
        // Only type 9 copies color into selectedColor. colorFor has no case for 9, so both fields
        // become Color.GRAY, and other types leave selectedColor at 0.
        if (type == 9)
            selectedColor = color;

    }

    public ColorItem() {

        this.type = 0;
        this.group = 0;
        this.level = 0;
        this.label = "";
        color = Color.WHITE;
        selectedColor = Color.GRAY;
    }

    /**
     * selectedColor is not set here or in the label-only constructor below, so it stays 0.
     */
    public ColorItem(int type, int group, int level, int color, String label) {

        this.type = type;
        this.group = group;
        this.level = level;
        this.label = label;
        this.color = color;

    }

    public ColorItem(int type, int group, int level, String label) {
        this.type = type;
        this.group = group;
        this.level = level;
        this.label = label;
        color = colorFor(type);
    }

    public static int colorFor(int type) {
        switch (type) {
            case 0:
                return Color.LTGRAY;
            case 1:
                return BitStreamDecoder.BLUE_COLOR;
            case 2:
                return BitStreamDecoder.PINK_COLOR;
            case 3:
                return Color.WHITE;
            case 4:
                return BitStreamDecoder.AMBER_COLOR;
            case 100:
                return BitStreamDecoder.RED_COLOR;
        }
        // Types outside 0 to 4 and 100, such as 5 or 9, fall back to Color.GRAY.
        return Color.GRAY;
    }
}
