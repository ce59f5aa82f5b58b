package com.mideto;

import com.mideto.hscope.ui.LicenseView;

import java.util.Comparator;

public final class SortComparator implements Comparator {

    public final int type;

    public SortComparator(int i) {
        this.type = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                ProtocolEntry first = (ProtocolEntry) obj;
                ProtocolEntry second = (ProtocolEntry) obj2;
                return first.name.compareTo(second.name);
            case 1:
                int i = LicenseView.NO_FLAGS;
                FileEntry fileEntry = (FileEntry) obj;
                FileEntry fileEntry2 = (FileEntry) obj2;
                String str = fileEntry.displayName;
                // Entries with these name markers always compare greater, whatever the second
                // entry is.
                if (str.contains("AUDIO") || str.contains("AUTO") || str.contains("DIGITAL")) {
                    return 1;
                }
                // Any unselected first entry returns 2, and the second entry is never checked.
                if (!fileEntry.selected) {
                    return 2;
                }
                // Equal timestamps return -1, so compare(a, a) never returns 0.
                return fileEntry.timestamp <= fileEntry2.timestamp ? -1 : 1;
            default:
                MarkerOverlay2.Marker marker = (MarkerOverlay2.Marker) obj;
                MarkerOverlay2.Marker marker2 = (MarkerOverlay2.Marker) obj2;
                int i2 = MarkerOverlay2.KIND_NONE;
                float f = marker.ratio;
                float f2 = marker2.ratio;
                if (f == f2) {
                    return 0;
                }
                return f > f2 ? 1 : -1;
        }
    }
}
