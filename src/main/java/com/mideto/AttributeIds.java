/*
 * Holds framework attribute ids that the custom views pass to obtainStyledAttributes, reusing
 * android.R.attr entries as keys for their own settings. Lookups go by index, so inserting or
 * reordering entries shifts what every view reads.
 */
package com.mideto;

/** Attribute sets the custom views read with obtainStyledAttributes; index order is what the views expect. */
public final class AttributeIds {
    /** 0: auto-size text, 1: font type (1 bender, 2 bender light, 3 orbitron), 2: text style (1 bold, 2 italic). */
    public static final int[] labelAttrs = {android.R.attr.autoSizeTextType, android.R.attr.typeface, android.R.attr.textStyle};
    /** 0: height part, 1: width part of the aspect ratio. */
    public static final int[] pairAttrs = {android.R.attr.rowCount, android.R.attr.columnCount};
    /** 0: vertical orientation. */
    public static final int[] singleAttrs = {android.R.attr.orientation};
    /** 0: icon drawable. */
    public static final int[] colorAttrs = {android.R.attr.src};

    private AttributeIds() {
    }
}
