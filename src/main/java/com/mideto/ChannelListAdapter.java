/*
 * Serves two lists from one ArrayAdapter, switching on a mode fixed by the constructor that was
 * used. In mode 0, rows come from the static Channel_Names_List.channelNames and show name and
 * unit, a selection highlight and a visibility button. In mode 1, rows come from the Probes_List
 * items and show a label with move-up and move-down arrows. Rows are recycled, so each getView
 * call resets background, icons, arrow visibility and click listeners, and nothing carries over
 * from the row's previous position.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mideto.hscope.R;
import com.mideto.hscope.ui.Channel_Names_List;
import com.mideto.hscope.ui.Probes_List;

import java.util.ArrayList;

/**
 * Adapter for the channel names list (mode 0) and the probes list (mode 1).
 */
public final class ChannelListAdapter extends ArrayAdapter {
    /**
     * Taken from the context's layout inflater service; it creates a row only when no recycled row
     * is passed in.
     */
    public final LayoutInflater inflater;
    /**
     * Stored as a ListView but cast back to Channel_Names_List or Probes_List according to mode,
     * so it must be the list given to the matching constructor.
     */
    public final ListView listView;
    public final int mode;  // 0 = Channel_Names_List, 1 = Probes_List

    /**
     * Creates an adapter over the channel names of Channel_Names_List.
     *
     * @param imageAct - the channel list this adapter fills
     * @param context -Application context
     */
    public ChannelListAdapter(Channel_Names_List imageAct, Context context) {
        super(context, R.layout.channels_listview_item, Channel_Names_List.channelNames);
        mode = 0;
        listView = imageAct;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ChannelListAdapter(Probes_List list, Context context, ArrayList alist) {
        super(context, R.layout.probes_listview_item, alist);
        mode = 1;
        listView = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(final int position, View row, ViewGroup parent) {
        switch (mode) {
            case 0:
                return getListView(position, row, parent);
            default:
                return getProbeView(position, row, parent);
        }
    }

    private View getListView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(R.layout.channels_listview_item, parent, false);
        }
        // Each bind attaches a new listener, so the click carries this row's current position
        // rather than the position the recycled view last showed.
        row.setOnClickListener(new ItemClickListener(this, position, 0));

        final ProtocolEntry channel = (ProtocolEntry) Channel_Names_List.channelNames.get(position);

        // Both branches set a background, because a recycled row may still carry the highlight.
        if (((Channel_Names_List) listView).selectedIndex == position)
            row.setBackgroundResource(R.color.blue_selection);
        else
            row.setBackgroundColor(Color.TRANSPARENT);

        ((TextView) row.findViewById(R.id.text)).setText(channel.name + " (" + channel.unit + ")");
        // The icon follows channel.enabled, and the button's listener receives the channel object
        // itself.
        if (channel.enabled)
            row.findViewById(R.id.visibilityBtn).setBackgroundResource(R.drawable.ic_baseline_visibility_24);
        else
            row.findViewById(R.id.visibilityBtn).setBackgroundResource(R.drawable.ic_baseline_visibility_off_24);
        row.findViewById(R.id.visibilityBtn).setOnClickListener(new ActionClickListener2(this, 0, channel));
        return row;
    }

    private View getProbeView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(R.layout.probes_listview_item, parent, false);
        }

        final ChannelConfig4 probe = (ChannelConfig4) ((Probes_List) listView).items.get(position);

        ((TextView) row.findViewById(R.id.text)).setText(probe.label);
        // Arrows are first made visible, then hidden for the top rows. Row 0 hides both and row 1
        // hides only the up arrow, so position 1 keeps just the down arrow and later rows show
        // both.
        row.findViewById(R.id.upArrow).setVisibility(View.VISIBLE);
        row.findViewById(R.id.downArrow).setVisibility(View.VISIBLE);
        if (position == 0) {
            row.findViewById(R.id.upArrow).setVisibility(View.INVISIBLE);
            row.findViewById(R.id.downArrow).setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            row.findViewById(R.id.upArrow).setVisibility(View.INVISIBLE);
        }
        // Up clicks go to MoveUpClickListener with the position; down clicks go to
        // ItemClickListener with kind 1.
        row.findViewById(R.id.upArrow).setOnClickListener(new MoveUpClickListener(position));
        row.findViewById(R.id.downArrow).setOnClickListener(new ItemClickListener(this, position, 1));

        return row;
    }

    /**
     *
     * @return boolean - true for the channel list
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Channel rows are always reported enabled; probe rows use ArrayAdapter's own answer.
        switch (mode) {
            case 0:
                return true;
            default:
                return super.areAllItemsEnabled();
        }
    }

    /**
     *
     * @param p - position of the item.
     * @return boolean - true for the channel list
     */
    @Override
    public boolean isEnabled(int p) {
        switch (mode) {
            case 0:
                return true;
            default:
                return super.isEnabled(p);
        }
    }

    @Override
    public int getCount() {
        // Mode 1 counts the Probes_List items, the same list getProbeView indexes, rather than the
        // list passed to the superclass.
        switch (mode) {
            case 1:
                return ((Probes_List) listView).items.size();
            default:
                return super.getCount();
        }
    }
}
