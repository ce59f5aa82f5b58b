/*
 * Handles list item clicks for a settings binding. Types 79, 83 and 64 each pass the adapter view
 * and position to the binding's view model through onProbeSelected when a view model is set; any
 * other type does nothing.
 */
package com.mideto;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final Marker4 owner;
    public final int type;

    public ItemClickHandler(Marker4 owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The cast throws ClassCastException if owner is not a SettingsBindingImpl, even for a
        // type that would be ignored.
        SettingsBindingImpl binding = (SettingsBindingImpl) owner;

        switch (type) {
            case 79:
                SettingsClickHandler handler = binding.viewModel;
                if (handler != null) {
                    handler.onProbeSelected(parent, position);
                }
                break;
            case 83:
                SettingsClickHandler eventHandler = binding.viewModel;
                if (eventHandler != null) {
                    eventHandler.onProbeSelected(parent, position);
                }
                break;
            case 64:
                SettingsClickHandler probeHandler = binding.viewModel;
                if (probeHandler != null) {
                    probeHandler.onProbeSelected(parent, position);
                }
                break;
        }
    }
}
