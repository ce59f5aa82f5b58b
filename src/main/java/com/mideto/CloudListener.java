/*
 * Handles a selection from the folder filter dialog, with the fixed kind choosing the action: kind
 * 0 applies a folder type, kind 1 applies a key and title filter to the dialog's folder adapter,
 * and any other kind fetches a filtered cloud waveform list when access is allowed. The branches
 * that apply a filter then dismiss the owner dialog.
 */
package com.mideto;

import com.mideto.hscope.Network.API.Models.CloudWaveformList;

public final class CloudListener implements DataCallback
{
    public final int kind;
    public final FolderFilterDialog owner;

    public CloudListener(FolderFilterDialog owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onResult(final int type, final String key, final int index, final String title)
    {
        switch (kind) {
            default: {
                var owner = this.owner;
                if (AccessChecker.isAllowed(true))
                    CloudWaveformList.fetchFiltered(key, title, new CompositeCallback(owner, key, title));
                break;
            }
            case 1: {
                var owner = this.owner;
                CompositeCallback callback = owner.folderAdapter;
                if (callback != null)
                    callback.applyFilter(true, owner.selectedType, key, title, null);
                owner.dismiss();
                break;
            }
            case 0: {
                var owner = this.owner;
                // A nonzero type only switches the folder type and leaves the dialog open, while
                // type 0 resets to the unfiltered All view with an empty key.
                if (type != 0) {
                    owner.selectFolderType(type);
                    break;
                }
                owner.selectedType = 0;
                CompositeCallback callback = owner.folderAdapter;
                if (callback != null)
                    callback.applyFilter(true, 0, "", "All", null);
                owner.dismiss();
                break;
            }
        }
    }
}
