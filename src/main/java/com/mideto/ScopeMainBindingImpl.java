/*
 * Binds the main scope screen's views and routes their events to a ButtonActionHandler. The
 * constructor maps 30 view slots from the layout and hands them to ScopeMainBinding. It then
 * creates one ClickRelay or SpinnerItemListener per source number, marks dirty bit 0x2 and
 * requests a rebind; executeBindings then attaches those listeners. Clicks from every handled
 * source reach handleClick on the current view model. Spinner selections reach its presenter only
 * for the probeSpinner id. Events that arrive while no view model is set are dropped.
 */
package com.mideto;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ScopeMainBindingImpl extends ScopeMainBinding implements OnViewClickListener, OnSpinnerItemSelectedListener {

    /**
     * Maps layout view ids to fixed slots 14–29 of the bindings array; each value must stay below
     * the size 30 passed to mapBindings.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(com.mideto.hscope.R.id.menuLayout, 14);
        sViewsWithIds.put(com.mideto.hscope.R.id.menuContent, 15);
        sViewsWithIds.put(com.mideto.hscope.R.id.downButtonsLayout, 16);
        sViewsWithIds.put(com.mideto.hscope.R.id.masterPanel, 17);
        sViewsWithIds.put(com.mideto.hscope.R.id.loggerLedView, 18);
        sViewsWithIds.put(com.mideto.hscope.R.id.mainArea, 19);
        sViewsWithIds.put(com.mideto.hscope.R.id.fileLayout, 20);
        sViewsWithIds.put(com.mideto.hscope.R.id.fileView, 21);
        sViewsWithIds.put(com.mideto.hscope.R.id.masterLayout, 22);
        sViewsWithIds.put(com.mideto.hscope.R.id.lcdView, 23);
        sViewsWithIds.put(com.mideto.hscope.R.id.lcdText_1, 24);
        sViewsWithIds.put(com.mideto.hscope.R.id.lcdText_2, 25);
        sViewsWithIds.put(com.mideto.hscope.R.id.lcdText_3, 26);
        sViewsWithIds.put(com.mideto.hscope.R.id.lcdText_4, 27);
        sViewsWithIds.put(com.mideto.hscope.R.id.loggerLayout, 28);
        // loggerView takes the last slot, 29, so 30 is the smallest array size that fits.
        sViewsWithIds.put(com.mideto.hscope.R.id.loggerView, 29);
    }
    // listeners
    public final com.mideto.ClickRelay buttonCallback1;
    /**
     * Each relay is built with this binding and a number that matches a case in onItemClick.
     */
    public final com.mideto.ClickRelay buttonCallback4;
    public final com.mideto.ClickRelay buttonCallback10;
    public final com.mideto.ClickRelay buttonCallback8;
    public final com.mideto.ClickRelay buttonCallback7;
    public final com.mideto.ClickRelay buttonCallback3;
    public final com.mideto.SpinnerItemListener spinnerButtonCallback9;
    public final com.mideto.ClickRelay buttonCallback6;
    public final com.mideto.ClickRelay buttonCallback5;
    public final com.mideto.ClickRelay buttonCallback12;
    public final com.mideto.ClickRelay buttonCallback11;
    public final com.mideto.ClickRelay buttonCallback13;
    public final com.mideto.ClickRelay buttonCallback2;

    public ScopeMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's views into a 30-slot array, using sViewsWithIds for id lookups,
        // and passes it to the private constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 30, null, sViewsWithIds));
    }
    /**
     * Private, so every instance comes through the public constructor that builds the bindings
     * array.
     */
    private ScopeMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, java.lang.Object[] bindings) {
        // The casts and their order must match the ScopeMainBinding constructor's parameters; a
        // slot that holds another view type throws ClassCastException here.
        super(bindingComponent, root
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[20]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (com.mideto.hscope.graph.VoltTextView) bindings[24]
            , (com.mideto.hscope.graph.VoltTextView) bindings[25]
            , (com.mideto.hscope.graph.VoltTextView) bindings[26]
            , (com.mideto.hscope.graph.VoltTextView) bindings[27]
            , (com.mideto.hscope.graph.VoltLCDView) bindings[23]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.FrameLayout) bindings[18]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[4]
            , (com.mideto.hscope.graph.DataLoggerGraphView) bindings[29]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[22]
            , (com.mideto.hscope.ui.VoltmeterMasterView) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (android.widget.ScrollView) bindings[14]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[9]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tag on each view that later gets a listener, and on the slot-0 layout.
        this.topFrame.setTag(null);
        this.importButton.setTag(null);
        this.sourceButton1.setTag(null);
        this.sourceButton2.setTag(null);
        this.sourceButton3.setTag(null);
        this.sourceButton4.setTag(null);
        this.indicator1.setTag(null);
        this.indicator2.setTag(null);
        this.loggerIcon.setTag(null);
        this.loggerTimeIcon.setTag(null);
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        this.mainMenuButton.setTag(null);
        this.channelSpinner.setTag(null);
        this.screenshotButton.setTag(null);
        // Attaches this binding to the root view under the R.id.dataBinding key.
        root.setTag(com.mideto.hscope.R.id.dataBinding, this);
        // listeners
        buttonCallback8 = new com.mideto.ClickRelay(this, 8);
        // Listeners are created before requestRebind below, so the rebind finds every field
        // already assigned.
        buttonCallback3 = new com.mideto.ClickRelay(this, 3);
        buttonCallback10 = new com.mideto.ClickRelay(this, 10);
        buttonCallback11 = new com.mideto.ClickRelay(this, 11);
        buttonCallback12 = new com.mideto.ClickRelay(this, 12);
        buttonCallback13 = new com.mideto.ClickRelay(this, 13);
        buttonCallback5 = new com.mideto.ClickRelay(this, 5);
        buttonCallback6 = new com.mideto.ClickRelay(this, 6);
        buttonCallback7 = new com.mideto.ClickRelay(this, 7);
        buttonCallback4 = new com.mideto.ClickRelay(this, 4);
        buttonCallback1 = new com.mideto.ClickRelay(this, 1);
        spinnerButtonCallback9 = new com.mideto.SpinnerItemListener(this, 9);
        buttonCallback2 = new com.mideto.ClickRelay(this, 2);
        synchronized(this) {
                // Replaces the field's all-ones starting value so only bit 0x2, the
                // listener-wiring bit, is pending; hasPendingBindings reports true until
                // executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings; the listeners stay detached until it runs.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that executeBindings uses, so it sees either the pending
            // flags or their cleared value, never a torn long.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the flags under the lock, then works from the copy outside it,
            // so flags set during the work stay pending for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x2 is the only bit acted on; any other set bits are cleared without effect.
        if ((dirtyFlags & 0x2L) != 0) {
            this.topFrame.setOnClickListener(this.buttonCallback8);
            this.importButton.setOnClickListener(this.buttonCallback3);
            this.sourceButton1.setOnClickListener(this.buttonCallback10);
            this.sourceButton2.setOnClickListener(this.buttonCallback11);
            this.sourceButton3.setOnClickListener(this.buttonCallback12);
            this.sourceButton4.setOnClickListener(this.buttonCallback13);
            this.indicator1.setOnClickListener(this.buttonCallback5);
            this.indicator2.setOnClickListener(this.buttonCallback6);
            this.loggerIcon.setOnClickListener(this.buttonCallback7);
            this.loggerTimeIcon.setOnClickListener(this.buttonCallback4);
            this.mainMenuButton.setOnClickListener(this.buttonCallback1);
            // MaterialSpinner takes its listener through a field, so it is assigned directly.
            this.channelSpinner.onItemSelectedListener = this.spinnerButtonCallback9;
            this.screenshotButton.setOnClickListener(this.buttonCallback2);
        }
    }

    @Override
    public final void onItemClick(android.view.View callbackArg_0, int sourceId) {
        // Read once into a local, so every branch uses the same view model even if mViewModel
        // changes during the call.
        com.mideto.ButtonActionHandler viewModel = mViewModel;

        // Ids 1–8 and 10–13 all run the same call, and 9 belongs to the spinner and is absent
        // here. Any sourceId without a case does nothing.
        switch(sourceId) {
            case 13: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 11: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 5: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 1: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 7: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 12: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 10: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 8: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
            case 6: {
                if (viewModel != null) {
                    viewModel.handleClick(callbackArg_0);
                }
                break;
            }
        }
    }
    @Override
    public final void onItemSelected(int sourceId , com.mideto.hscope.ui.materialspinner.MaterialSpinner callbackArg_0, int callbackArg_1) {
        com.mideto.ButtonActionHandler viewModel = mViewModel;
        // Selections from a spinner whose id is not R.id.probeSpinner, or made with no view model,
        // are ignored.
        if (viewModel != null && callbackArg_0.getId() == com.mideto.hscope.R.id.probeSpinner) {
            // Passes the channel index from the handler's buttonCallback together with the picked
            // position, so the presenter gets both the channel and the chosen probe.
            viewModel.presenter.setProbeIndex(viewModel.buttonCallback.channelIndex, callbackArg_1);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
