/*
 * Holds one ChannelColorPicker reference in a final field.
 */
package com.mideto;

import com.mideto.hscope.ui.ChannelColorPicker;

public final class ColorPickerHolder {
    public final ChannelColorPicker picker;
    public ColorPickerHolder(ChannelColorPicker picker) {
        this.picker = picker;
    }
}
