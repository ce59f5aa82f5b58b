/*
 * A click handler that swaps which of two views in a file-list row is shown. Mode 0 hides the
 * details-open button and shows the button line, and any other mode does the reverse.
 */
package com.mideto;

import android.view.View;

public final class VisibilityToggleListener implements View.OnClickListener {
    public final int mode;
    public final FileListAdapter.FileItemViewHolder viewHolder;

    public VisibilityToggleListener(FileListAdapter.FileItemViewHolder holder, int mode) {
        this.mode = mode;
        this.viewHolder = holder;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0:
                this.viewHolder.detailsOpenButton.setVisibility(View.GONE);
                this.viewHolder.buttonLine.setVisibility(View.VISIBLE);
                return;
            default:
                this.viewHolder.detailsOpenButton.setVisibility(View.VISIBLE);
                this.viewHolder.buttonLine.setVisibility(View.GONE);
        }
    }
}
