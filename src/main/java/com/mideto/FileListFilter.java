/*
 * Holds the full list of recordings and builds a filtered, sorted view of it. filter() clears
 * filteredItems, refills it by the one criterion that mode selects, sorts it by the saved
 * file_sort preference (default 2) and returns that same list, so a later call replaces the
 * contents an earlier caller holds.
 */
package com.mideto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileListFilter {

    /**
     * Mutable selection state; toString reports only the locality flag and the two folder names.
     */
    public class FolderSelection {

        public volatile boolean isLocal = true;
        public volatile String mainFolder = "";
        public volatile String subFolder = "";
        public volatile String typeFilter = "All";
        public volatile String label = "All";
        public volatile boolean active;

        @Override
        public final String toString() {
            return "Is local: " + this.isLocal + " mainFolder: " + this.mainFolder + " subFolder: " + this.subFolder;
        }
    }

    public final ArrayList items = new ArrayList();
    public final ArrayList filteredItems = new ArrayList();
    public volatile FolderSelection settings = new FolderSelection();

    public final ArrayList filter(int mode, String param) {
        filteredItems.clear();
        // Mode 0 copies every item, and modes 1 to 4 and 9 keep only items that have a header. Any
        // other mode leaves the list empty before sorting.
        switch (mode) {
            case 0:
                filteredItems.addAll(items);
                break;
            case 1:
                for (RecordingInfo file : (ArrayList<RecordingInfo>) items) {
                    if (file.header != null && file.header.make.equals(param)) {
                        filteredItems.add(file);
                    }
                }
                break;
            case 2:
                for (RecordingInfo file : (ArrayList<RecordingInfo>) items) {
                    if (file.header != null && String.valueOf(file.header.year).equals(param)) {
                        filteredItems.add(file);
                    }
                }
                break;
            case 3:
                // param must be in yyyy-MM form, because the formatter produces a four-digit year,
                // a dash and a two-digit month.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                for (RecordingInfo file : (ArrayList<RecordingInfo>) items) {
                    if (file.header != null && formatter.format(file.header.timestamp).equals(param)) {
                        filteredItems.add(file);
                    }
                }
                break;
            case 4:
                for (RecordingInfo file : (ArrayList<RecordingInfo>) items) {
                    if (file.header != null && file.channels.contains(param)) {
                        filteredItems.add(file);
                    }
                }
                break;
            case 9:
                // The search ignores case because both the query and the joined text fields are
                // lowercased. A match anywhere in the joined string counts, even one that spans
                // two fields.
                param = param.toLowerCase();
                for (RecordingInfo file : (ArrayList<RecordingInfo>) items) {
                    if (file.header != null) {
                        final String details = (file.title + " " + file.oscText + " " + file.channelsText + " " + file.notes
                                + " " + file.header.make + " " + file.header.model + " " + file.header.engine + " " + file.header.displacement).toLowerCase();
                        if (details.contains(param)) {
                            filteredItems.add(file);
                        }
                    }
                }
                break;
        }
        FileSorter.sortFiles(PrefsStore.getInt2("file_sort", 2), filteredItems);
        return filteredItems;
    }
}
