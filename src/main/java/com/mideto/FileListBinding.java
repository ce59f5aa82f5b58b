/*
 * Binds the file-list layout. The public constructor has mapBindings collect views into an array
 * through viewIdMap; the private one casts them for Store, tags the root with this binding and
 * requests a rebind. executeBindings evaluates no expressions and only clears the dirty flags.
 */
package com.mideto;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.hscope.R;
import com.mideto.hscope.ui.SimpleTextView;
import com.mideto.hscope.ui.WarningViewProgress;

/**
 * Data Binding für das Dateilisten-Layout.
 */
public class FileListBinding extends Store {
    /**
     * Any non-zero value means a rebind is pending; the constructor sets 2 and executeBindings
     * resets it to 0.
     */
    public long dirtyFlags = -1;
    
    /**
     * Maps view ids to slots in the bindings array. Slot 0 is the root, and the count 9 passed to
     * mapBindings must cover the highest slot, 8.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    public FileListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, viewIdMap));
    }

    private FileListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast depends on the slot numbers in viewIdMap; slot 1 is mapped but not passed on.
        super(bindingComponent, root,
                (ConstraintLayout) bindings[2], (RecyclerView) bindings[3],
                (LinearLayout) bindings[6], (FrameLayout) bindings[8],
                (SimpleTextView) bindings[7], (ImageView) bindings[4],
                (WarningViewProgress) bindings[5]);
        
        ((RelativeLayout) bindings[0]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // The same lock guards hasPendingBindings and executeBindings, so reads and resets of the
        // flags stay ordered.
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    static {
        viewIdMap.put(R.id.contentFrame, 1);
        viewIdMap.put(R.id.fileLayout, 2);
        viewIdMap.put(R.id.fileView, 3);
        viewIdMap.put(R.id.upImageView, 4);
        viewIdMap.put(R.id.warning_box, 5);
        viewIdMap.put(R.id.status_box, 6);
        viewIdMap.put(R.id.statusText, 7);
        viewIdMap.put(R.id.status_box_spacer, 8);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
