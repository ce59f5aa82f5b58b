/*
 * A single-choice ListView whose rows come from a ChannelListAdapter built over this list's own
 * items. The field is volatile, so once the list reference is reassigned, other threads see the
 * new one.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.mideto.ChannelListAdapter;

import java.util.ArrayList;

public class Probes_List extends ListView {

    public volatile ArrayList items;
    public final ChannelListAdapter adapter;

    public Probes_List(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDividerHeight(0);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        items = new ArrayList();
        adapter = new ChannelListAdapter(this, context, items);
        setAdapter(adapter);
    }

}
