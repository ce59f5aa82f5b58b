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

/**
 * View binding for the main scope screen; it holds a final reference to each view passed to the
 * constructor.
 */
public abstract class ScopeMainBinding extends ViewDataBinding {
    public final FrameLayout bottomFrame;

    public final RecyclerView channelList;

    public final TextView infoText;

    public final TextView measureText;

    public final TextView statusText;

    public final TextView timebaseText;

    public final TextView triggerText;

    public final FrameLayout topFrame;

    public ButtonActionHandler mViewModel;

    public final VoltTextView voltText1;

    public final VoltTextView voltText2;

    public final VoltTextView voltText3;

    public final VoltTextView voltText4;

    public final VoltLCDView lcdView;

    public final FrameLayout frameA;

    public final FrameLayout frameB;

    public final RelativeLayout relativeA;

    public final FrameLayout frameD;

    public final FrameLayout frameE;

    public final FrameLayout frameF;

    public final DataLoggerGraphView graphView;

    public final RelativeLayout relativeB;

    public final LinearLayout linearLayout;

    public final VoltmeterMasterView voltmeterView;

    public final ConstraintLayout constraintLayout;

    public final ScrollView scrollView;

    public final RelativeLayout relativeC;

    public final MaterialSpinner spinner;

    public final TextView footerText;

    /**
     * Many constructor parameter names differ from the fields they fill, for example linearLayout4
     * goes to relativeB, llVoltmeter to linearLayout, graphVoltmeter to voltmeterView, lab to
     * constraintLayout, scrollpad to scrollView, zoomABContainer to relativeC, sampleRateSpinner
     * to spinner and lcdCaption to footerText.
     */
    public ScopeMainBinding(DataBindingComponent _bindingComponent, View _root, FrameLayout topFrame, FrameLayout bottomFrame, RecyclerView channelList, TextView statusText, TextView timebaseText, TextView triggerText, TextView measureText, TextView infoText, VoltTextView voltText1, VoltTextView voltText2, VoltTextView voltText3, VoltTextView voltText4, VoltLCDView lcdView, FrameLayout frA, FrameLayout frB, RelativeLayout relA, FrameLayout frameD, FrameLayout frameE, FrameLayout frameF, DataLoggerGraphView graphView, RelativeLayout linearLayout4, LinearLayout llVoltmeter, VoltmeterMasterView graphVoltmeter, ConstraintLayout lab, ScrollView scrollpad, RelativeLayout zoomABContainer, MaterialSpinner sampleRateSpinner, TextView lcdCaption) {
        // The base class receives the root view before the component, the reverse of this
        // constructor's own order.
        super(_root, _bindingComponent);
        this.topFrame = topFrame;
        this.bottomFrame = bottomFrame;
        this.channelList = channelList;
        this.statusText = statusText;
        this.timebaseText = timebaseText;
        this.triggerText = triggerText;
        this.measureText = measureText;
        this.infoText = infoText;
        this.voltText1 = voltText1;
        this.voltText2 = voltText2;
        this.voltText3 = voltText3;
        this.voltText4 = voltText4;
        this.lcdView = lcdView;
        this.frameA = frA;
        this.frameB = frB;
        this.relativeA = relA;
        this.frameD = frameD;
        this.frameE = frameE;
        this.frameF = frameF;
        this.graphView = graphView;
        this.relativeB = linearLayout4;
        this.linearLayout = llVoltmeter;
        this.voltmeterView = graphVoltmeter;
        this.constraintLayout = lab;
        this.scrollView = scrollpad;
        this.relativeC = zoomABContainer;
        this.spinner = sampleRateSpinner;
        this.footerText = lcdCaption;
    }
}
