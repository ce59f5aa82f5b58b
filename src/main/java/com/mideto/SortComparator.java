/*
 * Compares three kinds of objects, chosen by type. Type 0 orders ProtocolEntry by name. Type 1
 * orders FileEntry by name markers, then selection, then timestamp. Any other type orders
 * MarkerOverlay2.Marker by ratio. Both arguments must be of the kind the type selects, or the
 * casts throw ClassCastException.
 */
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
                // Entries with these name markers compare greater than entries without them.
                boolean marked = isMarked(str);
                boolean marked2 = isMarked(fileEntry2.displayName);
                if (marked || marked2) {
                    return marked == marked2 ? 0 : (marked ? 1 : -1);
                }
                // Unselected entries compare greater than selected ones.
                if (!fileEntry.selected || !fileEntry2.selected) {
                    // A selected entry against an unselected one gives -1, and the reverse gives
                    // 2; only the sign matters to callers.
                    return fileEntry.selected == fileEntry2.selected ? 0 : (fileEntry.selected ? -1 : 2);
                }
                // Selected entries are ordered by timestamp.
                if (fileEntry.timestamp == fileEntry2.timestamp) {
                    return 0;
                }
                // Selected entries compare by timestamp with explicit tests, so earlier entries
                // sort first.
                return fileEntry.timestamp < fileEntry2.timestamp ? -1 : 1;
            default:
                MarkerOverlay2.Marker marker = (MarkerOverlay2.Marker) obj;
                MarkerOverlay2.Marker marker2 = (MarkerOverlay2.Marker) obj2;
                int i2 = MarkerOverlay2.KIND_NONE;
                float f = marker.ratio;
                float f2 = marker2.ratio;
                if (f == f2) {
                    return 0;
                }
                // Markers sort by ascending ratio, and equal ratios compare as 0.
                return f > f2 ? 1 : -1;
        }
    }

    private static boolean isMarked(String str) {
        // The match is case-sensitive, so "AUTO_1" is marked and "auto_1" is not.
        return str.contains("AUDIO") || str.contains("AUTO") || str.contains("DIGITAL");
    }
}
