/*
 * Holds a start and end colour parsed from colour strings, plus a low value, a high value and a
 * line colour.
 */
package com.mideto;

import android.graphics.Color;

public final class ColorPair {
    public float highValue;
    public float lowValue;
    public int startColor;
    public int endColor;
    public int color; // source channel colour of a decoded line

    public ColorPair(String startColor, String endColor) {
        setColors(startColor, endColor);
    }

    public final void setColors(String startColor, String endColor) {
        // Color.parseColor throws IllegalArgumentException for an unknown string; if only the
        // second string fails, startColor is already replaced.
        this.startColor = Color.parseColor(startColor);
        this.endColor = Color.parseColor(endColor);
    }
}
