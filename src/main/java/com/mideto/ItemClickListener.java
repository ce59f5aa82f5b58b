/*
 * Row click handler whose kind picks the behavior. Kind 0 checks the clicked row in the
 * Channel_Names_List that owns the adapter and stores the row as selectedIndex. Any other kind
 * moves the clicked probe one place down in ProbesManager's list and saves it, behind a feature
 * check.
 */
package com.mideto;

import android.view.View;
import android.widget.ArrayAdapter;

import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.ui.Channel_Names_List;
import com.mideto.hscope.ui.Probes_List;

public final class ItemClickListener implements View.OnClickListener {
    public final ArrayAdapter adapter;
    public final int position;

    public final int kind;

    public ItemClickListener(ArrayAdapter arrayAdapter, int index, int i) {
        kind = i;

        adapter = arrayAdapter;
        position = index;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ChannelListAdapter myObject = (ChannelListAdapter) adapter;
                final int bPosition = position;
                Channel_Names_List parentv = (Channel_Names_List) myObject.listView;

                parentv.setItemChecked(bPosition, true);
                parentv.selectedIndex = bPosition;
                break;
            }
            default: {
                ChannelListAdapter myObject = (ChannelListAdapter) adapter;
                final int bPosition = position;
                Probes_List parentv = (Probes_List) myObject.listView;
                // Clicks past the end of the Probes_List items are ignored.
                if (bPosition <= parentv.items.size() - 1) {
                    // true is passed as FeatureGate2's assumeTrueOnError argument.
                    if (FeatureGate2.checkFeature(1627350168L, true)) {
                        if (ProbesManager.instance == null) {
                            ProbesManager.instance = new ProbesManager();
                        }

                        // The last probe has nothing below it and stays put. Otherwise it swaps
                        // with the next one: clicking position 0 of [A, B, C] gives [B, A, C].
                        if (bPosition < ProbesManager.instance.probeList.size()-1) {
                            ProbesManager.instance.probeList.add(bPosition + 1,ProbesManager.instance.probeList.remove(bPosition));
                            ProbesManager.instance.saveProbes();
                        }
                    }
                }
                break;
            }
        }

    }
}
