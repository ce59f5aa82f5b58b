/*
 * A ListView that shows downloadItems through a ProbeDownloadAdapter. The item lists, the adapter
 * and selectedPosition are static, so all instances share them, and each new instance replaces the
 * static adapter. getSelectedView returns the row for selectedPosition: the on-screen child if the
 * row is visible, otherwise a newly built one.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.mideto.ProbeDownloadAdapter;

import java.util.ArrayList;

public class Probes_Download_List extends ListView {

    public final static ArrayList pendingItems = new ArrayList();
    public final static ArrayList downloadItems = new ArrayList();
    public static ProbeDownloadAdapter downloadAdapter;
    /**
     * -1 means no row is selected, and getSelectedView then returns null.
     */
    public static int selectedPosition = -1;
    public int visibleCount = 1;

    public Probes_Download_List(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDividerHeight(0);

        downloadAdapter = new ProbeDownloadAdapter(context, downloadItems);
        setAdapter(downloadAdapter);
    }

    @Override
    public final View getSelectedView() {

        if (selectedPosition == -1)
            return null;

        int firstPos = getFirstVisiblePosition();
        int lastPos = getChildCount() + firstPos - 1;

        if (selectedPosition < firstPos || selectedPosition > lastPos) {
            // An off-screen row is built fresh by the adapter with no view to reuse, so it is not
            // one of this list's children.
            return getAdapter().getView(selectedPosition, null, this);
        } else {
            return getChildAt(selectedPosition - firstPos);
        }
    }

}
