/*
 * Shows channel names in a ListView without a fading edge, overscroll or dividers. updateList
 * copies the names from ChannelNamesManager into a static list and creates a ChannelListAdapter on
 * its first call. Later calls only notify that adapter.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.mideto.ChannelListAdapter;
import com.mideto.hscope.Data.Models.ChannelNamesManager;

import java.util.ArrayList;

/**
 * An extended ListView used for the channel names.
 */
public class Channel_Names_List extends ListView {

	/**
	 * The list is static, so every instance shares it; updateList clears and refills it.
	 */
	public static ArrayList channelNames = new ArrayList();
	public volatile int selectedIndex;

	public Channel_Names_List(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setVerticalFadingEdgeEnabled(false);
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		this.setDividerHeight(0);
	}

	public ChannelListAdapter adapter;

	/** Reloads the names from ChannelNamesManager and redraws the list. */
	public final void updateList() {
		channelNames.clear();
		channelNames.addAll(ChannelNamesManager.getInstance().channels);
		// The adapter is created and attached on the first call; later calls only signal that the
		// data changed.
		if (adapter == null) setAdapter(adapter = new ChannelListAdapter(this, getContext()));
		else adapter.notifyDataSetChanged();
	}
}
