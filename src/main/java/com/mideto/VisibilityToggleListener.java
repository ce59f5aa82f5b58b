package com.mideto;

import android.view.View;

/**
 * Mode 0 hides detailsOpenBtn and shows line3. Any other mode does the reverse.
 */
public final class VisibilityToggleListener implements View.OnClickListener {
    public final int mode;
    public final FileItemViewHolder viewHolder;

    public VisibilityToggleListener(FileItemViewHolder holder, int mode) {
        this.mode = mode;
        this.viewHolder = holder;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0:
                this.viewHolder.detailsOpenBtn.setVisibility(View.GONE);
                this.viewHolder.line3.setVisibility(View.VISIBLE);
                return;
            default:
                this.viewHolder.detailsOpenBtn.setVisibility(View.VISIBLE);
                this.viewHolder.line3.setVisibility(View.GONE);
        }
    }
}
