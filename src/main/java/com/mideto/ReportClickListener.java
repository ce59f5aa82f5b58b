/*
 * Click handler for a file-list header whose behaviour is chosen by mode. Mode 0 builds a
 * folder-filter dialog. It counts recordings by make, year, year-month and channel name, loads the
 * sorted counts into the dialog data, and falls back to local selection when remote access is not
 * allowed. It then fills the folder list, wires the Local and Cloud buttons and shows the dialog.
 * Any other mode opens an ActionRunner prompt with a MultiCallback for action 12.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public final class ReportClickListener implements View.OnClickListener {
    public final int mode;
    public final FileListAdapter host;
    public final FileListAdapter.FileHeaderViewHolder item;

    public ReportClickListener(FileListAdapter fileListAdapter, FileListAdapter.FileHeaderViewHolder fileHeaderViewHolder, int mode) {
        this.mode = mode;
        host = fileListAdapter;
        item = fileHeaderViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                FileListAdapter fileListAdapter = this.host;
                FileListAdapter.FileHeaderViewHolder fileHeaderViewHolder = this.item;
                MainActivity mainActivity = MainActivity.getInstance();
                FileListFilter.FolderSelection folderSelection = fileListAdapter.filterState.settings;
                CompositeCallback compositeCallback = new CompositeCallback(fileListAdapter, view, fileHeaderViewHolder);

                FolderFilterDialog folderDialog = new FolderFilterDialog(mainActivity);
                folderDialog.currentFolder = fileListAdapter;
                folderDialog.folderAdapter = compositeCallback;
                
                ValueCountSorter folderData = new ValueCountSorter();
                folderDialog.folderData = folderData;
                ArrayList<RecordingInfo> items = fileListAdapter.fileItems;
                
                // The four lists receive makes, years, months and channels, in that order, further
                // down.
                folderData.ascendingItems.clear();
                folderData.descendingItems.clear();
                folderData.unusedItems.clear();
                folderData.otherItems.clear();

                // Each map counts recordings per key. For example, three recordings of the same
                // make give that make a count of 3.
                HashMap<String, Integer> makeCounts = new HashMap<>();
                HashMap<String, Integer> yearCounts = new HashMap<>();
                HashMap<String, Integer> dateCounts = new HashMap<>();
                HashMap<String, Integer> channelCounts = new HashMap<>();
                // Month keys use the default locale and time zone, so two recordings from the same
                // month share a key.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM");

                int itemCount = items.size();
                for (int idx = 0; idx < itemCount; ++idx) {
                    RecordingInfo entry = items.get(idx);
                    // Entries without a header are skipped entirely, including their channels.
                    if (entry.header != null) {
                        if (makeCounts.containsKey(entry.header.make)) {
                            makeCounts.put(entry.header.make, makeCounts.get(entry.header.make) + 1);
                        } else {
                            makeCounts.put(entry.header.make, 1);
                        }

                        String yearKey = "" + entry.header.year;
                        if (yearCounts.containsKey(yearKey)) {
                            yearCounts.put(Helpers.appendInt(new StringBuilder(), entry.header.year, ""), yearCounts.get("" + entry.header.year) + 1);
                        } else {
                            yearCounts.put("" + entry.header.year, 1);
                        }

                        String monthKey = dateFormatter.format(entry.header.timestamp);
                        if (dateCounts.containsKey(monthKey)) {
                            dateCounts.put(monthKey, dateCounts.get(monthKey) + 1);
                        } else {
                            dateCounts.put(monthKey, 1);
                        }

                        // Each occurrence of a name in a recording's channel list adds one, so a
                        // name listed twice in one recording counts twice.
                        int channelCount = entry.channels.size();
                        for (int j = 0; j < channelCount; ++j) {
                            String channelName = entry.channels.get(j);
                            if (channelCounts.containsKey(channelName)) {
                                channelCounts.put(channelName, channelCounts.get(channelName) + 1);
                            } else {
                                channelCounts.put(channelName, 1);
                            }
                        }
                    }
                }

                // Makes and channels are sorted ascending, while years and months are sorted
                // descending.
                folderData.ascendingItems.addAll(ValueCountSorter.sortedAscending(makeCounts));
                folderData.descendingItems.addAll(ValueCountSorter.sortedDescending(yearCounts));
                folderData.unusedItems.addAll(ValueCountSorter.sortedDescending(dateCounts));
                folderData.otherItems.addAll(ValueCountSorter.sortedAscending(channelCounts));

                // A remote selection without access is switched to local with mainFolder cleared.
                // This mutates the adapter's shared filter settings, so the change outlives the
                // dialog.
                if (!folderSelection.isLocal && !AccessChecker.isAllowed(false)) {
                    folderSelection.isLocal = true;
                    folderSelection.mainFolder = "";
                }
                
                folderDialog.showLocalSelection(folderSelection.isLocal);
                
                // A local selection is populated directly, while a remote one is loaded through
                // loadFolders with the flag set to true.
                if (folderSelection.isLocal) {
                    folderDialog.populateFolders(folderSelection);
                } else {
                    folderDialog.loadFolders(folderSelection, true);
                }
                // The listener mode selects the source: 0 for the Local button, 1 for the Cloud
                // button.
                folderDialog.findViewById(R.id.btnLocal).setOnClickListener(new DialogButtonListener(folderDialog, folderSelection, 0));
                folderDialog.findViewById(R.id.btnCloud).setOnClickListener(new DialogButtonListener(folderDialog, folderSelection, 1));

                // The dialog is shown only if it is not already showing.
                if (!folderDialog.isShowing()) {
                    folderDialog.show();
                }
                break;

            default:
                FileListAdapter fileListAdapter2 = this.host;
                FileListAdapter.FileHeaderViewHolder fileHeaderViewHolder2 = this.item;
                // Opens the prompt with an empty title and no final argument, delegating the click
                // to action 12.
                ActionRunner.show(MainActivity.getInstance(), "", new MultiCallback(fileListAdapter2, 12, fileHeaderViewHolder2), null);
                break;
        }
    }
}
