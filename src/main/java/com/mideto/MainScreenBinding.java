/*
 * Keeps a direct reference to each view of the main screen, so controller code can reach its
 * spinners, toggles, graph views and channel panels without looking them up. The constructor
 * receives every view already created and stores each in a final field; the only mutable field is
 * controller, a ModuleMenuListener assigned after construction. No layout variables are bound:
 * setVariable and onFieldChange both return false, and invalidateAll only asks the base class to
 * rebind. Because the class is abstract, a subclass has to supply the rest of ViewDataBinding's
 * work, such as executeBindings and hasPendingBindings.
 */
package com.mideto;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.hscope.ModuleMenuListener;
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

public abstract class MainScreenBinding extends ViewDataBinding {
    /**
     * Every final view field is filled once in the constructor from the argument in the same
     * position and is never reassigned, so moving a view to another field means changing the
     * caller's argument order.
     */
    public final MaterialSpinner spinnerChannel1;
    public final MaterialSpinner spinnerChannel2;
    public final MaterialSpinner spinnerChannel3;
    public final MaterialSpinner spinnerChannel4;
    public final MaterialSpinner spinnerTimebase;
    public final MaterialSpinner spinnerTrigger;
    public final MaterialSpinner spinnerMathOperand;
    public final MaterialSpinner spinnerFftWindow;
    public final ToggleButton toggleRun;
    public final ImageView imageChannel1Icon;
    public final ImageView imageChannel2Icon;
    public final ChannelAudioView channelAudioView;
    public final View separatorTop;
    public final MaterialSpinner spinnerDigitalChannel;
    /**
     * Holds the view passed as separator1; separatorB below holds the view passed as separator2.
     */
    public final View separatorA;
    public final View separatorB;
    public final ChannelScopeView channelScopeView1;
    public final ChannelScopeView channelScopeView2;
    public final ChannelScopeView channelScopeView3;
    public final ChannelScopeView channelScopeView4;
    public final ImageView imageScopeIcon1;
    public final ImageView imageScopeIcon2;
    public final ChannelDigitalView channelDigitalView;
    public final View digitalDivider1;
    public final View digitalDivider2;
    public final View digitalDivider3;
    public final View digitalDivider4;
    public final ToggleButton toggleChannel2;
    /**
     * Holds the view passed as separator3, so the field and parameter names differ here.
     */
    public final View buttonRunState;
    /**
     * The fields separator4 through separator7 match their parameters by name and by position,
     * unlike the renamed separator fields around them.
     */
    public final View separator4;
    public final View separator5;
    public final View separator6;
    public final View separator7;
    /**
     * Holds the view passed as separator8.
     */
    public final View measureIndicator;
    public final TextView labelTimebase;
    public final ImageView imageTriggerIcon;
    public final MaterialSpinner spinnerTriggerSource;
    /**
     * A separate argument from the root given to the base constructor; nothing in this class ties
     * the two to the same view.
     */
    public final ConstraintLayout layoutRoot;
    public final SimpleTextView textMeasurement;
    public final FFTWindowView fftWindowView;
    public final ScopeGraphView scopeGraphView;
    public final FFTGraphView fftGraphView;
    public final TextView textStatus;
    public final ImageView imageRunIcon;
    public final RelativeLayout layoutMath;
    public final ImageView imageMathIcon;
    public final MathChannelView mathChannelView;
    public final MaterialSpinner spinnerMathSource;
    public final ConstraintLayout layoutFft;
    public final ScrollView scrollView;
    public final ImageView imageFftIcon;
    public final RelativeLayout layoutPwm;
    public final TextView textPwmFrequency;
    public final FrameLayout frameContent;
    public final TextView textPwmDuty;
    public final ImageView imagePwmIcon;
    public final PWMView pwmView;
    public final MaterialSpinner spinnerPwmChannel;
    public final SimpleTextView textCursor;
    public final ChannelRefView channelRefView;
    public final ImageView imageRefIcon;
    public final TextView textRefLabel;
    public final TextView textAudioLabel;
    public final ScrollerGraphView scrollerGraphView;
    public final TextView textScrollerLabel;
    public final View scrollerDivider1;
    public final View scrollerDivider2;
    public final View scrollerDivider3;
    public final View scrollerDivider4;
    public final ToggleButton toggleScroller;
    /**
     * Holds the view passed as separator9.
     */
    public final View cursorIndicator;
    public final MaterialSpinner spinnerScroller;
    /**
     * triggerCh1Icon and triggerCh2Icon hold the views passed as separator10 and separator11; both
     * are typed as plain View, so only View methods are available on them without a cast.
     */
    public final View triggerCh1Icon;
    public final View triggerCh2Icon;
    public final ConstraintLayout layoutChannel2;
    /**
     * The three trigger mode fields and the two slope fields hold the views passed as separator12
     * through separator16, in declaration order: triggerMode1Icon gets separator12 and
     * triggerSlopeUpIcon gets separator16.
     */
    public final View triggerMode1Icon;
    public final View triggerMode2Icon;
    public final View triggerMode3Icon;
    public final View triggerSlopeDownIcon;
    public final View triggerSlopeUpIcon;
    public final SimpleTextView textDecodeValue;
    public final TextView textDecodeLabel;
    public final Button buttonAction;
    public final TextView textActionLabel;
    public final MaterialSpinner spinnerAction;
    public final ImageView imageAction;
    /**
     * The only non-final field. Nothing in this class sets it, and setVariable ignores every id,
     * so it stays null until other code assigns it directly.
     */
    public ModuleMenuListener controller;

    /**
     * Takes the binding component and root view, followed by 86 views in field declaration order.
     * Many of them share the View or MaterialSpinner type, so swapping two of those arguments
     * still compiles but stores each view in the other's field.
     */
    public MainScreenBinding(DataBindingComponent component, View root, MaterialSpinner spinnerChannel1, MaterialSpinner spinnerChannel2, MaterialSpinner spinnerChannel3, MaterialSpinner spinnerChannel4, MaterialSpinner spinnerTimebase, MaterialSpinner spinnerTrigger, MaterialSpinner spinnerMathOperand, MaterialSpinner spinnerFftWindow, ToggleButton toggleRun, ImageView imageChannel1Icon, ImageView imageChannel2Icon, ChannelAudioView channelAudioView, View separatorTop, MaterialSpinner spinnerDigitalChannel, View separator1, View separator2, ChannelScopeView channelScopeView1, ChannelScopeView channelScopeView2, ChannelScopeView channelScopeView3, ChannelScopeView channelScopeView4, ImageView imageScopeIcon1, ImageView imageScopeIcon2, ChannelDigitalView channelDigitalView, View digitalDivider1, View digitalDivider2, View digitalDivider3, View digitalDivider4, ToggleButton toggleChannel2, View separator3, View separator4, View separator5, View separator6, View separator7, View separator8, TextView labelTimebase, ImageView imageTriggerIcon, MaterialSpinner spinnerTriggerSource, ConstraintLayout layoutRoot, SimpleTextView textMeasurement, FFTWindowView fftWindowView, ScopeGraphView scopeGraphView, FFTGraphView fftGraphView, TextView textStatus, ImageView imageRunIcon, RelativeLayout layoutMath, ImageView imageMathIcon, MathChannelView mathChannelView, MaterialSpinner spinnerMathSource, ConstraintLayout layoutFft, ScrollView scrollView, ImageView imageFftIcon, RelativeLayout layoutPwm, TextView textPwmFrequency, FrameLayout frameContent, TextView textPwmDuty, ImageView imagePwmIcon, PWMView pwmView, MaterialSpinner spinnerPwmChannel, SimpleTextView textCursor, ChannelRefView channelRefView, ImageView imageRefIcon, TextView textRefLabel, TextView textAudioLabel, ScrollerGraphView scrollerGraphView, TextView textScrollerLabel, View scrollerDivider1, View scrollerDivider2, View scrollerDivider3, View scrollerDivider4, ToggleButton toggleScroller, View separator9, MaterialSpinner spinnerScroller, View separator10, View separator11, ConstraintLayout layoutChannel2, View separator12, View separator13, View separator14, View separator15, View separator16, SimpleTextView textDecodeValue, TextView textDecodeLabel, Button buttonAction, TextView textActionLabel, MaterialSpinner spinnerAction, ImageView imageAction) {
        // The final 0 is ViewDataBinding's count of local observable fields; with none registered,
        // onFieldChange is never given anything to track.
        super(component, root, 0);
        // Assignments do no null checks, so a null argument is stored as it is and fails only when
        // that field is first dereferenced.
        this.spinnerChannel1 = spinnerChannel1;
        this.spinnerChannel2 = spinnerChannel2;
        this.spinnerChannel3 = spinnerChannel3;
        this.spinnerChannel4 = spinnerChannel4;
        this.spinnerTimebase = spinnerTimebase;
        this.spinnerTrigger = spinnerTrigger;
        this.spinnerMathOperand = spinnerMathOperand;
        this.spinnerFftWindow = spinnerFftWindow;
        this.toggleRun = toggleRun;
        this.imageChannel1Icon = imageChannel1Icon;
        this.imageChannel2Icon = imageChannel2Icon;
        this.channelAudioView = channelAudioView;
        this.separatorTop = separatorTop;
        this.spinnerDigitalChannel = spinnerDigitalChannel;
        this.separatorA = separator1;
        this.separatorB = separator2;
        this.channelScopeView1 = channelScopeView1;
        this.channelScopeView2 = channelScopeView2;
        this.channelScopeView3 = channelScopeView3;
        this.channelScopeView4 = channelScopeView4;
        this.imageScopeIcon1 = imageScopeIcon1;
        this.imageScopeIcon2 = imageScopeIcon2;
        this.channelDigitalView = channelDigitalView;
        this.digitalDivider1 = digitalDivider1;
        this.digitalDivider2 = digitalDivider2;
        this.digitalDivider3 = digitalDivider3;
        this.digitalDivider4 = digitalDivider4;
        this.toggleChannel2 = toggleChannel2;
        this.buttonRunState = separator3;
        this.separator4 = separator4;
        this.separator5 = separator5;
        this.separator6 = separator6;
        this.separator7 = separator7;
        this.measureIndicator = separator8;
        this.labelTimebase = labelTimebase;
        this.imageTriggerIcon = imageTriggerIcon;
        this.spinnerTriggerSource = spinnerTriggerSource;
        this.layoutRoot = layoutRoot;
        this.textMeasurement = textMeasurement;
        this.fftWindowView = fftWindowView;
        this.scopeGraphView = scopeGraphView;
        this.fftGraphView = fftGraphView;
        this.textStatus = textStatus;
        this.imageRunIcon = imageRunIcon;
        this.layoutMath = layoutMath;
        this.imageMathIcon = imageMathIcon;
        this.mathChannelView = mathChannelView;
        this.spinnerMathSource = spinnerMathSource;
        this.layoutFft = layoutFft;
        this.scrollView = scrollView;
        this.imageFftIcon = imageFftIcon;
        this.layoutPwm = layoutPwm;
        this.textPwmFrequency = textPwmFrequency;
        this.frameContent = frameContent;
        this.textPwmDuty = textPwmDuty;
        this.imagePwmIcon = imagePwmIcon;
        this.pwmView = pwmView;
        this.spinnerPwmChannel = spinnerPwmChannel;
        this.textCursor = textCursor;
        this.channelRefView = channelRefView;
        this.imageRefIcon = imageRefIcon;
        this.textRefLabel = textRefLabel;
        this.textAudioLabel = textAudioLabel;
        this.scrollerGraphView = scrollerGraphView;
        this.textScrollerLabel = textScrollerLabel;
        this.scrollerDivider1 = scrollerDivider1;
        this.scrollerDivider2 = scrollerDivider2;
        this.scrollerDivider3 = scrollerDivider3;
        this.scrollerDivider4 = scrollerDivider4;
        this.toggleScroller = toggleScroller;
        this.cursorIndicator = separator9;
        this.spinnerScroller = spinnerScroller;
        this.triggerCh1Icon = separator10;
        this.triggerCh2Icon = separator11;
        this.layoutChannel2 = layoutChannel2;
        this.triggerMode1Icon = separator12;
        this.triggerMode2Icon = separator13;
        this.triggerMode3Icon = separator14;
        this.triggerSlopeDownIcon = separator15;
        this.triggerSlopeUpIcon = separator16;
        this.textDecodeValue = textDecodeValue;
        this.textDecodeLabel = textDecodeLabel;
        this.buttonAction = buttonAction;
        this.textActionLabel = textActionLabel;
        this.spinnerAction = spinnerAction;
        this.imageAction = imageAction;
    }

    /**
     * Returns false for every change notification, because this binding registers no observable
     * fields that could trigger a rebind.
     */
    @Override protected boolean onFieldChange(int id, Object o, int f) { return false; }
    /**
     * Returning false tells data binding that no variable with that id exists here, so values set
     * through this call are dropped.
     */
    @Override public boolean setVariable(int id, Object v) { return false; }
    /**
     * There are no dirty flags to reset here, so invalidating everything amounts to scheduling a
     * rebind through requestRebind.
     */
    @Override public void invalidateAll() { requestRebind(); }
}
