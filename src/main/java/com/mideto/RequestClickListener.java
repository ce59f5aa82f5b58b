/*
 * Click handler that flips a recording's cloud favourite state. It sends setFavourite with the
 * recording's cloud id as a string, passing "false" when favourite is set and "true" otherwise.
 * The reply goes through a CallbackAdapter to a ToggleAction built from the same adapter,
 * recording, flag and view holder.
 */
package com.mideto;

import android.view.View;

public final class RequestClickListener implements android.view.View.OnClickListener {
    public final FileListAdapter adapter;
    public final RecordingInfo info;
    public final boolean favourite;
    public final FileListAdapter.FileItemViewHolder holder;

    public RequestClickListener(FileListAdapter fileListAdapter, RecordingInfo recordingInfo, boolean favourite, FileListAdapter.FileItemViewHolder fileItemViewHolder) {
        this.adapter = fileListAdapter;
        this.info = recordingInfo;
        this.favourite = favourite;
        this.holder = fileItemViewHolder;
    }

    @Override
    public final void onClick(View view) {
        ToggleAction toggleAction = new ToggleAction(this.adapter, this.info, this.favourite, this.holder);
        ApiHelper.enqueueRequest(ApiClient.createDefaultService().setFavourite(Helpers.appendInt(new StringBuilder(), this.info.cloudData.id, ""), this.favourite ? "false" : "true"), new CallbackAdapter(toggleAction, 0), false);
    }
}
