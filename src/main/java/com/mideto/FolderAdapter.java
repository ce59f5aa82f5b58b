/*
 * Lists folder entries in a RecyclerView, one row per item, each showing an icon chosen by type,
 * the name with its item count, and a selection overlay. setContents swaps in a new list and
 * clears the selection. Each bound row gets a SelectionClickListener holding the adapter, the
 * row's position and its item.
 */
package com.mideto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mideto.hscope.R;

import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    public DataCallback listener = null;
    public String currentPath = "";
    /**
     * -1 means no row is selected; setContents resets it to this value.
     */
    public int selectedIndex = -1;
    public boolean selectionMode = false;
    public final ArrayList<FolderItem> items = new ArrayList<>();

    public FolderAdapter(boolean multiSelection) {
        this.selectionMode = multiSelection;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(FolderViewHolder viewHolder, int position) {
        FolderViewHolder folderViewHolder = viewHolder;
        View view = folderViewHolder.selectionOverlay;
        FolderItem folderItem = this.items.get(position);
        // Type 1 gets the plain folder icon; every other type gets the blue one.
        if (folderItem.type == 1) {
            folderViewHolder.folderIcon.setImageResource(R.drawable.ic_folder);
        } else {
            folderViewHolder.folderIcon.setImageResource(R.drawable.ic_folder_blue);
        }
        // A name of "-1" is shown as N/A, so a count of 5 reads "N/A (5)"; otherwise "Docs" with 3
        // items reads "Docs (3)".
        if (folderItem.name.equals("-1")) {
            folderViewHolder.titleText.setText("N/A (" + folderItem.count + ")");
        } else {
            folderViewHolder.titleText.setText(folderItem.name + " (" + folderItem.count + ")");
        }
        // The overlay appears only in selection mode on the selected row, and it is hidden
        // explicitly otherwise because a recycled view keeps its last visibility.
        if (!this.selectionMode || this.selectedIndex != position) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // A new listener on every bind captures the current position and item, so a rebound view
        // never keeps an earlier row's data.
        folderViewHolder.rootView.setOnClickListener(new SelectionClickListener(this, position, folderItem));
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleText;
        public final ImageView folderIcon;
        public final View selectionOverlay;

        public FolderViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.titleText = view.findViewById(R.id.titleText);
            this.folderIcon = view.findViewById(R.id.folderImageView);
            this.selectionOverlay = view.findViewById(R.id.selectionView);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder, viewGroup, false));
    }

    public final void setContents(String currentPath, ArrayList<FolderItem> newItems) {
        this.items.clear();
        this.selectedIndex = -1;
        this.currentPath = currentPath;
        // A null list leaves the adapter empty.
        if (newItems != null) {
            this.items.addAll(newItems);
        }
        notifyDataSetChanged();
    }
}
