/*
 * Connects the scope screen's views to callbacks that are routed by a numeric id. The public
 * constructor lets ViewDataBinding.mapBindings gather 49 view slots. The private constructor casts
 * them into the ReportDataBinding fields, clears their tags and builds one ClickRelay or
 * SpinnerItemListener for each id from 1 to 30. It then sets dirtyFlags to 2 and requests a
 * rebind, so executeBindings attaches those 30 listeners to their views. onItemClick and
 * onItemSelected switch on the id: most cases forward to the MainScreenListener in mDataHolder,
 * while ids 1, 25 and 28 act on their own.
 */
package com.mideto;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.MainScreenListener;
import com.mideto.hscope.graph.AutomotiveGraphView;
import com.mideto.hscope.graph.ScrollerGraphView;
import com.mideto.hscope.ui.AutomotiveMasterView;
import com.mideto.hscope.ui.AutomotiveMathChannelView;
import com.mideto.hscope.ui.ChannelAutomotiveView;
import com.mideto.hscope.ui.ChannelDigitalView;
import com.mideto.hscope.ui.SimpleTextView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

/**
 * Binding for the scope screen. It relays every click and spinner selection to the bound
 * MainScreenListener by callback id, and does nothing while no handler is bound.
 */
public class ScopeLayoutBinding extends ReportDataBinding implements OnViewClickListener, OnSpinnerItemSelectedListener {
    // Views that are only referenced by id, mapped to their binding index
    public static final SparseIntArray viewIdIndex = new SparseIntArray();
    /**
     * The number in each callback field's name is the id its constructor receives and the case
     * that handles it. Ids 1 to 30 each appear once: 19 as click relays and 11 as spinner
     * listeners.
     */
    public final ClickRelay clickCallback19;
    public final SpinnerItemListener spinnerCallback5;
    /**
     * Pending-change bits, where zero means nothing is pending. The constructor replaces the -1
     * start value with 2. Bit 2 is the only bit executeBindings tests.
     */
    public long dirtyFlags = -1L;
    public final ClickRelay clickCallback17;
    public final SpinnerItemListener spinnerCallback16;
    public final ClickRelay clickCallback20;
    public final SpinnerItemListener spinnerCallback2;
    public final ClickRelay clickCallback28;
    public final SpinnerItemListener spinnerCallback7;
    public final ClickRelay clickCallback8;
    public final SpinnerItemListener spinnerCallback10;
    public final ClickRelay clickCallback26;
    public final SpinnerItemListener spinnerCallback13;
    public final ClickRelay clickCallback25;
    public final SpinnerItemListener spinnerCallback12;
    public final ClickRelay clickCallback1;
    public final SpinnerItemListener spinnerCallback15;
    public final ClickRelay clickCallback21;
    public final ClickRelay clickCallback27;
    public final SpinnerItemListener spinnerCallback6;
    public final ClickRelay clickCallback4;
    public final SpinnerItemListener spinnerCallback9;
    public final ClickRelay clickCallback3;
    public final ClickRelay clickCallback23;
    public final SpinnerItemListener spinnerCallback18;
    public final ClickRelay clickCallback22;
    public final ClickRelay clickCallback30;
    public final ClickRelay clickCallback11;
    public final ClickRelay clickCallback14;
    public final ClickRelay clickCallback29;
    public final ClickRelay clickCallback24;


    static {
        // Slots 31 to 48 hold views found by id rather than by binding tag. mapBindings stores
        // each such view at the index given here, which is why the constructor reads the graph
        // from bindings[45] and the master panel from bindings[35].
        viewIdIndex.put(R.id.waveformTitleView, 31);
        viewIdIndex.put(R.id.scrollerView, 32);
        viewIdIndex.put(R.id.menuLayout, 33);
        viewIdIndex.put(R.id.menuContent, 34);
        viewIdIndex.put(R.id.masterPanel, 35);
        viewIdIndex.put(R.id.ch0Layout, 36);
        viewIdIndex.put(R.id.ch1Layout, 37);
        viewIdIndex.put(R.id.ch2Layout, 38);
        viewIdIndex.put(R.id.ch3Layout, 39);
        viewIdIndex.put(R.id.digitalLayout, 40);
        viewIdIndex.put(R.id.mathLayout, 41);
        viewIdIndex.put(R.id.downButtonsLayout, 42);
        viewIdIndex.put(R.id.mainFrame, 43);
        viewIdIndex.put(R.id.anchor, 44);
        viewIdIndex.put(R.id.graph, 45);
        viewIdIndex.put(R.id.light, 46);
        viewIdIndex.put(R.id.guideline, 47);
        viewIdIndex.put(R.id.space1, 48);
    }

    public ScopeLayoutBinding(@Nullable DataBindingComponent dataBindingComponent, @NonNull View root) {
        // The array has 49 slots, one more than the highest index in viewIdIndex, so raising any
        // index above 48 would also need a larger count here. Slot 0 holds a ConstraintLayout, and
        // slots 1 to 30 are the views that get listeners.
        this(dataBindingComponent, root, ViewDataBinding.mapBindings(dataBindingComponent, root, 49, null, viewIdIndex));
    }

    /**
     * Each cast picks the slot for one ReportDataBinding constructor parameter, in parameter
     * order, so these positions and the superclass signature must stay in step. A slot holding
     * another view type fails with a ClassCastException during construction.
     */
    private ScopeLayoutBinding(DataBindingComponent dataBindingComponent, View root, Object[] bindings) {
        // Slots 0, 42, 44, 47 and 48 are not handed to the superclass; of these, only slot 0 is
        // used at all, to clear its tag below.
        super(dataBindingComponent, root,
                (MaterialSpinner) bindings[6],
                (MaterialSpinner) bindings[9],
                (MaterialSpinner) bindings[12],
                (MaterialSpinner) bindings[15],
                (View) bindings[26],
                (ChannelAutomotiveView) bindings[36],
                (ChannelAutomotiveView) bindings[37],
                (ChannelAutomotiveView) bindings[38],
                (ChannelAutomotiveView) bindings[39],
                (ImageView) bindings[30],
                (ChannelDigitalView) bindings[40],
                (View) bindings[8],
                (View) bindings[11],
                (View) bindings[14],
                (View) bindings[17],
                (View) bindings[19],
                (TextView) bindings[22],
                (AutomotiveGraphView) bindings[45],
                (TextView) bindings[23],
                (FrameLayout) bindings[46],
                (RelativeLayout) bindings[43],
                (SimpleTextView) bindings[27],
                (AutomotiveMasterView) bindings[35],
                (ImageView) bindings[29],
                (AutomotiveMathChannelView) bindings[41],
                (MaterialSpinner) bindings[18],
                (ConstraintLayout) bindings[34],
                (ScrollView) bindings[33],
                (RelativeLayout) bindings[1],
                (TextView) bindings[24],
                (FrameLayout) bindings[28],
                (MaterialSpinner) bindings[7],
                (MaterialSpinner) bindings[10],
                (MaterialSpinner) bindings[13],
                (MaterialSpinner) bindings[16],
                (MaterialSpinner) bindings[2],
                (FrameLayout) bindings[4],
                (FrameLayout) bindings[3],
                (TextView) bindings[21],
                (TextView) bindings[20],
                (ScrollerGraphView) bindings[32],
                (TextView) bindings[25],
                (MaterialSpinner) bindings[5],
                (TextView) bindings[31]);
        // Tags are cleared on slot 0 and on the same 30 views that executeBindings later gives
        // listeners, once mapBindings has finished reading them.
        this.spinnerTrigger.setTag(null);
        this.spinnerSource.setTag(null);
        this.spinnerCoupling.setTag(null);
        this.spinnerProbe.setTag(null);
        this.channelDivider.setTag(null);
        this.channelIcon.setTag(null);
        this.digitalDivider.setTag(null);
        this.digitalSpacer.setTag(null);
        this.graphDivider.setTag(null);
        this.graphSpacer.setTag(null);
        this.mainPanelDividerTop.setTag(null);
        this.graphTitle.setTag(null);
        this.mainLabel.setTag(null);
        this.simpleTextView.setTag(null);
        this.viewIcon.setTag(null);
        this.mathSpinner.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.toolbarLayout.setTag(null);
        this.toolbarTitle.setTag(null);
        this.modulesPanel.setTag(null);
        this.spinnerTimebase.setTag(null);
        this.spinnerRange.setTag(null);
        this.spinnerMode.setTag(null);
        this.spinnerTrigLevel.setTag(null);
        this.spinnerAverage.setTag(null);
        this.bottomFrame.setTag(null);
        this.sideFrame.setTag(null);
        this.statusText.setTag(null);
        this.infoText.setTag(null);
        this.cursorText.setTag(null);
        this.cursorSpinner.setTag(null);
        // Storing this binding on the root under R.id.dataBinding lets the data binding library
        // find this instance from the root view later.
        root.setTag(R.id.dataBinding, this);
        // Each listener is built with this binding and a fixed id. Listeners are only created here
        // and attached later by executeBindings, so no view reacts to input until the first
        // binding pass has run.
        this.clickCallback21 = new ClickRelay(this, 21);
        this.clickCallback4 = new ClickRelay(this, 4);
        this.clickCallback17 = new ClickRelay(this, 17);
        this.spinnerCallback16 = new SpinnerItemListener(this, 16);
        this.clickCallback29 = new ClickRelay(this, 29);
        this.clickCallback3 = new ClickRelay(this, 3);
        this.clickCallback11 = new ClickRelay(this, 11);
        this.spinnerCallback7 = new SpinnerItemListener(this, 7);
        this.clickCallback25 = new ClickRelay(this, 25);
        this.clickCallback22 = new ClickRelay(this, 22);
        this.clickCallback30 = new ClickRelay(this, 30);
        this.spinnerCallback5 = new SpinnerItemListener(this, 5);
        this.spinnerCallback18 = new SpinnerItemListener(this, 18);
        this.spinnerCallback12 = new SpinnerItemListener(this, 12);
        this.clickCallback8 = new ClickRelay(this, 8);
        this.clickCallback26 = new ClickRelay(this, 26);
        this.clickCallback23 = new ClickRelay(this, 23);
        this.spinnerCallback6 = new SpinnerItemListener(this, 6);
        this.clickCallback19 = new ClickRelay(this, 19);
        this.clickCallback27 = new ClickRelay(this, 27);
        this.spinnerCallback13 = new SpinnerItemListener(this, 13);
        this.clickCallback1 = new ClickRelay(this, 1);
        this.spinnerCallback9 = new SpinnerItemListener(this, 9);
        this.clickCallback24 = new ClickRelay(this, 24);
        this.clickCallback20 = new ClickRelay(this, 20);
        this.spinnerCallback15 = new SpinnerItemListener(this, 15);
        this.clickCallback28 = new ClickRelay(this, 28);
        this.spinnerCallback2 = new SpinnerItemListener(this, 2);
        this.clickCallback14 = new ClickRelay(this, 14);
        this.spinnerCallback10 = new SpinnerItemListener(this, 10);
        // Bit 2 asks executeBindings to attach the listeners. It is written under the same lock
        // that executeBindings uses to take and clear the flags, and requestRebind then schedules
        // that pass.
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    /**
     * For most ids only the view is forwarded, so a MainScreenListener serving several views must
     * tell them apart by the view, not by the id. Ids 1, 25 and 28 differ: 1 may stop at a dialog,
     * 25 never calls the handler, and 28 acts even with no handler bound.
     */
    @Override
    public final void onItemClick(View view, int i) {
        switch (i) {
            case 1: {
                // With no handler bound, neither the dialog nor action 1805 is reached.
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    // Ask to save first when there are unsaved changes
                    if (handler.controller.aborted) {
                        // The dialog gets a ScopeAction built from the handler and 3, and an
                        // ActionRunnable2 built from 1. Returning right after it means
                        // handleAction(1805) is not called on this click while controller.aborted
                        // is true.
                        AdviceDialog.showAdvice(MainActivity.getInstance(), 2,
                                App.instance.getString(android.R.string.dialog_alert_title),
                                App.instance.getString(R.string.question_save_before_proceed),
                                new ScopeAction(handler, 3), new ActionRunnable2(1));
                        return;
                    }
                    // Reached only when a handler is bound and controller.aborted is false.
                    MainActivity.handleAction(1805);
                }
                return;
            }
            // Ids 3, 4, 8, 11, 14, 17, 19 to 24, 26, 27, 29 and 30 all behave alike: they pass the
            // clicked view to handleClick, or do nothing when mDataHolder is null.
            case 3: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 4: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 8: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 11: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 14: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 17: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 19: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 20: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            // executeBindings gives statusText clickCallback21, so this is the case meant for a
            // tap on statusText, and it reaches the handler as handleClick(statusText).
            case 21: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 22: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 23: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 24: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 25:
                // Requires a bound handler but never calls it; cursorText is the view carrying
                // this relay. It dismisses the exporter panel through the static
                // MainActivity.ZipExporter.dismissPanel, then opens SettingsFragment with argument
                // 1, in that order.
                if (this.mDataHolder != null) {
                    MainActivity.getInstance();
                    MainActivity.getExporter();
                    MainActivity.ZipExporter.dismissPanel();
                    SettingsFragment.open(1);
                    return;
                }
                return;
            case 26: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 27: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 28:
                // The clicked view hides itself
                if (view != null) {
                    // 8 is View.GONE, so the view also gives up its layout space. modulesPanel
                    // carries clickCallback28, and this runs whether or not mDataHolder is set.
                    view.setVisibility(8);
                    return;
                }
                return;
            case 29: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            case 30: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleClick(view);
                    return;
                }
                return;
            }
            // Ids without a case here, which include all 11 spinner ids, return with no effect.
            default:
                return;
        }
    }

    /**
     * For the 11 spinner ids, passes the position and the spinner to handleSpinnerSelection in
     * position-first order; with no handler bound, nothing happens, and click ids fall to default.
     * Example: spinnerRange holds spinnerCallback10, so a selection of item 3 meant for it is case
     * 10 and becomes handleSpinnerSelection(3, spinnerRange).
     */
    @Override
    public final void onItemSelected(int i, MaterialSpinner spinner, int position) {
        switch (i) {
            // spinnerAverage carries callback 2 and cursorSpinner callback 5. As in every case
            // here, the id only picks the case; the handler sees just the spinner and the
            // position.
            case 2: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 5: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 6: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 7: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 9: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 10: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 12: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 13: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 15: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 16: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            case 18: {
                MainScreenListener handler = this.mDataHolder;
                if (handler != null) {
                    handler.handleSpinnerSelection(position, spinner);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Copies and zeroes dirtyFlags in one locked step, so a bit set by another thread after the
     * copy survives for the next pass instead of being lost. The views are then updated outside
     * the lock.
     */
    @Override
    public final void executeBindings() {
        long j;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Bit 2 covers all 30 listeners at once: the 11 spinners get their onItemSelectedListener
        // field assigned directly, and the other 19 views get setOnClickListener. Views in slots
        // 31 to 48 receive no listener.
        if ((j & 2) != 0) {
            this.spinnerTrigger.onItemSelectedListener = this.spinnerCallback6;
            this.spinnerSource.onItemSelectedListener = this.spinnerCallback9;
            this.spinnerCoupling.onItemSelectedListener = this.spinnerCallback12;
            this.spinnerProbe.onItemSelectedListener = this.spinnerCallback15;
            this.channelDivider.setOnClickListener(this.clickCallback26);
            this.channelIcon.setOnClickListener(this.clickCallback30);
            this.digitalDivider.setOnClickListener(this.clickCallback8);
            this.digitalSpacer.setOnClickListener(this.clickCallback11);
            this.graphDivider.setOnClickListener(this.clickCallback14);
            this.graphSpacer.setOnClickListener(this.clickCallback17);
            this.mainPanelDividerTop.setOnClickListener(this.clickCallback19);
            this.graphTitle.setOnClickListener(this.clickCallback22);
            this.mainLabel.setOnClickListener(this.clickCallback23);
            this.simpleTextView.setOnClickListener(this.clickCallback27);
            this.viewIcon.setOnClickListener(this.clickCallback29);
            this.mathSpinner.onItemSelectedListener = this.spinnerCallback18;
            this.toolbarLayout.setOnClickListener(this.clickCallback1);
            this.toolbarTitle.setOnClickListener(this.clickCallback24);
            this.modulesPanel.setOnClickListener(this.clickCallback28);
            this.spinnerTimebase.onItemSelectedListener = this.spinnerCallback7;
            this.spinnerRange.onItemSelectedListener = this.spinnerCallback10;
            this.spinnerMode.onItemSelectedListener = this.spinnerCallback13;
            this.spinnerTrigLevel.onItemSelectedListener = this.spinnerCallback16;
            this.spinnerAverage.onItemSelectedListener = this.spinnerCallback2;
            this.bottomFrame.setOnClickListener(this.clickCallback4);
            this.sideFrame.setOnClickListener(this.clickCallback3);
            this.statusText.setOnClickListener(this.clickCallback21);
            this.infoText.setOnClickListener(this.clickCallback20);
            this.cursorText.setOnClickListener(this.clickCallback25);
            this.cursorSpinner.onItemSelectedListener = this.spinnerCallback5;
        }
    }

    /**
     * True while any bit is set, for example 2 from construction until executeBindings clears it
     * to 0. The lock pairs with the writers so that the current value is read.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }
}
