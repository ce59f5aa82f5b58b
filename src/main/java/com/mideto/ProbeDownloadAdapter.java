/*
 * Adapts a list of ProbeSpec items to rows showing a title, a description and a selected highlight
 * taken from the static selectedPosition. A probe with variants gets up to six variant buttons and
 * no download button; a probe with none gets a download button instead. A link button is shown
 * only when the probe has a non-empty link. Clicks go to ActionClickListener2 with code 5 for a
 * variant and 4 for a download, or to a DialogClickListener with 24 for the link.
 */
package com.mideto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mideto.hscope.R;
import com.mideto.hscope.ui.Probes_Download_List;

import java.util.ArrayList;

public final class ProbeDownloadAdapter extends ArrayAdapter {
    public final LayoutInflater inflater;
    public final ArrayList items;
    public final int layoutId;

    public ProbeDownloadAdapter(Context context, ArrayList items) {
        super(context, R.layout.probes_dl_listview_item, items);
        // Keeps the same row layout the superclass was given, for inflating rows in getView.
        this.layoutId = R.layout.probes_dl_listview_item;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Shows one variant button labelled with the variant's unit. Setting a new listener replaces
     * whatever a recycled row held before.
     */
    public final void bindVariableView(TextView textView, ChannelConfig4 config) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(config.unit);
        textView.setOnClickListener(new ActionClickListener2(this, 5, config));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so everything below resets each view's visibility and listeners
        // instead of relying on how it was last bound.
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutId, parent, false);
        }

        // Items must be ProbeSpec objects, or the cast throws.
        ProbeSpec spec = (ProbeSpec) this.items.get(position);
        convertView.setActivated(Probes_Download_List.selectedPosition == position);

        ((TextView) convertView.findViewById(R.id.title)).setText(spec.label);
        ((TextView) convertView.findViewById(R.id.description)).setText(spec.unit);

        // All six variant views are hidden first, so a recycled row that showed more variants does
        // not keep the extra ones.
        convertView.findViewById(R.id.var1).setVisibility(View.GONE);
        convertView.findViewById(R.id.var2).setVisibility(View.GONE);
        convertView.findViewById(R.id.var3).setVisibility(View.GONE);
        convertView.findViewById(R.id.var4).setVisibility(View.GONE);
        convertView.findViewById(R.id.var5).setVisibility(View.GONE);
        convertView.findViewById(R.id.var6).setVisibility(View.GONE);

        if (spec.variants.size() > 0) {
            convertView.findViewById(R.id.downloadBtn).setVisibility(View.GONE);
            bindVariableView((TextView) convertView.findViewById(R.id.var1), (ChannelConfig4) spec.variants.get(0));

            // Each further button is bound only if the list is long enough: three variants fill
            // var1 to var3, and variants after the sixth are not shown.
            if (spec.variants.size() > 1) {
                bindVariableView((TextView) convertView.findViewById(R.id.var2), (ChannelConfig4) spec.variants.get(1));
            }
            if (spec.variants.size() > 2) {
                bindVariableView((TextView) convertView.findViewById(R.id.var3), (ChannelConfig4) spec.variants.get(2));
            }
            if (spec.variants.size() > 3) {
                bindVariableView((TextView) convertView.findViewById(R.id.var4), (ChannelConfig4) spec.variants.get(3));
            }
            if (spec.variants.size() > 4) {
                bindVariableView((TextView) convertView.findViewById(R.id.var5), (ChannelConfig4) spec.variants.get(4));
            }
            if (spec.variants.size() > 5) {
                bindVariableView((TextView) convertView.findViewById(R.id.var6), (ChannelConfig4) spec.variants.get(5));
            }
        } else {
            convertView.findViewById(R.id.downloadBtn).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.downloadBtn).setOnClickListener(new ActionClickListener2(this, 4, spec));
        }

        if (spec.link != null && !spec.link.isEmpty()) {
            convertView.findViewById(R.id.linkBtn).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.linkBtn).setOnClickListener(new DialogClickListener(spec, 24));
        } else {
            // INVISIBLE, not GONE, keeps the link button's space in the layout, so rows line up
            // whether or not a link exists.
            convertView.findViewById(R.id.linkBtn).setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
