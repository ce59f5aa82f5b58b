/*
 * Turns a map of labels to counts into FolderItem lists ordered by label, in ascending or
 * descending lexicographic order. Special labels are pinned to the front of the list whatever
 * their sort position.
 */
package com.mideto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public class ValueCountSorter {

    public final ArrayList ascendingItems = new ArrayList<>();
    public final ArrayList descendingItems = new ArrayList<>();
    public final ArrayList unusedItems = new ArrayList<>();
    public final ArrayList otherItems = new ArrayList<>();

    /**
     * Sorting uses String order, so "10" comes before "9". "N/A" always comes first: keys {"b",
     * "N/A", "a"} give N/A, a, b.
     */
    public static ArrayList<FolderItem> sortedAscending(HashMap<String, Integer> values) {
        ArrayList<FolderItem> result = new ArrayList<>();
        ArrayList<String> sorted = new ArrayList<>(values.keySet());
        Collections.sort(sorted);
        if (values.containsKey("N/A")) {
            // requireNonNull throws NullPointerException if a present key maps to null.
            result.add(new FolderItem("N/A", Objects.requireNonNull(values.get("N/A")), 1));
        }
        for (String key : sorted) {
            if (key.equals("N/A")) continue;
            result.add(new FolderItem(key, Objects.requireNonNull(values.get(key)), 1));
        }
        return result;
    }

    /**
     * Reverse lexicographic order, with "N/A" and then "-1" pinned ahead of everything else; for
     * {"a", "-1", "c"} the result is -1, c, a.
     */
    public static ArrayList<FolderItem> sortedDescending(HashMap<String, Integer> values) {
        ArrayList<FolderItem> result = new ArrayList<>();
        ArrayList<String> sorted = new ArrayList<>(values.keySet());
        Collections.sort(sorted);
        Collections.reverse(sorted);
        if (values.containsKey("N/A")) {
            result.add(new FolderItem("N/A", Objects.requireNonNull(values.get("N/A")), 1));
        }
        if (values.containsKey("-1")) {
            result.add(new FolderItem("-1", Objects.requireNonNull(values.get("-1")), 1));
        }
        for (String key : sorted) {
            if (key.equals("N/A") || key.equals("-1")) continue;
            result.add(new FolderItem(key, Objects.requireNonNull(values.get(key)), 1));
        }
        return result;
    }

}
