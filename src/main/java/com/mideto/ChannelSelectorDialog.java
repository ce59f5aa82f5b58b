/*
 * Shows a full-screen grid dialog for picking a channel name. The first cell is the generic label
 * for the given index, followed by each enabled entry from the shared names manager. A tap goes
 * through a MultiCallback that carries both the caller's callback and the dialog.
 */
package com.mideto;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.Data.Models.ChannelNamesManager;
import com.mideto.hscope.ui.ChannelNamesGridView;

import java.util.ArrayList;

public class ChannelSelectorDialog extends ImmersiveDialog {

    public static final int INITIAL_INDEX = 0;

    public ChannelSelectorDialog(@NonNull Activity activity) {
        super(activity);

        setContentView(R.layout.dialog_grid_selector);

        // A transparent background and MATCH_PARENT size let the layout cover the whole screen
        // while the window behind is dimmed by half.
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setDimAmount(0.5f); // Dim the background
    }

    public static void showChannelSelector(MainActivity activity, int initialIndex, CallbackAdapter2 callback) {

        ChannelSelectorDialog dialog = new ChannelSelectorDialog(activity);

        // Prepare grid items
        ChannelNamesGridView channelNamesGridView = dialog.findViewById(R.id.gridView);

        ChannelNamesManager manager = ChannelNamesManager.getInstance();
        ArrayList<ProtocolEntry> channelNamesList = new ArrayList<>();
        // The generic entry is 1-based with an empty second field, so initialIndex 2 shows as
        // CH-3.
        channelNamesList.add(new ProtocolEntry("CH-" + (initialIndex + 1), ""));
        // Collect only enabled items
        for (ProtocolEntry item : manager.channels) {
            // Disabled entries never reach the grid.
            if (item.enabled) {
                channelNamesList.add(item);
            }
        }

        channelNamesGridView.setItems(channelNamesList);

        // Assign the selection callback to the gridView
        MultiCallback callbackHolder = new MultiCallback(callback, 3, dialog);
        channelNamesGridView.selectionTarget = callbackHolder;

        // Show the dialog if not already visible
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
