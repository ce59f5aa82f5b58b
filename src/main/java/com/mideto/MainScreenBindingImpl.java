/*
 * Binds the main scope screen's views to typed fields and routes their clicks and spinner
 * selections to the screen's controller. The public constructor collects the views from the
 * inflated layout into an indexed array and hands them to the superclass. It then creates one
 * click relay or spinner listener per numbered action and requests a rebind; executeBindings
 * attaches those listeners to the views on its first pass. Each tap or selection comes back
 * through onItemClick or onItemSelected with the relay's number, which picks a case. A case either
 * forwards to the controller or acts directly on the scope device, the scroller view, a screenshot
 * or the CSV export. dirtyFlags, read and written under the binding's own lock, records whether
 * that wiring pass is still pending.
 */
package com.mideto;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ModuleMenuListener;
import com.mideto.hscope.R;
import com.mideto.hscope.graph.FFTGraphView;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.graph.ScrollerGraphView;
import com.mideto.hscope.ui.ChannelAudioView;
import com.mideto.hscope.ui.ChannelDigitalView;
import com.mideto.hscope.ui.ChannelRefView;
import com.mideto.hscope.ui.ChannelScopeView;
import com.mideto.hscope.ui.FFTWindowView;
import com.mideto.hscope.ui.MathChannelView;
import com.mideto.hscope.ui.PWMView;
import com.mideto.hscope.ui.SimpleTextView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * Serves as the callback target for its own relays: it implements the click and spinner
 * interfaces, and each relay built in the constructor gets this binding and a number. onItemClick
 * and onItemSelected switch on those same numbers, so the number, not the field or view name,
 * decides what a tap does.
 */
public class MainScreenBindingImpl extends MainScreenBinding implements OnViewClickListener, OnSpinnerItemSelectedListener {

    /**
     * Maps layout view ids to slots 63 to 94 of the array that mapBindings fills, while the views
     * in slots 1 to 62 are located through their layout tags. The static block fills it, so it is
     * ready before the first constructor passes it to mapBindings.
     */
    public static final SparseIntArray viewIdToIndex;
    
    /**
     * Bitmask of pending binding work; executeBindings tests only the bit with value 2. The field
     * starts at -1 and the constructor replaces it with 2. Each method here reads or writes it
     * inside synchronized (this).
     */
    public long dirtyFlags = -1;

    /**
     * The field names are no guide to the cases they reach or the views they end up on. To change
     * a behaviour, trace the view through executeBindings to its relay, then that relay's number
     * in the constructor, then the case. For example, labelTimebase gets onCsvClick, built with
     * 50, which runs the CSV export case.
     */
    public final ClickRelay onLayoutClick;
    public final ClickRelay onMenuClick;
    public final ClickRelay onChannelClick;
    public final ClickRelay onShareClick;
    public final ClickRelay onReportClick;
    public final SpinnerItemListener triggerSpinnerListener;
    public final SpinnerItemListener channelSpinnerListener;
    public final ClickRelay onScopeClick;
    public final ClickRelay onRunClick;
    public final ClickRelay onAudioClick;
    public final ClickRelay onCsvClick;
    public final ClickRelay onFftClick;
    public final ClickRelay onCursorClick;
    public final ClickRelay onTriggerClick;
    public final SpinnerItemListener modeSpinnerListener;
    public final ClickRelay onHelpClick;
    public final SpinnerItemListener slopeSpinnerListener;
    public final ClickRelay onSettingsClick;
    public final SpinnerItemListener rateSpinnerListener;
    public final ClickRelay onDigitalClick;
    public final ClickRelay onRefClick;
    public final SpinnerItemListener ch2SpinnerListener;
    public final ClickRelay onMenuToggleClick;
    public final ClickRelay onFftWindowClick;
    public final SpinnerItemListener fftSpinnerListener;
    public final SpinnerItemListener ch1SpinnerListener;
    public final ClickRelay onScrollerClick;
    public final ClickRelay onZoomClick;
    public final SpinnerItemListener ch3SpinnerListener;
    public final ClickRelay onMathClick;
    public final ClickRelay onPlayClick;
    public final ClickRelay onPwmClick;
    public final ClickRelay onTitleClick;
    public final SpinnerItemListener refSpinnerListener;
    public final ClickRelay onLayoutHideClick;
    public final ClickRelay onFooterClick;
    public final ClickRelay onTriggerModeClick;
    public final ClickRelay onDownClick;
    public final ClickRelay onAudioToggleClick;
    public final SpinnerItemListener digitalSpinnerListener;
    public final ClickRelay onSaveClick;
    public final ClickRelay onFftToggleClick;
    public final ClickRelay onUpClick;
    public final ClickRelay onRecordClick;
    public final ClickRelay onExportClick;
    public final SpinnerItemListener pwmSpinnerListener;
    public final ClickRelay onChannelZeroToggleClick;
    public final ClickRelay onLeftClick;
    public final ClickRelay onRightClick;
    public final SpinnerItemListener mathSpinnerListener;
    public final ClickRelay onLevelClick;
    public final ClickRelay onChannelOneToggleClick;
    public final ClickRelay onGridClick;
    public final ClickRelay onSwitchClick;
    public final SpinnerItemListener rateSpinnerAltListener;
    public final ClickRelay onBackClick;
    public final ClickRelay onChannelTwoToggleClick;
    public final ClickRelay onOffsetClick;
    public final ClickRelay onGlobalClick;
    public final ClickRelay onRateClick;
    public final ClickRelay onAutoClick;
    public final ClickRelay onCloseClick;

    /**
     * mapBindings walks the inflated root and fills a 95-slot array (indexes 0 to 94). Tagged
     * views land at their tag's index and the ids in viewIdToIndex at their mapped index; the
     * private constructor then unpacks that array.
     */
    public MainScreenBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 95, null, viewIdToIndex));
    }

    /**
     * Unpacks the mapped views, clears their tags, builds every relay and listener, and only then
     * schedules the first binding pass. That order matters because executeBindings reads the final
     * relay fields assigned here.
     */
    private MainScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts each slot to the type the superclass expects, in the superclass's parameter order
        // rather than slot order; a slot holding a different view type fails here with a
        // ClassCastException. Slot 0, the root ConstraintLayout, is not passed on; below, only its
        // tag is cleared. Moving a view to another slot means changing its entry here and, for an
        // id-mapped view, its entry in viewIdToIndex.
        super(bindingComponent, root,
                (MaterialSpinner) bindings[15],
                (MaterialSpinner) bindings[14],
                (MaterialSpinner) bindings[20],
                (MaterialSpinner) bindings[19],
                (MaterialSpinner) bindings[25],
                (MaterialSpinner) bindings[24],
                (MaterialSpinner) bindings[30],
                (MaterialSpinner) bindings[29],
                (ToggleButton) bindings[11],
                (ImageView) bindings[3],
                (ImageView) bindings[61],
                (ChannelAudioView) bindings[88],
                (View) bindings[46],
                (MaterialSpinner) bindings[47],
                (View) bindings[5],
                (View) bindings[4],
                (ChannelScopeView) bindings[75],
                (ChannelScopeView) bindings[76],
                (ChannelScopeView) bindings[77],
                (ChannelScopeView) bindings[78],
                (ImageView) bindings[1],
                (ImageView) bindings[60],
                (ChannelDigitalView) bindings[80],
                (View) bindings[16],
                (View) bindings[21],
                (View) bindings[26],
                (View) bindings[31],
                (ToggleButton) bindings[9],
                (View) bindings[35],
                (View) bindings[18],
                (View) bindings[23],
                (View) bindings[28],
                (View) bindings[33],
                (View) bindings[37],
                (TextView) bindings[50],
                (ImageView) bindings[57],
                (MaterialSpinner) bindings[12],
                (ConstraintLayout) bindings[72],
                (SimpleTextView) bindings[74],
                (FFTWindowView) bindings[73],
                (ScopeGraphView) bindings[64],
                (FFTGraphView) bindings[65],
                (TextView) bindings[51],
                (ImageView) bindings[62],
                (RelativeLayout) bindings[63],
                (ImageView) bindings[56],
                (MathChannelView) bindings[81],
                (MaterialSpinner) bindings[34],
                (ConstraintLayout) bindings[69],
                (ScrollView) bindings[68],
                (ImageView) bindings[2],
                (RelativeLayout) bindings[6],
                (TextView) bindings[52],
                (FrameLayout) bindings[55],
                (TextView) bindings[54],
                (ImageView) bindings[59],
                (PWMView) bindings[82],
                (MaterialSpinner) bindings[7],
                (SimpleTextView) bindings[71],
                (ChannelRefView) bindings[79],
                (ImageView) bindings[70],
                (TextView) bindings[49],
                (TextView) bindings[48],
                (ScrollerGraphView) bindings[67],
                (TextView) bindings[53],
                (View) bindings[17],
                (View) bindings[22],
                (View) bindings[27],
                (View) bindings[32],
                (ToggleButton) bindings[10],
                (View) bindings[36],
                (MaterialSpinner) bindings[8],
                (View) bindings[44],
                (View) bindings[43],
                (ConstraintLayout) bindings[83],
                (View) bindings[38],
                (View) bindings[39],
                (View) bindings[40],
                (View) bindings[41],
                (View) bindings[42],
                (SimpleTextView) bindings[84],
                (TextView) bindings[87],
                (Button) bindings[45],
                (TextView) bindings[66],
                (MaterialSpinner) bindings[13],
                (ImageView) bindings[58]);

        // Clears the layout tags that mapBindings used to find these views, now that each one is
        // held in a field. The root's tag is then reused to point back at this binding.
        spinnerChannel1.setTag(null);
        spinnerChannel2.setTag(null);
        spinnerChannel3.setTag(null);
        spinnerChannel4.setTag(null);
        spinnerTimebase.setTag(null);
        spinnerTrigger.setTag(null);
        spinnerMathOperand.setTag(null);
        spinnerFftWindow.setTag(null);
        toggleRun.setTag(null);
        imageChannel1Icon.setTag(null);
        imageChannel2Icon.setTag(null);
        separatorTop.setTag(null);
        spinnerDigitalChannel.setTag(null);
        separatorA.setTag(null);
        separatorB.setTag(null);
        imageScopeIcon1.setTag(null);
        imageScopeIcon2.setTag(null);
        digitalDivider1.setTag(null);
        digitalDivider2.setTag(null);
        digitalDivider3.setTag(null);
        digitalDivider4.setTag(null);
        toggleChannel2.setTag(null);
        buttonRunState.setTag(null);
        separator4.setTag(null);
        separator5.setTag(null);
        separator6.setTag(null);
        separator7.setTag(null);
        measureIndicator.setTag(null);
        labelTimebase.setTag(null);
        imageTriggerIcon.setTag(null);
        spinnerTriggerSource.setTag(null);
        textStatus.setTag(null);
        imageRunIcon.setTag(null);
        imageMathIcon.setTag(null);
        spinnerMathSource.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        imageFftIcon.setTag(null);
        layoutPwm.setTag(null);
        textPwmFrequency.setTag(null);
        frameContent.setTag(null);
        textPwmDuty.setTag(null);
        imagePwmIcon.setTag(null);
        spinnerPwmChannel.setTag(null);
        textRefLabel.setTag(null);
        textAudioLabel.setTag(null);
        textScrollerLabel.setTag(null);
        scrollerDivider1.setTag(null);
        scrollerDivider2.setTag(null);
        scrollerDivider3.setTag(null);
        scrollerDivider4.setTag(null);
        toggleScroller.setTag(null);
        cursorIndicator.setTag(null);
        spinnerScroller.setTag(null);
        triggerCh1Icon.setTag(null);
        triggerCh2Icon.setTag(null);
        triggerMode1Icon.setTag(null);
        triggerMode2Icon.setTag(null);
        triggerMode3Icon.setTag(null);
        triggerSlopeDownIcon.setTag(null);
        triggerSlopeUpIcon.setTag(null);
        buttonAction.setTag(null);
        spinnerAction.setTag(null);
        imageAction.setTag(null);
        // Storing the binding under R.id.dataBinding lets code that holds only the root view get
        // this binding back from it.
        root.setTag(R.id.dataBinding, this);
        
        // Click relays and spinner listeners share one range of numbers with no repeats. Clicks
        // use 1 to 6, 9 to 11, 16 to 18, 21 to 23, 26 to 28, 31 to 33, 35 to 46 and 48 to 62;
        // spinners use the 14 numbers in between. Reusing a number would send two views to the
        // same case.
        onLayoutClick = new ClickRelay(this, 21);
        onMenuClick = new ClickRelay(this, 9);
        onChannelClick = new ClickRelay(this, 61);
        onShareClick = new ClickRelay(this, 37);
        onReportClick = new ClickRelay(this, 49);
        // Built like the click relays, but its number selects a case in onItemSelected instead.
        triggerSpinnerListener = new SpinnerItemListener(this, 13);
        channelSpinnerListener = new SpinnerItemListener(this, 25);
        onScopeClick = new ClickRelay(this, 53);
        onRunClick = new ClickRelay(this, 10);
        onAudioClick = new ClickRelay(this, 22);
        onCsvClick = new ClickRelay(this, 50);
        onFftClick = new ClickRelay(this, 62);
        onCursorClick = new ClickRelay(this, 26);
        onTriggerClick = new ClickRelay(this, 38);
        modeSpinnerListener = new SpinnerItemListener(this, 14);
        onHelpClick = new ClickRelay(this, 54);
        slopeSpinnerListener = new SpinnerItemListener(this, 19);
        onSettingsClick = new ClickRelay(this, 31);
        rateSpinnerListener = new SpinnerItemListener(this, 7);
        onDigitalClick = new ClickRelay(this, 59);
        onRefClick = new ClickRelay(this, 35);
        ch2SpinnerListener = new SpinnerItemListener(this, 47);
        onMenuToggleClick = new ClickRelay(this, 23);
        onFftWindowClick = new ClickRelay(this, 32);
        fftSpinnerListener = new SpinnerItemListener(this, 8);
        ch1SpinnerListener = new SpinnerItemListener(this, 20);
        onScrollerClick = new ClickRelay(this, 48);
        onZoomClick = new ClickRelay(this, 60);
        ch3SpinnerListener = new SpinnerItemListener(this, 24);
        onMathClick = new ClickRelay(this, 36);
        onPlayClick = new ClickRelay(this, 1);
        onPwmClick = new ClickRelay(this, 41);
        onTitleClick = new ClickRelay(this, 17);
        refSpinnerListener = new SpinnerItemListener(this, 29);
        onLayoutHideClick = new ClickRelay(this, 5);
        onFooterClick = new ClickRelay(this, 57);
        onTriggerModeClick = new ClickRelay(this, 33);
        onDownClick = new ClickRelay(this, 45);
        onAudioToggleClick = new ClickRelay(this, 2);
        digitalSpinnerListener = new SpinnerItemListener(this, 30);
        onSaveClick = new ClickRelay(this, 42);
        onFftToggleClick = new ClickRelay(this, 6);
        onUpClick = new ClickRelay(this, 18);
        onRecordClick = new ClickRelay(this, 46);
        onExportClick = new ClickRelay(this, 58);
        pwmSpinnerListener = new SpinnerItemListener(this, 34);
        onChannelZeroToggleClick = new ClickRelay(this, 11);
        onLeftClick = new ClickRelay(this, 39);
        onRightClick = new ClickRelay(this, 51);
        mathSpinnerListener = new SpinnerItemListener(this, 15);
        onLevelClick = new ClickRelay(this, 27);
        onChannelOneToggleClick = new ClickRelay(this, 3);
        onGridClick = new ClickRelay(this, 55);
        onSwitchClick = new ClickRelay(this, 43);
        rateSpinnerAltListener = new SpinnerItemListener(this, 12);
        onBackClick = new ClickRelay(this, 52);
        onChannelTwoToggleClick = new ClickRelay(this, 28);
        onOffsetClick = new ClickRelay(this, 40);
        onGlobalClick = new ClickRelay(this, 4);
        onRateClick = new ClickRelay(this, 16);
        onAutoClick = new ClickRelay(this, 44);
        onCloseClick = new ClickRelay(this, 56);

        // Setting the flag to 2 and requesting a rebind schedules executeBindings, which attaches
        // the relays and listeners to their views. Until that pass runs, taps and selections on
        // these views reach no handler here.
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    // View ids without binding expressions, mapped to their binding index
    static {
        // The 95 passed by the public constructor must stay above the highest slot used here,
        // which is 94. A new id needs a free slot below that size, or the size must grow with it.
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.mainFrame, 63);
        viewIdToIndex.put(R.id.graph, 64);
        viewIdToIndex.put(R.id.graphFFT, 65);
        viewIdToIndex.put(R.id.waveformTitleView, 66);
        viewIdToIndex.put(R.id.scrollerView, 67);
        viewIdToIndex.put(R.id.menuLayout, 68);
        viewIdToIndex.put(R.id.menuContent, 69);
        viewIdToIndex.put(R.id.runButton, 70);
        viewIdToIndex.put(R.id.rateText, 71);
        viewIdToIndex.put(R.id.fft_layout, 72);
        viewIdToIndex.put(R.id.fft_window_layout, 73);
        viewIdToIndex.put(R.id.fftTitle, 74);
        viewIdToIndex.put(R.id.ch_0_layout, 75);
        viewIdToIndex.put(R.id.ch_1_layout, 76);
        viewIdToIndex.put(R.id.ch2Layout, 77);
        viewIdToIndex.put(R.id.ch3Layout, 78);
        viewIdToIndex.put(R.id.refLayout, 79);
        viewIdToIndex.put(R.id.digitalLayout2, 80);
        viewIdToIndex.put(R.id.mathLayout, 81);
        viewIdToIndex.put(R.id.pwmLayout, 82);
        viewIdToIndex.put(R.id.trigger_layout, 83);
        viewIdToIndex.put(R.id.triggerTitle, 84);
        viewIdToIndex.put(R.id.triggerMode, 85);
        viewIdToIndex.put(R.id.triggerSlope, 86);
        viewIdToIndex.put(R.id.triggerValueText, 87);
        viewIdToIndex.put(R.id.audioLayout, 88);
        viewIdToIndex.put(R.id.downButtonsLayout, 89);
        viewIdToIndex.put(R.id.guideline, 90);
        viewIdToIndex.put(R.id.space1, 91);
        viewIdToIndex.put(R.id.space3, 92);
        viewIdToIndex.put(R.id.space4, 93);
        viewIdToIndex.put(R.id.space2, 94);
    }

    /**
     * Runs the action for a click relay's number. Nothing follows the switch, so break and return
     * both simply end the tap.
     */
    @Override
    public final void onItemClick(View sourceView, int viewId) {
        // Most cases read controller once into a local, so the null check and the call use the
        // same object, then pass the tapped view to handleClick; a null controller drops the tap.
        // Example: toggleRun holds onChannelZeroToggleClick, built with 11, so tapping it runs
        // case 11 and calls handleClick(toggleRun). A number with no case leaves the switch and
        // does nothing.
        switch (viewId) {
            case 1:
                ModuleMenuListener controller1 = MainScreenBindingImpl.this.controller;
                if (controller1 != null) {
                    controller1.handleClick(sourceView);
                    return;
                }
                break;
            case 2:
                ModuleMenuListener controller2 = MainScreenBindingImpl.this.controller;
                if (controller2 != null) {
                    controller2.handleClick(sourceView);
                    return;
                }
                break;
            case 3:
                ModuleMenuListener controller3 = MainScreenBindingImpl.this.controller;
                if (controller3 != null) {
                    controller3.handleClick(sourceView);
                    return;
                }
                break;
            case 4:
                ModuleMenuListener controller4 = MainScreenBindingImpl.this.controller;
                if (controller4 != null) {
                    controller4.handleClick(sourceView);
                    return;
                }
                break;
            case 5:
                ModuleMenuListener controller5 = MainScreenBindingImpl.this.controller;
                if (controller5 != null) {
                    controller5.handleClick(sourceView);
                    return;
                }
                break;
            case 6:
                // Requires a controller to be present but uses neither it nor the tapped view: it
                // sends the fixed command 1805 through MainActivity. layoutPwm reaches this case
                // through onFftToggleClick.
                if (MainScreenBindingImpl.this.controller != null) {
                    MainActivity.dispatchCommand(1805);
                    return;
                }
                break;
            case 9:
                ModuleMenuListener controller7 = MainScreenBindingImpl.this.controller;
                if (controller7 != null) {
                    controller7.handleClick(sourceView);
                    return;
                }
                break;
            case 10:
                ModuleMenuListener controller8 = MainScreenBindingImpl.this.controller;
                if (controller8 != null) {
                    controller8.handleClick(sourceView);
                    return;
                }
                break;
            case 11:
                ModuleMenuListener controller9 = MainScreenBindingImpl.this.controller;
                if (controller9 != null) {
                    controller9.handleClick(sourceView);
                    return;
                }
                break;
            case 16:
                ModuleMenuListener controller10 = MainScreenBindingImpl.this.controller;
                if (controller10 != null) {
                    controller10.handleClick(sourceView);
                    return;
                }
                break;
            case 17:
                ModuleMenuListener controller11 = MainScreenBindingImpl.this.controller;
                if (controller11 != null) {
                    controller11.handleClick(sourceView);
                    return;
                }
                break;
            case 18:
                ModuleMenuListener controller12 = MainScreenBindingImpl.this.controller;
                if (controller12 != null) {
                    controller12.handleClick(sourceView);
                    return;
                }
                break;
            case 21:
                ModuleMenuListener controller13 = MainScreenBindingImpl.this.controller;
                if (controller13 != null) {
                    controller13.handleClick(sourceView);
                    return;
                }
                break;
            case 22:
                ModuleMenuListener controller14 = MainScreenBindingImpl.this.controller;
                if (controller14 != null) {
                    controller14.handleClick(sourceView);
                    return;
                }
                break;
            case 23:
                ModuleMenuListener controller15 = MainScreenBindingImpl.this.controller;
                if (controller15 != null) {
                    controller15.handleClick(sourceView);
                    return;
                }
                break;
            case 26:
                ModuleMenuListener controller16 = MainScreenBindingImpl.this.controller;
                if (controller16 != null) {
                    controller16.handleClick(sourceView);
                    return;
                }
                break;
            case 27:
                ModuleMenuListener controller17 = MainScreenBindingImpl.this.controller;
                if (controller17 != null) {
                    controller17.handleClick(sourceView);
                    return;
                }
                break;
            case 28:
                ModuleMenuListener controller18 = MainScreenBindingImpl.this.controller;
                if (controller18 != null) {
                    controller18.handleClick(sourceView);
                    return;
                }
                break;
            case 31:
                ModuleMenuListener controller19 = MainScreenBindingImpl.this.controller;
                if (controller19 != null) {
                    controller19.handleClick(sourceView);
                    return;
                }
                break;
            case 32:
                ModuleMenuListener controller20 = MainScreenBindingImpl.this.controller;
                if (controller20 != null) {
                    controller20.handleClick(sourceView);
                    return;
                }
                break;
            case 33:
                ModuleMenuListener controller21 = MainScreenBindingImpl.this.controller;
                if (controller21 != null) {
                    controller21.handleClick(sourceView);
                    return;
                }
                break;
            case 35:
                ModuleMenuListener controller22 = MainScreenBindingImpl.this.controller;
                if (controller22 != null) {
                    controller22.handleClick(sourceView);
                    return;
                }
                break;
            case 36:
                ModuleMenuListener controller23 = MainScreenBindingImpl.this.controller;
                if (controller23 != null) {
                    controller23.handleClick(sourceView);
                    return;
                }
                break;
            case 37:
                ModuleMenuListener controller24 = MainScreenBindingImpl.this.controller;
                if (controller24 != null) {
                    controller24.handleClick(sourceView);
                    return;
                }
                break;
            case 38:
                ModuleMenuListener controller25 = MainScreenBindingImpl.this.controller;
                if (controller25 != null) {
                    controller25.handleClick(sourceView);
                    return;
                }
                break;
            case 39:
                ModuleMenuListener controller26 = MainScreenBindingImpl.this.controller;
                if (controller26 != null) {
                    controller26.handleClick(sourceView);
                    return;
                }
                break;
            case 40:
                ModuleMenuListener controller27 = MainScreenBindingImpl.this.controller;
                if (controller27 != null) {
                    controller27.handleClick(sourceView);
                    return;
                }
                break;
            case 41:
                ModuleMenuListener controller28 = MainScreenBindingImpl.this.controller;
                if (controller28 != null) {
                    // Cases 41 and 42 set the trigger slope on the controller's device state
                    // directly, without going through handleClick and without the connection
                    // checks that case 43 makes.
                    ScopeController5 device41 = controller28.state;
                    device41.setTriggerSlope(1);
                    return;
                }
                break;
            case 42:
                ModuleMenuListener controller29 = MainScreenBindingImpl.this.controller;
                if (controller29 != null) {
                    ScopeController5 device42 = controller29.state;
                    device42.setTriggerSlope(0);
                    return;
                }
                break;
            // Switches the trigger source to 1, with 3 as the fallback. With no connection, or
            // with fewer than two channels, it stops and shows the matching toast. When
            // getFlagSetting(true) returns false it changes nothing. Every path ends in return,
            // including the one for a null controller.
            case 43:
                ModuleMenuListener controller43 = MainScreenBindingImpl.this.controller;
                if (controller43 != null) {
                    ScopeController5 device43 = controller43.state;
                    
                    // Check device connection
                    if (!device43.isConnected()) {
                        App.showToastResource(R.string.connect_the_scope);
                        return;
                    }
                    // A second channel is required
                    if (device43.getChannelCount() < 2) {
                        App.showToastResource(R.string.ch2_not_available);
                        return;
                    }
                    // Try trigger source 1, fall back to 3
                    if (HostCalls.getFlagSetting(true)) {
                        // setTriggerSource reports whether source 1 was accepted; only on false is
                        // source 3 tried, and that second result is ignored. Example: a device
                        // that rejects 1 ends up on 3.
                        if (!device43.setTriggerSource(1)) {
                            device43.setTriggerSource(3);
                            return;
                        }
                    }
                }
                return;
            // Same pattern as case 43, but for source 0 with 2 as the fallback. It has no
            // connection, channel-count or flag check, so it asks the device whenever a controller
            // exists.
            case 44:
                ModuleMenuListener controller44 = MainScreenBindingImpl.this.controller;
                if (controller44 != null) {
                    ScopeController5 device44 = controller44.state;
                    if (!device44.setTriggerSource(0)) {
                        device44.setTriggerSource(2);
                    }
                }
                return;
            case 45:
                ModuleMenuListener controller45 = MainScreenBindingImpl.this.controller;
                if (controller45 != null) {
                    ScopeController5 device45 = controller45.state;
                    // Starts acquisition on the device state directly. buttonAction reaches this
                    // case through onDownClick, built with 45.
                    device45.startAcquisition();
                }
                return;
            case 46:
                ModuleMenuListener controller46 = MainScreenBindingImpl.this.controller;
                if (controller46 != null) controller46.handleClick(sourceView);
                return;
            // Reached from textAudioLabel through onScrollerClick, built with 48. Unlike most
            // cases it works on the controller's views, not through handleClick.
            case 48:
                ModuleMenuListener controller48 = MainScreenBindingImpl.this.controller;
                if (controller48 != null) {
                    ScrollerGraphView scroller = controller48.views.scrollerGraphView;
                    // A visible scroller is hidden, and any other visibility, invisible or gone,
                    // makes it visible. Either way the new state is stored as a boolean under the
                    // key sv.
                    if (scroller.getVisibility() == android.view.View.VISIBLE) {
                        scroller.setVisibility(android.view.View.GONE);
                        FeatureFlags2.putBoolean2("sv", false);
                    } else {
                        // updateLayout runs before the view is made visible, so the scroller has
                        // been laid out again by the time it appears.
                        scroller.updateLayout();
                        scroller.setVisibility(android.view.View.VISIBLE);
                        FeatureFlags2.putBoolean2("sv", true);
                    }
                }
                return;
            // Reached from textRefLabel through onReportClick, built with 49. It captures the
            // screen in one of several ways, depending on the run state and two feature checks.
            case 49:
                ModuleMenuListener controller49 = MainScreenBindingImpl.this.controller;
                if (controller49 != null) {
                    ScopeController5 device49 = controller49.state;
                    // The device is stopped here only when isStopping reports true; an acquisition
                    // in any other state is left as it is before the capture.
                    if (device49.isStopping()) {
                        device49.stopAcquisition();
                    }
                    // While ChartAxes.isRunning is true, the oscilloscope overlay is saved as a
                    // JPEG and shared. Otherwise the graph goes to a report dialog, a background
                    // task or a saved screenshot.
                    if (ChartAxes.isRunning()) {
                        // The overlay is set to 4000 before drawing and back to 4001 after
                        // sharing, so the capture sits between the two calls. If saving or sharing
                        // throws, the second call is skipped and the overlay keeps 4000.
                        controller49.handler.overlay.setSize(4000);
                        OscilloscopeView oscilloscope = controller49.handler.overlay;
                        // Each capture writes to the same fixed file name in the app cache
                        // directory, and that file is what gets shared.
                        File screenshotFile = new File(App.appContext.getCacheDir(), "Screenshot.jpg");
                        MathUtils.saveDrawingJpeg(oscilloscope, screenshotFile);
                        FileUtils.shareImage(screenshotFile, App.appContext.getResources().getString(R.string.share));
                        controller49.handler.overlay.setSize(4001);
                    } else {
                        // The cursor and separatorB are hidden before the chosen path runs and
                        // shown again once it returns. A dialog shown or a task started there is
                        // restored right after the call, not when its work ends.
                        controller49.views.scopeGraphView.setCursorVisible(false);
                        controller49.views.separatorB.setVisibility(android.view.View.GONE);
                        // Two feature checks choose among three outputs. With both on, the report
                        // settings dialog is shown. With only the first on, a BackgroundTask
                        // starts on the scope graph. With the first off, a screenshot of
                        // layoutMath named after the signal is saved.
                        if (FeatureFlags.checkFeature(1627350168L, false)) {
                            if (FeatureFlags.checkFeature(1658927003L, false)) {
                                MainActivity activity = MainActivity.getInstance();
                                VehicleInfo header49 = controller49.controller.header;
                                // The dialog title is the header serial; when that is null it
                                // falls back to the stored setRepT string, whose default is HScope
                                // Report. The callback gets 1 here, while case 50 builds its
                                // callback with 0.
                                String reportTitle = header49.serial;
                                if (reportTitle == null) {
                                    reportTitle = FeatureFlags2.getString2("setRepT", "HScope Report");
                                }
                                ReportSettingsDialog.showWithText(activity, reportTitle, new RecordActionCallback(controller49, 1));
                            } else {
                                ScopeGraphView graphView = controller49.views.scopeGraphView;
                                Session session49 = controller49.controller;
                                new BackgroundTask(session49, 0, graphView).start();
                            }
                        } else {
                            ScreenshotSaver.saveScreenshot(controller49.views.layoutMath, controller49.controller.header.getSignalName());
                        }
                        controller49.views.scopeGraphView.setCursorVisible(true);
                        controller49.views.separatorB.setVisibility(android.view.View.VISIBLE);
                    }
                }
                return;
            case 50:
                ModuleMenuListener controller50 = MainScreenBindingImpl.this.controller;
                // Runs only when a controller exists and its header's hasData is false; otherwise
                // it breaks and the tap does nothing. Reached from labelTimebase through
                // onCsvClick.
                if (controller50 != null && !controller50.controller.header.hasData) {
                    ScopeController5 device50 = controller50.state;
                    if (device50.isStopping()) {
                        device50.stopAcquisition();
                    }
                    // A stopping acquisition is stopped first. Then getFlagSettingAlt(true) and a
                    // storage permission check with true must both pass, or the tap ends before
                    // any export starts.
                    if (!HostCalls.getFlagSettingAlt(true) || !FileUtils.checkStoragePermission(true)) {
                        break;
                    }
                    // In mode 2 the CSV export runs right here, provided the feature check passes;
                    // if it fails, the tap ends with nothing done. In any other mode
                    // ActionRunner.show takes over instead.
                    if (MainActivity.isMode(2)) {
                        if (FeatureFlags.checkFeature(1690387200L, true)) {
                            // The export state and the session come from MainActivity, not from
                            // this controller. Locking on the export state makes the check of
                            // state.state and the change to 1 a single step. A second tap during
                            // an export therefore sees a nonzero state and returns.
                            MainActivity.ZipExporter exporter = MainActivity.getExporter();
                            ConnectionState state = exporter.exportState;
                            Session session = MainActivity.getInstance().scopeState;
                            synchronized (state) {
                                // Permission is checked again inside the lock, this time with
                                // false; if it fails, the tap ends without a message.
                                if (!FileUtils.checkStoragePermission(false)) {
                                    return;
                                }
                                // Only a recorded session is exported. An unrecorded one falls out
                                // of the lock and shows the no_data_recorded toast.
                                if (session.recorded) {
                                    if (state.state != 0) {
                                        return;
                                    }
                                    // Stops the session's device, which is read through
                                    // MainActivity rather than through this controller's state.
                                    if (session.device.isStopping()) {
                                        session.device.stopAcquisition();
                                    }
                                    // Marks the export busy before the work is handed off. While
                                    // state.state stays nonzero, every later tap returns at the
                                    // check above.
                                    state.state = 1;

                                    // Builds the recording from the session's float record. The
                                    // output file gets the prefix Scope, the session's signal name
                                    // and the extension csv.
                                    ParsedRecording rec = ParsedRecording.fromFloatRecord(session);
                                    rec.outputFile = FileUtils.createFile("Scope", session.header.getSignalName(), "csv");

                                    // Shows the loading indicator, then runs ExportTask on a new
                                    // single-thread executor, so the export work runs off the
                                    // thread that delivered the click. The tap itself returns at
                                    // once.
                                    MainActivity.updateDrawRect(R.string.loading, 1, 4, null);
                                    Executors.newSingleThreadExecutor().execute(new ExportTask(state, rec, 0));
                                    return;
                                }
                            }
                            App.showToastResource(R.string.no_data_recorded);
                            return;
                        }
                        break;
                    }
                    // Non-mode-2 path: passes the current MainActivity, the signal name and a
                    // callback built with 0 to ActionRunner.show.
                    ActionRunner.show(MainActivity.getInstance(), controller50.controller.header.getSignalName(), new RecordActionCallback(controller50, 0), null);
                    return;
                }
                break;
            case 51:
                ModuleMenuListener controller51 = MainScreenBindingImpl.this.controller;
                if (controller51 != null) {
                    controller51.handleClick(sourceView);
                }
                return;
            case 52:
                ModuleMenuListener controller52 = MainScreenBindingImpl.this.controller;
                if (controller52 != null) {
                    controller52.handleClick(sourceView);
                }
                return;
            case 53:
                if (MainScreenBindingImpl.this.controller != null) {
                    // Requires a controller but does not use it: it dismisses the exporter panel
                    // first, then opens the settings fragment with 1. textScrollerLabel reaches
                    // this case through onScopeClick.
                    MainActivity.ZipExporter.dismissPanel();
                    SettingsFragment.open(1);
                    return;
                }
                break;
            case 54:
                ModuleMenuListener controller54 = MainScreenBindingImpl.this.controller;
                if (controller54 != null) {
                    controller54.handleClick(sourceView);
                }
                return;
            case 55:
                // Hides the tapped view itself and works even with a null controller; a null view
                // is ignored. frameContent holds this relay, onGridClick, so tapping frameContent
                // makes it gone.
                if (sourceView != null) {
                    sourceView.setVisibility(android.view.View.GONE);
                }
                return;
            case 56:
                ModuleMenuListener controller56 = MainScreenBindingImpl.this.controller;
                if (controller56 != null) {
                    controller56.handleClick(sourceView);
                }
                return;
            case 57:
                ModuleMenuListener controller57 = MainScreenBindingImpl.this.controller;
                if (controller57 != null) {
                    controller57.handleClick(sourceView);
                }
                return;
            case 58:
                ModuleMenuListener controller58 = MainScreenBindingImpl.this.controller;
                if (controller58 != null) {
                    controller58.handleClick(sourceView);
                }
                return;
            case 59:
                ModuleMenuListener controller59 = MainScreenBindingImpl.this.controller;
                if (controller59 != null) {
                    controller59.handleClick(sourceView);
                }
                return;
            case 60:
                ModuleMenuListener controller60 = MainScreenBindingImpl.this.controller;
                if (controller60 != null) {
                    controller60.handleClick(sourceView);
                }
                return;
            case 61:
                ModuleMenuListener controller61 = MainScreenBindingImpl.this.controller;
                if (controller61 != null) {
                    controller61.handleClick(sourceView);
                }
                return;
            case 62:
                ModuleMenuListener controller62 = MainScreenBindingImpl.this.controller;
                if (controller62 != null) {
                    controller62.handleClick(sourceView);
                }
                return;
        }
    }

    /**
     * Each of the 14 spinner numbers passes the position and the spinner to handleSpinnerSelection
     * when a controller is present. A null controller or an unknown number leaves the selection
     * unhandled here. Example: spinnerPwmChannel holds rateSpinnerListener, built with 7, so
     * selecting position p calls handleSpinnerSelection(p, spinnerPwmChannel).
     */
    @Override
    public final void onItemSelected(int id, MaterialSpinner spinner, int position) {
        switch (id) {
            case 7:
                ModuleMenuListener controller7 = MainScreenBindingImpl.this.controller;
                if (controller7 != null) {
                    controller7.handleSpinnerSelection(position, spinner);
                }
                break;
            case 8:
                ModuleMenuListener controller8 = MainScreenBindingImpl.this.controller;
                if (controller8 != null) {
                    controller8.handleSpinnerSelection(position, spinner);
                }
                break;
            case 12:
                ModuleMenuListener controller12 = MainScreenBindingImpl.this.controller;
                if (controller12 != null) {
                    controller12.handleSpinnerSelection(position, spinner);
                }
                break;
            case 13:
                ModuleMenuListener controller13 = MainScreenBindingImpl.this.controller;
                if (controller13 != null) {
                    controller13.handleSpinnerSelection(position, spinner);
                }
                break;
            case 14:
                ModuleMenuListener controller14 = MainScreenBindingImpl.this.controller;
                if (controller14 != null) {
                    controller14.handleSpinnerSelection(position, spinner);
                }
                break;
            case 15:
                ModuleMenuListener controller15 = MainScreenBindingImpl.this.controller;
                if (controller15 != null) {
                    controller15.handleSpinnerSelection(position, spinner);
                }
                break;
            case 19:
                ModuleMenuListener controller19 = MainScreenBindingImpl.this.controller;
                if (controller19 != null) {
                    controller19.handleSpinnerSelection(position, spinner);
                }
                break;
            case 20:
                ModuleMenuListener controller20 = MainScreenBindingImpl.this.controller;
                if (controller20 != null) {
                    controller20.handleSpinnerSelection(position, spinner);
                }
                break;
            case 24:
                ModuleMenuListener controller24 = MainScreenBindingImpl.this.controller;
                if (controller24 != null) {
                    controller24.handleSpinnerSelection(position, spinner);
                }
                break;
            case 25:
                ModuleMenuListener controller25 = MainScreenBindingImpl.this.controller;
                if (controller25 != null) {
                    controller25.handleSpinnerSelection(position, spinner);
                }
                break;
            case 29:
                ModuleMenuListener controller29 = MainScreenBindingImpl.this.controller;
                if (controller29 != null) {
                    controller29.handleSpinnerSelection(position, spinner);
                }
                break;
            case 30:
                ModuleMenuListener controller30 = MainScreenBindingImpl.this.controller;
                if (controller30 != null) {
                    controller30.handleSpinnerSelection(position, spinner);
                }
                break;
            case 34:
                ModuleMenuListener controller34 = MainScreenBindingImpl.this.controller;
                if (controller34 != null) {
                    controller34.handleSpinnerSelection(position, spinner);
                }
                break;
            case 47:
                ModuleMenuListener controller47 = MainScreenBindingImpl.this.controller;
                if (controller47 != null) {
                    controller47.handleSpinnerSelection(position, spinner);
                }
                break;
        }
    }

    /**
     * Any nonzero flag counts as pending. That includes -1 before the constructor ends, and 2
     * until the first executeBindings clears it.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long x;
        // Reads and clears the flags in one locked step, then does the listener wiring outside the
        // lock using the copy. A bit set after the clear therefore stays for the next pass.
        synchronized (this) {
            x = dirtyFlags;
            dirtyFlags = 0;
        }
        // Within this class only the constructor sets this bit, so the block runs on the first
        // pass. A later pass with no new bits does nothing.
        if ((x & 2L) != 0) {
            // Spinners get their listener by plain field assignment, and clickable views through
            // setOnClickListener. The listener each view receives decides its case: for example,
            // spinnerChannel1 gets mathSpinnerListener, built with 15.
            spinnerChannel1.onItemSelectedListener = mathSpinnerListener;
            spinnerChannel2.onItemSelectedListener = modeSpinnerListener;
            spinnerChannel3.onItemSelectedListener = ch1SpinnerListener;
            spinnerChannel4.onItemSelectedListener = slopeSpinnerListener;
            spinnerTimebase.onItemSelectedListener = channelSpinnerListener;
            spinnerTrigger.onItemSelectedListener = ch3SpinnerListener;
            spinnerMathOperand.onItemSelectedListener = digitalSpinnerListener;
            spinnerFftWindow.onItemSelectedListener = refSpinnerListener;
            // toggleRun, imageChannel1Icon and imageChannel2Icon get relays 11, 3 and 61. All
            // three forward to handleClick, so only the view passed along differs between them.
            toggleRun.setOnClickListener(onChannelZeroToggleClick);
            imageChannel1Icon.setOnClickListener(onChannelOneToggleClick);
            imageChannel2Icon.setOnClickListener(onChannelClick);
            separatorTop.setOnClickListener(onRecordClick);
            spinnerDigitalChannel.onItemSelectedListener = ch2SpinnerListener;
            separatorA.setOnClickListener(onLayoutHideClick);
            separatorB.setOnClickListener(onGlobalClick);
            imageScopeIcon1.setOnClickListener(onPlayClick);
            imageScopeIcon2.setOnClickListener(onZoomClick);
            digitalDivider1.setOnClickListener(onRateClick);
            digitalDivider2.setOnClickListener(onLayoutClick);
            digitalDivider3.setOnClickListener(onCursorClick);
            digitalDivider4.setOnClickListener(onSettingsClick);
            toggleChannel2.setOnClickListener(onMenuClick);
            buttonRunState.setOnClickListener(onRefClick);
            separator4.setOnClickListener(onUpClick);
            separator5.setOnClickListener(onMenuToggleClick);
            separator6.setOnClickListener(onChannelTwoToggleClick);
            separator7.setOnClickListener(onTriggerModeClick);
            measureIndicator.setOnClickListener(onShareClick);
            // labelTimebase gets relay 50, the CSV export case, which does nothing unless the
            // controller's header has hasData false.
            labelTimebase.setOnClickListener(onCsvClick);
            imageTriggerIcon.setOnClickListener(onFooterClick);
            spinnerTriggerSource.onItemSelectedListener = rateSpinnerAltListener;
            textStatus.setOnClickListener(onRightClick);
            imageRunIcon.setOnClickListener(onFftClick);
            imageMathIcon.setOnClickListener(onCloseClick);
            spinnerMathSource.onItemSelectedListener = pwmSpinnerListener;
            imageFftIcon.setOnClickListener(onAudioToggleClick);
            // layoutPwm gets relay 6, which sends a fixed command instead of forwarding the view;
            // frameContent, two lines down, gets relay 55, which hides it.
            layoutPwm.setOnClickListener(onFftToggleClick);
            textPwmFrequency.setOnClickListener(onBackClick);
            frameContent.setOnClickListener(onGridClick);
            textPwmDuty.setOnClickListener(onHelpClick);
            imagePwmIcon.setOnClickListener(onDigitalClick);
            spinnerPwmChannel.onItemSelectedListener = rateSpinnerListener;
            // textRefLabel, textAudioLabel and textScrollerLabel get relays 49, 48 and 53: the
            // screenshot or report case, the scroller toggle and the settings case.
            textRefLabel.setOnClickListener(onReportClick);
            textAudioLabel.setOnClickListener(onScrollerClick);
            textScrollerLabel.setOnClickListener(onScopeClick);
            scrollerDivider1.setOnClickListener(onTitleClick);
            scrollerDivider2.setOnClickListener(onAudioClick);
            scrollerDivider3.setOnClickListener(onLevelClick);
            scrollerDivider4.setOnClickListener(onFftWindowClick);
            toggleScroller.setOnClickListener(onRunClick);
            cursorIndicator.setOnClickListener(onMathClick);
            spinnerScroller.onItemSelectedListener = fftSpinnerListener;
            // The slope and source icons show the current state (ScopeFragment.updateTriggerIndicators),
            // so each takes the relay that moves to the other state: CH1 to 43 (source 1), CH2 to 44
            // (source 0), the rising icon to 41 (slope 1), the falling icon to 42 (slope 0).
            triggerCh1Icon.setOnClickListener(onSwitchClick);
            triggerCh2Icon.setOnClickListener(onAutoClick);
            triggerMode1Icon.setOnClickListener(onTriggerClick);
            triggerMode2Icon.setOnClickListener(onLeftClick);
            triggerMode3Icon.setOnClickListener(onOffsetClick);
            triggerSlopeDownIcon.setOnClickListener(onSaveClick);
            triggerSlopeUpIcon.setOnClickListener(onPwmClick);
            // buttonAction gets relay 45, which starts acquisition. spinnerAction gets spinner
            // number 13, and imageAction gets relay 58, which forwards to handleClick.
            buttonAction.setOnClickListener(onDownClick);
            spinnerAction.onItemSelectedListener = triggerSpinnerListener;
            imageAction.setOnClickListener(onExportClick);
        }
    }

}
