/*
 * Dialog click handler that reads the colour selected in the settings holder, applies it as the
 * text colour of the wrapped ChannelColorPicker and then forwards the same colour to that picker's
 * listener.
 */
package com.mideto;

import android.content.DialogInterface;

import com.mideto.hscope.ui.ChannelColorPicker;

public final class ColorPickerClickListener implements DialogInterface.OnClickListener {
    public final CallbackAdapter2 colorPicker;   // adapted color picker
    public final SettingsHolder2 colorSource;

    public ColorPickerClickListener(SettingsHolder2 source, CallbackAdapter2 picker) {
        colorSource = source;
        colorPicker = picker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int color = colorSource.settings.getSelectedColor();
        int style = ChannelColorPicker.defaultValue;
        ((ChannelColorPicker) colorPicker.target).setTextColor(color);
        // The listener is optional, so without one only the text colour changes.
        if (((ChannelColorPicker) colorPicker.target).listener != null) {
            ((ChannelColorPicker) colorPicker.target).listener.onColorChanged(color);
        }
    }
}
