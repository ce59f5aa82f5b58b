package com.mideto;

import android.view.View;


/**
 * Kind 0 shows the folders for the selection; any other kind needs permission and storage before
 * it reloads.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final FolderFilterDialog dialog;
    public final FileListFilter.FolderSelection selection;


    public DialogButtonListener(FolderFilterDialog dialog, FileListFilter.FolderSelection folderSelection, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.selection = folderSelection;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                final FolderFilterDialog target = dialog;
                final FileListFilter.FolderSelection chosen = selection;
                target.setLocationEnabled(true);
                target.populateFolders(chosen);
                // Index -1 clears the selection, and the second list is emptied so no stale child
                // items remain.
                target.mainAdapter.selectedIndex = -1;
                target.mainAdapter.refresh();
                target.secondAdapter.items.clear();
                target.secondAdapter.selectedIndex = -1;
                target.secondAdapter.refresh();
                return;
            default:
                FolderFilterDialog dialog = this.dialog;
                FileListFilter.FolderSelection selection = this.selection;

                if (Billing.isLoggedIn(true) && AccessChecker.check(true)) {
                    dialog.setLocationEnabled(false);
                    dialog.mainAdapter.selectedIndex = -1;
                    dialog.mainAdapter.refresh();
                    dialog.secondAdapter.items.clear();
                    dialog.secondAdapter.selectedIndex = -1;
                    dialog.secondAdapter.refresh();
                    dialog.loadFolders(selection, false);
                }
        }
    }
}
