/*
 * Holds direct references to 144 views of one scope screen layout, plus a settable
 * SettingsClickHandler view model, on top of AndroidX ViewDataBinding. The constructor receives
 * the binding component, the root view and every child view in a fixed order, and copies each view
 * into its own final field; callers reach the views through these fields. No observable fields are
 * registered and setVariable accepts nothing. invalidateAll only asks the base class to rebind,
 * and any binding work is left to a subclass because the class is abstract.
 */
package com.mideto;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.hscope.ui.BoxedTextView;
import com.mideto.hscope.ui.ChannelColorPicker;
import com.mideto.hscope.ui.Channel_Names_List;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.LicenseView;
import com.mideto.hscope.ui.Probes_Download_List;
import com.mideto.hscope.ui.Probes_List;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

/**
 * Abstract, so ViewDataBinding's remaining abstract methods such as executeBindings and
 * hasPendingBindings must come from a subclass; nothing here reads the views or the view model.
 */
public abstract class ScopeActivityBinding extends ViewDataBinding {

    /**
     * The only mutable field; it starts null and changes only through setViewModel or direct
     * assignment, because setVariable rejects every id.
     */
    public SettingsClickHandler viewModel;

    /**
     * Each final view field is assigned once in the constructor, and the fields are declared in
     * the same order as the constructor's view parameters, which helps when matching a field to
     * its argument.
     */
    public final ToggleButton modeToggle;

    public final ToggleButton couplingToggle;

    public final TextView titleText;

    public final MaterialSpinner modeSpinner;

    public final MaterialSpinner triggerSpinner;

    public final TextView statusText;

    public final TextView valueText;

    /**
     * Fields with generic names such as textView4 always carry the same name as the parameter they
     * come from; the descriptive fields do not, so search the assignments rather than the
     * parameter list.
     */
    public final TextView textView4;

    public final LinearLayout linearLayout1;

    public final View view1;

    public final Button button1;

    /**
     * Declared as a LinearLayout and filled from linearLayout2, the twelfth view parameter; it is
     * a different view from extraLayout, which takes linearLayout18.
     */
    public final LinearLayout extraView;

    /**
     * Filled from textView5; there is no field named textView5, so code looking for that view must
     * use label.
     */
    public final TextView label;

    public final TextView textView6;

    public final Button button2;

    public final Button button3;

    public final LinearLayout linearLayout3;

    public final MaterialSpinner spinner3;

    public final TextView textView7;

    public final View view2;

    public final TextView textView8;

    public final Button button4;

    public final Button button5;

    public final LinearLayout linearLayout4;

    public final ImageView imageView1;

    public final ImageView imageView2;

    public final ImageView imageView3;

    public final Channel_Names_List channelNamesList;

    /**
     * The twelve ToggleButton parameters map in order to modeToggle, couplingToggle, enableToggle,
     * invertToggle, autoToggle, lockToggle, runToggle, muteToggle, loopToggle, autoScaleToggle,
     * recordToggle and debugToggle.
     */
    public final ToggleButton enableToggle;

    public final TextView nameText;

    public final Button faqButton;

    public final ToggleButton invertToggle;

    /**
     * Holds textView10; scaleSpinner further down is a separate MaterialSpinner taken from
     * spinner11.
     */
    public final TextView scaleText;

    public final Button guideButton;

    public final ToggleButton autoToggle;

    /**
     * Holds textView11; rateButton is a separate Button taken from button9.
     */
    public final TextView rateText;

    public final ToggleButton lockToggle;

    /**
     * Holds textView12, while versionText holds textView14; the two are distinct views eleven
     * parameters apart.
     */
    public final TextView versionLabelText;

    /**
     * The DualTextView parameters map in order: dualTextView1 to 5 go to timebaseView,
     * voltageView, frequencyView, rangeView and levelView, and dualTextView6 goes to offsetView.
     */
    public final DualTextView timebaseView;

    public final DualTextView voltageView;

    public final DualTextView frequencyView;

    /**
     * The three BoxedTextView parameters map in order to gainBox, triggerBox and sampleBox,
     * interleaved with the DualTextView fields around them.
     */
    public final BoxedTextView gainBox;

    public final DualTextView rangeView;

    public final DualTextView levelView;

    public final BoxedTextView triggerBox;

    public final BoxedTextView sampleBox;

    public final TextView modeText;

    public final ToggleButton runToggle;

    public final TextView versionText;

    public final LicenseView licenseView;

    /**
     * Filled from relativeLayout1, an argument separate from the _root view handed to the base
     * constructor; the code keeps them as independent references.
     */
    public final RelativeLayout rootLayout;

    /**
     * The readout fields take textView15 to textView24 in order, except that textView20 keeps its
     * own field between readoutPeakText and readoutPeriodText.
     */
    public final TextView readoutMinText;

    public final TextView readoutMaxText;

    public final TextView readoutRmsText;

    public final TextView readoutMeanText;

    public final TextView readoutPeakText;

    public final TextView textView20;

    public final TextView readoutPeriodText;

    public final TextView readoutAvgText;

    public final TextView readoutDutyText;

    public final TextView readoutFreqText;

    public final TextView noPurchaseText;

    /**
     * The left and right arrow fields take imageView4 and imageView5; helpImage takes imageView6,
     * bannerLayout imageView7 and logoImage imageView8.
     */
    public final ImageView arrowLeftImage;

    public final ImageView arrowRightImage;

    public final TextView errorText;

    /**
     * The four EditText parameters map in order to searchEdit, filenameEdit, thresholdEdit and
     * noteEdit.
     */
    public final EditText searchEdit;

    public final ImageView helpImage;

    public final TextView footnoteText;

    public final ToggleButton muteToggle;

    public final Button refreshButton;

    /**
     * Filled from spinner4; spinner parameters are numbered spinner1 to spinner20 across the whole
     * list, so the number gives the rank among spinners, not the position among all views.
     */
    public final MaterialSpinner probeSpinner;

    /**
     * Takes the only FrameLayout parameter.
     */
    public final FrameLayout probesCloudFrame;

    /**
     * Holds constraintLayout1; drawerLayout below holds constraintLayout2 and is also declared as
     * a ConstraintLayout.
     */
    public final ConstraintLayout mainConstraint;

    public final TextView textView28;

    public final Probes_Download_List downloadList;

    /**
     * Holds textView29, which sits between downloadList and probesList in the parameter list.
     */
    public final TextView progressText;

    public final Probes_List probesList;

    public final TextView textView30;

    public final TextView textView31;

    public final TextView textView32;

    public final TextView textView33;

    public final TextView textView34;

    public final TextView textView35;

    /**
     * Declared as an ImageView and filled from imageView7, the eighty-fourth view parameter.
     */
    public final ImageView bannerLayout;

    public final Button rateButton;

    public final EditText filenameEdit;

    public final ToggleButton loopToggle;

    public final EditText thresholdEdit;

    public final LinearLayout linearLayout5;

    /**
     * spinner5 to spinner8 map in order to portSpinner, filterSpinner, bandSpinner and
     * sourceSpinner, with linearLayout6 passed between the first two.
     */
    public final MaterialSpinner portSpinner;

    public final LinearLayout linearLayout6;

    public final MaterialSpinner filterSpinner;

    public final MaterialSpinner bandSpinner;

    public final MaterialSpinner sourceSpinner;

    public final LinearLayout linearLayout7;

    /**
     * The five ChannelColorPicker fields share their parameters' names and are passed
     * consecutively, channel1Color first.
     */
    public final ChannelColorPicker channel1Color;

    public final ChannelColorPicker channel2Color;

    public final ChannelColorPicker channel3Color;

    public final ChannelColorPicker channel4Color;

    public final ChannelColorPicker channel5Color;

    /**
     * relativeLayout2 lands here and relativeLayout3 in chartLayout, so the three RelativeLayout
     * fields are rootLayout, dialogLayout and chartLayout in that order.
     */
    public final RelativeLayout dialogLayout;

    public final ConstraintLayout drawerLayout;

    public final LinearLayout linearLayout8;

    public final LinearLayout linearLayout9;

    public final LinearLayout linearLayout10;

    public final LinearLayout linearLayout11;

    public final DualTextView offsetView;

    /**
     * spinner9 to spinner16 map in order to gridSpinner, displaySpinner and scaleSpinner, then,
     * after mainScroll, to unitsSpinner, zoomSpinner, timeSpinner, voltSpinner and langSpinner.
     */
    public final MaterialSpinner gridSpinner;

    public final MaterialSpinner displaySpinner;

    public final MaterialSpinner scaleSpinner;

    /**
     * The three ScrollView parameters map in order to mainScroll, settingsScroll and logScroll.
     */
    public final ScrollView mainScroll;

    /**
     * Holds spinner12 and is a different view from unitSpinner, which holds spinner20.
     */
    public final MaterialSpinner unitsSpinner;

    public final MaterialSpinner zoomSpinner;

    public final MaterialSpinner timeSpinner;

    public final MaterialSpinner voltSpinner;

    public final MaterialSpinner langSpinner;

    /**
     * Holds linearLayout12, which is why no linearLayout12 field exists; linearLayout15, 16, 18
     * and 19 likewise go to headerLayout, infoLayout, extraLayout and profileLayout.
     */
    public final LinearLayout advancedLayout;

    public final LinearLayout linearLayout13;

    /**
     * spinner17, spinner18 and spinner19 go to protocolSpinner, themeSpinner and baudSpinner.
     */
    public final MaterialSpinner protocolSpinner;

    public final LinearLayout linearLayout14;

    public final MaterialSpinner themeSpinner;

    public final ScrollView settingsScroll;

    public final LinearLayout headerLayout;

    public final RelativeLayout chartLayout;

    public final LinearLayout infoLayout;

    public final MaterialSpinner baudSpinner;

    public final LinearLayout linearLayout17;

    public final MaterialSpinner unitSpinner;

    public final TextView captionText;

    public final TextView subtitleText;

    public final LinearLayout extraLayout;

    /**
     * Holds toggleButton10, separate from autoToggle, which holds toggleButton5.
     */
    public final ToggleButton autoScaleToggle;

    public final TextView textView38;

    public final ScrollView logScroll;

    /**
     * A plain View taken from view3; view1 and view2 keep their own names.
     */
    public final View bottomDivider;

    public final ToggleButton recordToggle;

    public final LinearLayout profileLayout;

    public final ImageView logoImage;

    public final TextView scoreText;

    public final TextView copyrightText;

    public final TextView linkText;

    public final TextView feedbackText;

    public final EditText noteEdit;

    /**
     * Takes the last constructor parameter, toggleButton12.
     */
    public final ToggleButton debugToggle;

    public ScopeActivityBinding(DataBindingComponent _bindingComponent, View _root,
        ToggleButton toggleButton1, ToggleButton toggleButton2, TextView textView1,
        MaterialSpinner spinner1, MaterialSpinner spinner2, TextView textView2, TextView textView3,
        TextView textView4, LinearLayout linearLayout1, View view1, Button button1,
        LinearLayout linearLayout2, TextView textView5, TextView textView6, Button button2,
        Button button3, LinearLayout linearLayout3, MaterialSpinner spinner3, TextView textView7,
        View view2, TextView textView8, Button button4, Button button5, LinearLayout linearLayout4,
        ImageView imageView1, ImageView imageView2, ImageView imageView3,
        Channel_Names_List channelNamesList, ToggleButton toggleButton3, TextView textView9,
        Button button6, ToggleButton toggleButton4, TextView textView10, Button button7,
        ToggleButton toggleButton5, TextView textView11, ToggleButton toggleButton6,
        TextView textView12, DualTextView dualTextView1, DualTextView dualTextView2,
        DualTextView dualTextView3, BoxedTextView boxedTextView1, DualTextView dualTextView4,
        DualTextView dualTextView5, BoxedTextView boxedTextView2, BoxedTextView boxedTextView3,
        TextView textView13, ToggleButton toggleButton7, TextView textView14,
        LicenseView licenseView, RelativeLayout relativeLayout1, TextView textView15,
        TextView textView16, TextView textView17, TextView textView18, TextView textView19,
        TextView textView20, TextView textView21, TextView textView22, TextView textView23,
        TextView textView24, TextView textView25, ImageView imageView4, ImageView imageView5,
        TextView textView26, EditText editText1, ImageView imageView6, TextView textView27,
        ToggleButton toggleButton8, Button button8, MaterialSpinner spinner4,
        FrameLayout frameLayout, ConstraintLayout constraintLayout1, TextView textView28,
        Probes_Download_List downloadList, TextView textView29, Probes_List probesList,
        TextView textView30, TextView textView31, TextView textView32, TextView textView33,
        TextView textView34, TextView textView35, ImageView imageView7, Button button9,
        EditText editText2, ToggleButton toggleButton9, EditText editText3,
        LinearLayout linearLayout5, MaterialSpinner spinner5, LinearLayout linearLayout6,
        MaterialSpinner spinner6, MaterialSpinner spinner7, MaterialSpinner spinner8,
        LinearLayout linearLayout7, ChannelColorPicker channel1Color,
        ChannelColorPicker channel2Color, ChannelColorPicker channel3Color,
        ChannelColorPicker channel4Color, ChannelColorPicker channel5Color,
        RelativeLayout relativeLayout2, ConstraintLayout constraintLayout2,
        LinearLayout linearLayout8, LinearLayout linearLayout9, LinearLayout linearLayout10,
        LinearLayout linearLayout11, DualTextView dualTextView6, MaterialSpinner spinner9,
        MaterialSpinner spinner10, MaterialSpinner spinner11, ScrollView scrollView1,
        MaterialSpinner spinner12, MaterialSpinner spinner13, MaterialSpinner spinner14,
        MaterialSpinner spinner15, MaterialSpinner spinner16, LinearLayout linearLayout12,
        LinearLayout linearLayout13, MaterialSpinner spinner17, LinearLayout linearLayout14,
        MaterialSpinner spinner18, ScrollView scrollView2, LinearLayout linearLayout15,
        RelativeLayout relativeLayout3, LinearLayout linearLayout16, MaterialSpinner spinner19,
        LinearLayout linearLayout17, MaterialSpinner spinner20, TextView textView36,
        TextView textView37, LinearLayout linearLayout18, ToggleButton toggleButton10,
        TextView textView38, ScrollView scrollView3, View view3, ToggleButton toggleButton11,
        LinearLayout linearLayout19, ImageView imageView8, TextView textView39,
        TextView textView40, TextView textView41, TextView textView42, EditText editText4,
        ToggleButton toggleButton12) {
        // Passes zero as the local field count, so the base class tracks no observable fields;
        // this matches onFieldChange returning false.
        super(_bindingComponent, _root, 0);
        // Assignments follow parameter order exactly, so adding or removing a view means changing
        // the parameter list, the field list and this sequence together; otherwise later views
        // shift into the wrong fields.
        this.modeToggle = toggleButton1;
        this.couplingToggle = toggleButton2;
        this.titleText = textView1;
        this.modeSpinner = spinner1;
        this.triggerSpinner = spinner2;
        this.statusText = textView2;
        this.valueText = textView3;
        this.textView4 = textView4;
        this.linearLayout1 = linearLayout1;
        this.view1 = view1;
        this.button1 = button1;
        this.extraView = linearLayout2;
        this.label = textView5;
        this.textView6 = textView6;
        this.button2 = button2;
        this.button3 = button3;
        this.linearLayout3 = linearLayout3;
        this.spinner3 = spinner3;
        this.textView7 = textView7;
        this.view2 = view2;
        this.textView8 = textView8;
        this.button4 = button4;
        this.button5 = button5;
        this.linearLayout4 = linearLayout4;
        this.imageView1 = imageView1;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.channelNamesList = channelNamesList;
        this.enableToggle = toggleButton3;
        this.nameText = textView9;
        this.faqButton = button6;
        this.invertToggle = toggleButton4;
        this.scaleText = textView10;
        this.guideButton = button7;
        this.autoToggle = toggleButton5;
        this.rateText = textView11;
        this.lockToggle = toggleButton6;
        this.versionLabelText = textView12;
        this.timebaseView = dualTextView1;
        this.voltageView = dualTextView2;
        this.frequencyView = dualTextView3;
        this.gainBox = boxedTextView1;
        this.rangeView = dualTextView4;
        this.levelView = dualTextView5;
        this.triggerBox = boxedTextView2;
        this.sampleBox = boxedTextView3;
        this.modeText = textView13;
        this.runToggle = toggleButton7;
        this.versionText = textView14;
        this.licenseView = licenseView;
        this.rootLayout = relativeLayout1;
        this.readoutMinText = textView15;
        this.readoutMaxText = textView16;
        this.readoutRmsText = textView17;
        this.readoutMeanText = textView18;
        this.readoutPeakText = textView19;
        this.textView20 = textView20;
        this.readoutPeriodText = textView21;
        this.readoutAvgText = textView22;
        this.readoutDutyText = textView23;
        this.readoutFreqText = textView24;
        this.noPurchaseText = textView25;
        this.arrowLeftImage = imageView4;
        this.arrowRightImage = imageView5;
        this.errorText = textView26;
        this.searchEdit = editText1;
        this.helpImage = imageView6;
        this.footnoteText = textView27;
        this.muteToggle = toggleButton8;
        this.refreshButton = button8;
        this.probeSpinner = spinner4;
        this.probesCloudFrame = frameLayout;
        this.mainConstraint = constraintLayout1;
        this.textView28 = textView28;
        this.downloadList = downloadList;
        this.progressText = textView29;
        this.probesList = probesList;
        this.textView30 = textView30;
        this.textView31 = textView31;
        this.textView32 = textView32;
        this.textView33 = textView33;
        this.textView34 = textView34;
        this.textView35 = textView35;
        this.bannerLayout = imageView7;
        this.rateButton = button9;
        this.filenameEdit = editText2;
        this.loopToggle = toggleButton9;
        this.thresholdEdit = editText3;
        this.linearLayout5 = linearLayout5;
        this.portSpinner = spinner5;
        this.linearLayout6 = linearLayout6;
        this.filterSpinner = spinner6;
        this.bandSpinner = spinner7;
        this.sourceSpinner = spinner8;
        this.linearLayout7 = linearLayout7;
        this.channel1Color = channel1Color;
        this.channel2Color = channel2Color;
        this.channel3Color = channel3Color;
        this.channel4Color = channel4Color;
        this.channel5Color = channel5Color;
        this.dialogLayout = relativeLayout2;
        this.drawerLayout = constraintLayout2;
        this.linearLayout8 = linearLayout8;
        this.linearLayout9 = linearLayout9;
        this.linearLayout10 = linearLayout10;
        this.linearLayout11 = linearLayout11;
        this.offsetView = dualTextView6;
        this.gridSpinner = spinner9;
        this.displaySpinner = spinner10;
        this.scaleSpinner = spinner11;
        this.mainScroll = scrollView1;
        this.unitsSpinner = spinner12;
        this.zoomSpinner = spinner13;
        this.timeSpinner = spinner14;
        this.voltSpinner = spinner15;
        this.langSpinner = spinner16;
        this.advancedLayout = linearLayout12;
        this.linearLayout13 = linearLayout13;
        this.protocolSpinner = spinner17;
        this.linearLayout14 = linearLayout14;
        this.themeSpinner = spinner18;
        this.settingsScroll = scrollView2;
        this.headerLayout = linearLayout15;
        this.chartLayout = relativeLayout3;
        this.infoLayout = linearLayout16;
        this.baudSpinner = spinner19;
        this.linearLayout17 = linearLayout17;
        this.unitSpinner = spinner20;
        this.captionText = textView36;
        this.subtitleText = textView37;
        this.extraLayout = linearLayout18;
        this.autoScaleToggle = toggleButton10;
        this.textView38 = textView38;
        this.logScroll = scrollView3;
        this.bottomDivider = view3;
        this.recordToggle = toggleButton11;
        this.profileLayout = linearLayout19;
        this.logoImage = imageView8;
        this.scoreText = textView39;
        this.copyrightText = textView40;
        this.linkText = textView41;
        this.feedbackText = textView42;
        this.noteEdit = editText4;
        // The last assignment; after the constructor returns, no view field can change.
        this.debugToggle = toggleButton12;
    }

    /**
     * Stores the reference without calling requestRebind or notifyPropertyChanged, so setting it
     * does not by itself refresh any view.
     */
    public void setViewModel(SettingsClickHandler v) { viewModel = v; }
    /**
     * Reports no rebind for any id, field or change code; with zero tracked fields there is
     * nothing to observe.
     */
    @Override protected boolean onFieldChange(int id, Object o, int f) { return false; }
    /**
     * Returns false for every id, so generic variable setting never reaches viewModel;
     * setViewModel is the way to set it.
     */
    @Override public boolean setVariable(int id, Object v) { return false; }
    /**
     * Delegates to ViewDataBinding.requestRebind, which schedules pending bindings to run later
     * rather than executing them during this call.
     */
    @Override public void invalidateAll() { requestRebind(); }
}
