/*
 * Handles the two buttons of the folder filter dialog: kind 0 switches to the local view and lists
 * folders for the given selection, while any other kind, after both the login and access checks
 * pass with true, switches to the other view and loads folders. Both paths clear the selected
 * index of both adapters and empty the second list so no stale choice remains.
 */
package com.mideto;

import android.view.View;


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
                // The local view is shown before folders are populated so the fill targets that
                // view.
                target.showLocalSelection(true);
                target.populateFolders(chosen);
                target.mainAdapter.selectedIndex = -1;
                target.mainAdapter.notifyDataSetChanged();
                target.secondAdapter.items.clear();
                target.secondAdapter.selectedIndex = -1;
                target.secondAdapter.notifyDataSetChanged();
                return;
            default:
                FolderFilterDialog dialog = this.dialog;
                FileListFilter.FolderSelection selection = this.selection;

                // When either check fails nothing changes, leaving the dialog in its current view.
                if (Billing.isLoggedIn(true) && AccessChecker.isAllowed(true)) {
                    dialog.showLocalSelection(false);
                    dialog.mainAdapter.selectedIndex = -1;
                    dialog.mainAdapter.notifyDataSetChanged();
                    dialog.secondAdapter.items.clear();
                    dialog.secondAdapter.selectedIndex = -1;
                    dialog.secondAdapter.notifyDataSetChanged();
                    dialog.loadFolders(selection, false);
                }
        }
    }
}
