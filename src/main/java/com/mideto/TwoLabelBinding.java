/*
 * Holds the two text views of a data-bound layout plus a CrashContext model, but binds no
 * variables or observable fields itself.
 */
package com.mideto;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding class for a layout with two text views.
 */
public abstract class TwoLabelBinding extends ViewDataBinding {

    public CrashContext model;

    public final TextView firstLabel;
    public final TextView secondLabel;

    public TwoLabelBinding(
            DataBindingComponent bindingComponent,
            View root,
            TextView firstLabel,
            TextView secondLabel) {
        // Zero tells ViewDataBinding there are no observed local fields, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0);

        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }

    /**
     * Only stores the model, and no rebind is requested here.
     */
    public void setCrashContext(CrashContext c) { model = c; }
    @Override protected boolean onFieldChange(int id, Object o, int f) { return false; }
    @Override public boolean setVariable(int id, Object v) { return false; }
    @Override public void invalidateAll() { requestRebind(); }
}
