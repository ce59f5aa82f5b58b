/*
 * Connects a FileListAdapter to two sources of change: a spinner that chooses a sort order, and a
 * loaded cloud waveform list whose entries become recordings. Both paths edit the adapter's
 * filteredItems and then notify it.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.Network.API.Models.CloudWaveform;
import com.mideto.hscope.Network.API.Models.CloudWaveformList;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public final class CloudFolderCallback implements SpinnerSelectionListener, CloudWaveformList.CWLInterface {
    public final FileListAdapter owner;

    public CloudFolderCallback(FileListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(MaterialSpinner spinner, int selectedIndex, long id, Object object) {
        FileListAdapter fileListAdapter = owner;
        // Sorting runs only when this feature check passes; otherwise a new selection changes
        // nothing.
        if (FeatureGate2.checkFeature(1690387200L, true)) {
            FileSorter.sortFiles(selectedIndex, fileListAdapter.filteredItems);
            fileListAdapter.notifyDataSetChanged();
        }
    }

    public void refreshFolders() {
        owner.reload();
    }

    @Override
    public void onLoaded(CloudWaveformList list) {
        if (list == null) {
            App.showToastResource(R.string.err_2);
        } else {
            FileListAdapter fileListAdapter = this.owner;
            // Entries are appended without clearing, so each load adds to the current list; a null
            // list shows an error toast instead.
            for (CloudWaveform recordingInfo : list.data) {
                fileListAdapter.filteredItems.add(new RecordingInfo(recordingInfo));
            }
            fileListAdapter.notifyDataSetChanged();
        }
    }
}
