/*
 * Data-binding base class that holds direct view references for a layout with no binding
 * variables. The constructor takes nine views and assigns them to fields, several of which share
 * one view.
 */
package com.mideto;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.hscope.ui.SimpleTextView;
import com.mideto.hscope.ui.WarningViewProgress;

/** Binding base of activity_main: the zip/file panel, the status box and the warning box. */
public abstract class Store extends ViewDataBinding {
    public final ConstraintLayout zipPanel;
    public final RecyclerView fileList;
    public final LinearLayout toastView, sidePanel, spinnerCoupling;
    public final FrameLayout panel, statusOverlay;
    public final SimpleTextView toastText;
    public final ImageView closeButton, scrollTopButton;
    public final WarningViewProgress warningView, toaster;

    public Store(DataBindingComponent component, View root, ConstraintLayout fileLayout, RecyclerView fileView,
                 LinearLayout statusBox, FrameLayout statusSpacer, SimpleTextView statusText,
                 ImageView upImage, WarningViewProgress warningBox) {
        // Zero local observable fields, so onFieldChange has nothing to track.
        super(component, root, 0);
        zipPanel = fileLayout;
        fileList = fileView;
        // Three names point at the same statusBox, so showing or hiding through one affects all
        // three. The same holds for the pairs on the following lines.
        toastView = sidePanel = spinnerCoupling = statusBox;
        panel = statusOverlay = statusSpacer;
        toastText = statusText;
        closeButton = scrollTopButton = upImage;
        warningView = toaster = warningBox;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Accepts no variables; returning false tells the binding framework the id was not set.
        return false;
    }

    @Override
    public void invalidateAll() {
        // Marks the bindings dirty and schedules a rebind.
        requestRebind();
    }
}
