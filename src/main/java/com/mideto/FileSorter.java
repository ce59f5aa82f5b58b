/*
 * Sorts a file list in place with the comparator chosen by an integer key, after passing that key
 * to FeatureFlags2 under "file_sort".
 */
package com.mideto;

import java.util.ArrayList;
import java.util.Collections;

public class FileSorter {
    public static void sortFiles(int key, ArrayList files) {
        // Runs before the switch, so a key outside 0 to 7 is still stored but leaves the list in
        // its current order.
        FeatureFlags2.putInt2(key, "file_sort");
        switch (key) {
            case 0:
                Collections.sort(files, new LcNameComparator());
                break;
            case 1:
                Collections.sort(files, new ReverseNameComparator());
                break;
            case 2:
                Collections.sort(files, new TimestampComparator());
                break;
            case 3:
                Collections.sort(files, new SampleTimeComparator());
                break;
            case 4:
                Collections.sort(files, new TimestampComparator2());
                break;
            case 5:
                Collections.sort(files, new TimestampComparator3());
                break;
            case 6:
                Collections.sort(files, new ScoreComparator());
                break;
            case 7:
                Collections.sort(files, new ByValueComparator());
                break;
        }
    }
}
