/*
 * Flips a recording's favourite mark from the checked state captured at construction and rebinds
 * the list row to match.
 */
package com.mideto;

public final class ToggleAction implements Task2 {

    public final FileListAdapter owner;
    public final RecordingInfo recording;
    public final boolean checked;
    public final FileListAdapter.FileItemViewHolder callbackKey;

    public ToggleAction(FileListAdapter fileListAdapter, RecordingInfo recordingInfo, boolean z, FileListAdapter.FileItemViewHolder fileItemViewHolder) {
        this.owner = fileListAdapter;
        this.recording = recordingInfo;
        this.checked = z;
        this.callbackKey = fileItemViewHolder;
    }

    @Override
    public final void execute() {

        // The new value is the inverse of checked: checked true stores false.
        boolean favourite = !this.checked;
        this.recording.favourite = favourite;

        this.owner.bindFavorite(this.callbackKey, this.recording, favourite);
    }
}
