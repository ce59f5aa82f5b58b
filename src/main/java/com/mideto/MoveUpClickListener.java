/*
 * Moves the probe at position one place up in the saved probe list, but only when position is
 * above 0 and the feature check passes.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.HWInterface.Framework.ProbesManager;

public final class MoveUpClickListener implements View.OnClickListener {
    public final int position;

    public MoveUpClickListener(int position) {
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int i = this.position;
        if (i > 0 && FeatureFlags.checkFeature(1627350168L, true)) {
            if (ProbesManager.instance == null) {
                ProbesManager.instance = new ProbesManager();
            }
            if (i > 0) {
                // Removing and then inserting swaps the two neighbours: [A, B, C] at position 2
                // becomes [A, C, B].
                ProbesManager.instance.probeList.add(i - 1, (ChannelConfig4) ProbesManager.instance.probeList.remove(i));
                ProbesManager.instance.saveProbes();
            }
        }
    }
}
