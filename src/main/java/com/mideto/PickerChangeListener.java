/*
 * Forwards every colour the wheel reports to the picker's own text colour, so the badge previews
 * the choice live while the dialog stays open.
 */
package com.mideto;

import com.mideto.hscope.ui.ChannelColorPicker;

/** Shows the colour being picked on the channel badge while the wheel dialog is open. */
public final class PickerChangeListener implements ChannelColorPicker.OnColorChangedListener {
    public final ChannelColorPicker picker;

    public PickerChangeListener(ChannelColorPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onColorChanged(int color) {
        picker.setTextColor(color);
    }
}
