/*
 * Abstract data binding for a screen layout that keeps final references to its views, all passed
 * in through the constructor. The only mutable state is the view model set through setViewModel.
 * onFieldChange and setVariable both return false for every input, and invalidateAll only requests
 * a rebind, so the generated subclass does the actual view updates.
 */
package com.mideto;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.hscope.graph.DataLoggerGraphView;
import com.mideto.hscope.graph.VoltLCDView;
import com.mideto.hscope.graph.VoltTextView;
import com.mideto.hscope.ui.VoltmeterMasterView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public abstract class ScopeMainBinding extends ViewDataBinding {
    public final FrameLayout bottomFrame;

    public final RecyclerView channelList;

    public final TextView sourceButton4;

    public final TextView sourceButton3;

    public final TextView importButton;

    public final TextView sourceButton1;

    public final TextView sourceButton2;

    public final FrameLayout topFrame;

    /**
     * The only non-final field; setViewModel assigns it after construction.
     */
    public ButtonActionHandler mViewModel;

    public final VoltTextView minLabel;

    public final VoltTextView maxLabel;

    public final VoltTextView freqLabel;

    public final VoltTextView dutyLabel;

    public final VoltLCDView lcdView;

    public final FrameLayout indicator1;

    public final FrameLayout indicator2;

    public final RelativeLayout loggerPanel;

    public final FrameLayout loggerBlink;

    public final FrameLayout loggerIcon;

    public final FrameLayout loggerTimeIcon;

    public final DataLoggerGraphView graphView;

    public final RelativeLayout controlsView;

    public final LinearLayout masterPanel;

    public final VoltmeterMasterView masterView;

    public final ConstraintLayout menuBackground;

    public final ScrollView spacerView;

    public final RelativeLayout mainMenuButton;

    public final MaterialSpinner channelSpinner;

    public final TextView screenshotButton;

    /**
     * Many constructor parameter names differ from the fields they fill, for example linearLayout4
     * goes to controlsView, llVoltmeter to linearLayout, graphVoltmeter to voltmeterView, lab to
     * constraintLayout, scrollpad to scrollView, zoomABContainer to relativeC, sampleRateSpinner
     * to spinner and lcdCaption to footerText.
     */
    public ScopeMainBinding(DataBindingComponent _bindingComponent, View _root, FrameLayout topFrame, FrameLayout bottomFrame, RecyclerView channelList, TextView statusText, TextView timebaseText, TextView triggerText, TextView measureText, TextView infoText, VoltTextView voltText1, VoltTextView voltText2, VoltTextView voltText3, VoltTextView voltText4, VoltLCDView lcdView, FrameLayout frA, FrameLayout frB, RelativeLayout relA, FrameLayout frameD, FrameLayout frameE, FrameLayout frameF, DataLoggerGraphView graphView, RelativeLayout linearLayout4, LinearLayout llVoltmeter, VoltmeterMasterView graphVoltmeter, ConstraintLayout lab, ScrollView scrollpad, RelativeLayout zoomABContainer, MaterialSpinner sampleRateSpinner, TextView lcdCaption) {
        // The final 0 is the ViewDataBinding local field count, so no observable fields are
        // tracked; this matches onFieldChange always returning false.
        super(_bindingComponent, _root, 0);
        this.topFrame = topFrame;
        this.bottomFrame = bottomFrame;
        this.channelList = channelList;
        // Parameter names do not match the fields: statusText, timebaseText, triggerText,
        // measureText and infoText fill importButton and then sourceButton1 through 4, so callers
        // have to pass the views in this exact order.
        this.importButton = statusText;
        this.sourceButton1 = timebaseText;
        this.sourceButton2 = triggerText;
        this.sourceButton3 = measureText;
        this.sourceButton4 = infoText;
        // voltText1 through voltText4 become the min, max, freq and duty labels, in that order.
        this.minLabel = voltText1;
        this.maxLabel = voltText2;
        this.freqLabel = voltText3;
        this.dutyLabel = voltText4;
        this.lcdView = lcdView;
        // frA and frB become the two indicators, and relA, frameD, frameE and frameF become the
        // logger panel, blink, icon and time icon.
        this.indicator1 = frA;
        this.indicator2 = frB;
        this.loggerPanel = relA;
        this.loggerBlink = frameD;
        this.loggerIcon = frameE;
        this.loggerTimeIcon = frameF;
        this.graphView = graphView;
        // From here linearLayout4 fills controlsView, llVoltmeter masterPanel, graphVoltmeter
        // masterView, lab menuBackground, scrollpad spacerView, zoomABContainer mainMenuButton,
        // sampleRateSpinner channelSpinner and lcdCaption screenshotButton.
        this.controlsView = linearLayout4;
        this.masterPanel = llVoltmeter;
        this.masterView = graphVoltmeter;
        this.menuBackground = lab;
        this.spacerView = scrollpad;
        this.mainMenuButton = zoomABContainer;
        this.channelSpinner = sampleRateSpinner;
        this.screenshotButton = lcdCaption;
    }

    /**
     * Only stores the reference and requests no rebind; invalidateAll is what asks for one.
     */
    public void setViewModel(ButtonActionHandler v) { mViewModel = v; }
    @Override protected boolean onFieldChange(int id, Object o, int f) { return false; }
    /**
     * Refuses every variable id, so the view model can only be supplied through setViewModel.
     */
    @Override public boolean setVariable(int id, Object v) { return false; }
    @Override public void invalidateAll() { requestRebind(); }
}
