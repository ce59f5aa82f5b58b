/*
 * Connects the views of an inflated settings layout to a handler object in viewModel, using the
 * Android data binding library. The public constructor has ViewDataBinding.mapBindings collect the
 * views into a 155-slot array and passes them to the ScopeActivityBinding constructor. It then
 * builds one listener object per interactive view, each given a fixed integer id. Storing 2 in
 * dirtyFlags and calling requestRebind leads to executeBindings, which attaches those listeners
 * once. The ClickRelay ids match the cases of onItemClick and the SpinnerItemListener ids match
 * onItemSelected; most branches forward to viewModel, while a few open pages, show dialogs or
 * close SettingsFragment.
 */
package com.mideto;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseIntArray;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ui.BoxedTextView;
import com.mideto.hscope.ui.ChannelColorPicker;
import com.mideto.hscope.ui.Channel_Names_List;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.LicenseView;
import com.mideto.hscope.ui.Probes_Download_List;
import com.mideto.hscope.ui.Probes_List;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

/**
 * Implements the listener interfaces itself, so every listener object built in the constructor can
 * take this binding as its target. viewModel and the view fields used below, such as titleText,
 * are not declared in this class; only closeText and the listener fields are.
 */
public class SettingsBindingImpl extends ScopeActivityBinding implements OnViewClickListener, OnSpinnerItemSelectedListener, OnListItemClickListener, Marker4 {

// views without bindings, mapped by id to their slot in the bindings array
public static final SparseIntArray viewIdKeys = new SparseIntArray();
/**
 * Bit mask of pending binding work. It starts at -1, so every bit reads as set until the
 * constructor stores 2. executeBindings tests only bit 2 and resets the mask to 0 after copying
 * it. hasPendingBindings treats any nonzero value as pending.
 */
public long dirtyFlags = -1L;
/**
 * The one view reference this class declares itself. The constructor takes it from slot 1 of the
 * bindings array, and executeBindings gives it relay id 1, the branch of onItemClick that may
 * close SettingsFragment.
 */
public final TextView closeText;
/**
 * Assigned to protocolSpinner in executeBindings. Id 27 is one of the five ids, 24 to 28, that the
 * first switch in onItemSelected handles.
 */
public final SpinnerItemListener spinnerListener27;
/**
 * Attached to linearLayout11; id 39 forwards the clicked view to viewModel.handleClick.
 */
public final ClickRelay clickListener39;
/**
 * Attached to faqButton; id 15 opens a help web page and never calls the handler.
 */
public final ClickRelay clickListener15;
/**
 * Attached to errorText; id 70 forwards to handleClick.
 */
public final ClickRelay clickListener70;
public final ClickRelay clickListener82;
/**
 * Attached to rateButton; id 16 opens the app's store listing, with a browser fallback when no app
 * handles the market scheme.
 */
public final ClickRelay clickListener16;
/**
 * Assigned to themeSpinner; id 28 reaches onSpinnerChanged through the first switch of
 * onItemSelected.
 */
public final SpinnerItemListener spinnerListener28;
/**
 * Attached to textView20; id 9 forwards to handleClick.
 */
public final ClickRelay clickListener9;
/**
 * Set on channelNamesList with setOnItemClickListener rather than setOnClickListener, so it is
 * built as an ItemClickHandler.
 */
public final ItemClickHandler itemClickListener83;
public final ClickRelay clickListener71;
/**
 * Attached to textView4; id 49 forwards to handleClick.
 */
public final ClickRelay clickListener49;
/**
 * Assigned to displaySpinner; id 25 is handled in the first switch of onItemSelected.
 */
public final SpinnerItemListener spinnerListener25;
public final ClickRelay clickListener37;
/**
 * Attached to versionLabelText; id 13 forwards to handleClick.
 */
public final ClickRelay clickListener13;
public final ClickRelay clickListener8;
public final ClickRelay clickListener80;
/**
 * Assigned to portSpinner; id 38 is caught by the sixth inequality test in onItemSelected before
 * any switch is reached.
 */
public final SpinnerItemListener spinnerListener38;
/**
 * Attached to guideButton; id 14 opens a guide web page and never calls the handler.
 */
public final ClickRelay clickListener14;
/**
 * Assigned to scaleSpinner; id 26 is handled in the first switch of onItemSelected.
 */
public final SpinnerItemListener spinnerListener26;
public final ClickRelay clickListener7;
public final ClickRelay clickListener81;
/**
 * Assigned to langSpinner; id 47 is the last case of the inner switch in onItemSelected.
 */
public final SpinnerItemListener spinnerListener47;
public final ClickRelay clickListener59;
public final ClickRelay clickListener23;
/**
 * Assigned to filterSpinner; id 35 is caught by the fifth inequality test in onItemSelected.
 */
public final SpinnerItemListener spinnerListener35;
public final ClickRelay clickListener11;
public final ClickRelay clickListener36;
public final ClickRelay clickListener48;
public final ClickRelay clickListener12;
/**
 * Assigned to sourceSpinner; id 24 is the first case of the first switch in onItemSelected.
 */
public final SpinnerItemListener spinnerListener24;
/**
 * Attached to muteToggle through setOnClickListener. Toggle state changes therefore arrive as
 * plain clicks at id 69, which forwards to handleClick.
 */
public final ClickRelay clickListener69;
public final SpinnerItemListener spinnerListener45;
public final SpinnerItemListener spinnerListener57;
/**
 * Assigned to baudSpinner; id 21 is the first value onItemSelected tests and the only branch
 * without a return after the handler call.
 */
public final SpinnerItemListener spinnerListener21;
public final SpinnerItemListener spinnerListener33;
/**
 * Attached to textView38; id 20 opens the same purchase dialog as id 17 when FeatureGate.isReady()
 * is true.
 */
public final ClickRelay clickListener20;
/**
 * Assigned to spinner3; id 58 is caught by the last inequality test in onItemSelected.
 */
public final SpinnerItemListener spinnerListener58;
public final ClickRelay clickListener34;
public final SpinnerItemListener spinnerListener46;
/**
 * Attached to bannerLayout; id 10 forwards to handleClick.
 */
public final ClickRelay clickListener10;
public final SpinnerItemListener spinnerListener22;
public final ClickRelay clickListener67;
/**
 * Set on downloadList with setOnItemClickListener.
 */
public final ItemClickHandler itemClickListener79;
public final SpinnerItemListener spinnerListener43;
public final ClickRelay clickListener55;
/**
 * Attached to readoutFreqText; id 2 is the first case that forwards to handleClick.
 */
public final ClickRelay clickListener2;
public final ClickRelay clickListener30;
public final ClickRelay clickListener42;
public final ClickRelay clickListener56;
public final ClickRelay clickListener68;
public final SpinnerItemListener spinnerListener32;
public final SpinnerItemListener spinnerListener44;
/**
 * Attached to closeText; id 1 closes SettingsFragment unless hideOverlay returns true.
 */
public final ClickRelay clickListener1;
public final ClickRelay clickListener31;
public final ClickRelay clickListener65;
public final ClickRelay clickListener77;
public final ClickRelay clickListener52;
/**
 * Set on probesList with setOnItemClickListener.
 */
public final ItemClickHandler itemClickListener64;
public final ClickRelay clickListener40;
public final ClickRelay clickListener78;
/**
 * Assigned to modeSpinner; id 54 is caught by the seventh inequality test in onItemSelected.
 */
public final SpinnerItemListener spinnerListener54;
public final ClickRelay clickListener66;
public final ClickRelay clickListener41;
public final ClickRelay clickListener53;
/**
 * Attached to titleText; id 19 shows the update dialog whenever a viewModel is bound.
 */
public final ClickRelay clickListener19;
public final ClickRelay clickListener6;
public final ClickRelay clickListener74;
public final ClickRelay clickListener50;
public final ClickRelay clickListener62;
public final ClickRelay clickListener76;
public final ClickRelay clickListener5;
public final ClickRelay clickListener63;
public final ClickRelay clickListener75;
public final ClickRelay clickListener51;
/**
 * Attached to scaleText; id 17 shows a purchase dialog only while FeatureGate.isReady() is true.
 */
public final ClickRelay clickListener17;
public final ClickRelay clickListener29;
public final ClickRelay clickListener4;
public final ClickRelay clickListener72;
public final ClickRelay clickListener60;
/**
 * Attached to rateText; id 18 shows the purchase dialog with the activity's second billing object,
 * gated by that billing class's availability check.
 */
public final ClickRelay clickListener18;
public final ClickRelay clickListener3;
public final ClickRelay clickListener61;
public final ClickRelay clickListener73;

static {
    // Each value is a slot in the array that mapBindings fills, numbered from 84 upward. Slots 0
    // to 83 are not filled by this table. Two ids must never share a slot, or the later view would
    // overwrite the earlier one in the array.
    viewIdKeys.put(com.mideto.hscope.R.id.topLine, 84);
    viewIdKeys.put(com.mideto.hscope.R.id.systemLayout, 85);
    viewIdKeys.put(com.mideto.hscope.R.id.logoutBtn, 86);
    viewIdKeys.put(com.mideto.hscope.R.id.userLayout, 87);
    viewIdKeys.put(com.mideto.hscope.R.id.userDataLayout, 88);
    viewIdKeys.put(com.mideto.hscope.R.id.usernameTextView, 89);
    viewIdKeys.put(com.mideto.hscope.R.id.userSinceTextView, 90);
    viewIdKeys.put(com.mideto.hscope.R.id.userWaveformsTextView, 91);
    viewIdKeys.put(com.mideto.hscope.R.id.userScoreTextView, 92);
    viewIdKeys.put(com.mideto.hscope.R.id.userPicture, 93);
    viewIdKeys.put(com.mideto.hscope.R.id.login_btn, 94);
    viewIdKeys.put(com.mideto.hscope.R.id.infoDeviceText, 95);
    viewIdKeys.put(com.mideto.hscope.R.id.infoScreen, 96);
    viewIdKeys.put(com.mideto.hscope.R.id.infoMemoryText, 97);
    viewIdKeys.put(com.mideto.hscope.R.id.infoAutomotiveMemoryText, 98);
    viewIdKeys.put(com.mideto.hscope.R.id.infoBatteryLvlText, 99);
    viewIdKeys.put(com.mideto.hscope.R.id.infoIPText, 100);
    viewIdKeys.put(com.mideto.hscope.R.id.info_bottom_line, 101);
    viewIdKeys.put(com.mideto.hscope.R.id.buttonsBox, 102);
    viewIdKeys.put(com.mideto.hscope.R.id.infoText2, 103);
    viewIdKeys.put(com.mideto.hscope.R.id.licensesLayout, 104);
    viewIdKeys.put(com.mideto.hscope.R.id.licenseView, 105);
    viewIdKeys.put(com.mideto.hscope.R.id.playNotPresentText, 106);
    viewIdKeys.put(com.mideto.hscope.R.id.licenseText1, 107);
    viewIdKeys.put(com.mideto.hscope.R.id.setGeneralLayout, 108);
    viewIdKeys.put(com.mideto.hscope.R.id.textView, 109);
    viewIdKeys.put(com.mideto.hscope.R.id.colorBlindToggle, 110);
    // The highest slot here, 154, is why the constructor asks mapBindings for 155 slots. Adding a
    // view after this line needs that count raised to match, or its slot would fall outside the
    // array.
    viewIdKeys.put(com.mideto.hscope.R.id.setCH0Color, 111);
    viewIdKeys.put(com.mideto.hscope.R.id.setCH1Color, 112);
    viewIdKeys.put(com.mideto.hscope.R.id.setCH2Color, 113);
    viewIdKeys.put(com.mideto.hscope.R.id.setCH3Color, 114);
    viewIdKeys.put(com.mideto.hscope.R.id.setCHMColor, 115);
    viewIdKeys.put(com.mideto.hscope.R.id.brightnessToggle, 116);
    viewIdKeys.put(com.mideto.hscope.R.id.immersiveModeToggle, 117);
    viewIdKeys.put(com.mideto.hscope.R.id.invertScreenToggle, 118);
    viewIdKeys.put(com.mideto.hscope.R.id.reportName, 119);
    viewIdKeys.put(com.mideto.hscope.R.id.reportAuthorToggle, 120);
    viewIdKeys.put(com.mideto.hscope.R.id.reportAuthor, 121);
    viewIdKeys.put(com.mideto.hscope.R.id.soundToggle, 122);
    viewIdKeys.put(com.mideto.hscope.R.id.fpsToggle, 123);
    viewIdKeys.put(com.mideto.hscope.R.id.usageStatsToggle, 124);
    viewIdKeys.put(com.mideto.hscope.R.id.setOscilloscopeLayout, 125);
    viewIdKeys.put(com.mideto.hscope.R.id.wifiToggle, 126);
    viewIdKeys.put(com.mideto.hscope.R.id.wifiIPEdit, 127);
    viewIdKeys.put(com.mideto.hscope.R.id.bltToggle, 128);
    viewIdKeys.put(com.mideto.hscope.R.id.settingsBLTlistpanel, 129);
    viewIdKeys.put(com.mideto.hscope.R.id.settingsBLTlist, 130);
    viewIdKeys.put(com.mideto.hscope.R.id.settingsBLTdisc, 131);
    viewIdKeys.put(com.mideto.hscope.R.id.infoTextHW, 132);
    viewIdKeys.put(com.mideto.hscope.R.id.dncText1, 133);
    viewIdKeys.put(com.mideto.hscope.R.id.highResToggle, 134);
    viewIdKeys.put(com.mideto.hscope.R.id.setCalibrationLayout, 135);
    viewIdKeys.put(com.mideto.hscope.R.id.calibDataText, 136);
    viewIdKeys.put(com.mideto.hscope.R.id.calibLogLayout, 137);
    viewIdKeys.put(com.mideto.hscope.R.id.calibLogText, 138);
    viewIdKeys.put(com.mideto.hscope.R.id.calibZeroLayout, 139);
    viewIdKeys.put(com.mideto.hscope.R.id.calibMultLayout, 140);
    viewIdKeys.put(com.mideto.hscope.R.id.buttonsLayout, 141);
    viewIdKeys.put(com.mideto.hscope.R.id.calibDisabledMessage, 142);
    viewIdKeys.put(com.mideto.hscope.R.id.setProbesLayout, 143);
    viewIdKeys.put(com.mideto.hscope.R.id.setProbesLayout1, 144);
    viewIdKeys.put(com.mideto.hscope.R.id.probeNameEdit, 145);
    viewIdKeys.put(com.mideto.hscope.R.id.probeOffAutoTextView, 146);
    viewIdKeys.put(com.mideto.hscope.R.id.probeUnitSpinner, 147);
    viewIdKeys.put(com.mideto.hscope.R.id.setProbesDownloadLayout, 148);
    viewIdKeys.put(com.mideto.hscope.R.id.probesCloudTitle, 149);
    viewIdKeys.put(com.mideto.hscope.R.id.probesCloudMenu, 150);
    viewIdKeys.put(com.mideto.hscope.R.id.probesDownloadListMessage, 151);
    viewIdKeys.put(com.mideto.hscope.R.id.setChannelsLayout, 152);
    viewIdKeys.put(com.mideto.hscope.R.id.channelNamesControls, 153);
    viewIdKeys.put(com.mideto.hscope.R.id.channelsLayoutTitle1, 154);
}
    /**
     * Entry point used once the layout has been inflated. It fills the slot array from the view
     * tree and hands it to the private constructor, which does the rest of the setup.
     */
    public SettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and stores each view it recognises in its slot,
        // using viewIdKeys for views found by id. The null argument supplies no included-layout
        // description.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 155, null, viewIdKeys));
    }
    /**
     * Receives the filled slot array. The slot indices used here must agree with viewIdKeys and
     * the layout: a view of another type at a slot fails its cast with ClassCastException, and an
     * empty slot gives the field null.
     */
    private SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are matched by position, so their order must follow the ScopeActivityBinding
        // constructor exactly. Each cast fixes the widget type expected at a slot; for example,
        // slot 128 must hold a ToggleButton and slot 19 a TextView.
        super(bindingComponent, root
            , (android.widget.ToggleButton) bindings[128]
            , (android.widget.ToggleButton) bindings[116]
            , (android.widget.TextView) bindings[19]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[54]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[57]
            , (android.widget.TextView) bindings[136]
            , (android.widget.TextView) bindings[142]
            , (android.widget.TextView) bindings[49]
            , (android.widget.LinearLayout) bindings[52]
            , (android.view.View) bindings[62]
            , (android.widget.Button) bindings[53]
            , (android.widget.LinearLayout) bindings[137]
            , (android.widget.TextView) bindings[138]
            , (android.widget.TextView) bindings[51]
            , (android.widget.Button) bindings[59]
            , (android.widget.Button) bindings[60]
            , (android.widget.LinearLayout) bindings[140]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[58]
            , (android.widget.TextView) bindings[61]
            , (android.view.View) bindings[63]
            , (android.widget.TextView) bindings[50]
            , (android.widget.Button) bindings[55]
            , (android.widget.Button) bindings[56]
            , (android.widget.LinearLayout) bindings[139]
            , (android.widget.ImageView) bindings[81]
            , (android.widget.ImageView) bindings[82]
            , (android.widget.ImageView) bindings[80]
            , (com.mideto.hscope.ui.Channel_Names_List) bindings[83]
            , (android.widget.ToggleButton) bindings[110]
            , (android.widget.TextView) bindings[133]
            , (android.widget.Button) bindings[15]
            , (android.widget.ToggleButton) bindings[123]
            , (android.widget.TextView) bindings[17]
            , (android.widget.Button) bindings[14]
            , (android.widget.ToggleButton) bindings[134]
            , (android.widget.TextView) bindings[18]
            , (android.widget.ToggleButton) bindings[117]
            , (android.widget.TextView) bindings[13]
            , (com.mideto.hscope.ui.DualTextView) bindings[98]
            , (com.mideto.hscope.ui.DualTextView) bindings[99]
            , (com.mideto.hscope.ui.DualTextView) bindings[11]
            , (com.mideto.hscope.ui.BoxedTextView) bindings[95]
            , (com.mideto.hscope.ui.DualTextView) bindings[12]
            , (com.mideto.hscope.ui.DualTextView) bindings[100]
            , (com.mideto.hscope.ui.BoxedTextView) bindings[97]
            , (com.mideto.hscope.ui.BoxedTextView) bindings[96]
            , (android.widget.TextView) bindings[132]
            , (android.widget.ToggleButton) bindings[118]
            , (android.widget.TextView) bindings[107]
            , (com.mideto.hscope.ui.LicenseView) bindings[105]
            , (android.widget.RelativeLayout) bindings[104]
            , (android.widget.TextView) bindings[94]
            , (android.widget.TextView) bindings[86]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[106]
            , (android.widget.ImageView) bindings[66]
            , (android.widget.ImageView) bindings[67]
            , (android.widget.TextView) bindings[70]
            , (android.widget.EditText) bindings[145]
            , (android.widget.ImageView) bindings[65]
            , (android.widget.TextView) bindings[68]
            , (android.widget.ToggleButton) bindings[69]
            , (android.widget.Button) bindings[71]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[147]
            , (android.widget.FrameLayout) bindings[72]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[150]
            , (android.widget.TextView) bindings[149]
            , (com.mideto.hscope.ui.Probes_Download_List) bindings[79]
            , (android.widget.TextView) bindings[151]
            , (com.mideto.hscope.ui.Probes_List) bindings[64]
            , (android.widget.TextView) bindings[73]
            , (android.widget.TextView) bindings[74]
            , (android.widget.TextView) bindings[75]
            , (android.widget.TextView) bindings[76]
            , (android.widget.TextView) bindings[77]
            , (android.widget.TextView) bindings[78]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.Button) bindings[16]
            , (android.widget.EditText) bindings[121]
            , (android.widget.ToggleButton) bindings[120]
            , (android.widget.EditText) bindings[119]
            , (android.widget.LinearLayout) bindings[40]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[38]
            , (android.widget.LinearLayout) bindings[36]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[35]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[33]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[24]
            , (android.widget.LinearLayout) bindings[29]
            , (com.mideto.hscope.ui.ChannelColorPicker) bindings[111]
            , (com.mideto.hscope.ui.ChannelColorPicker) bindings[112]
            , (com.mideto.hscope.ui.ChannelColorPicker) bindings[113]
            , (com.mideto.hscope.ui.ChannelColorPicker) bindings[114]
            , (com.mideto.hscope.ui.ChannelColorPicker) bindings[115]
            , (android.widget.RelativeLayout) bindings[135]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[152]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[39]
            , (com.mideto.hscope.ui.DualTextView) bindings[34]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[22]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[25]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[26]
            , (android.widget.ScrollView) bindings[108]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[43]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[44]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[45]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[46]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[47]
            , (android.widget.LinearLayout) bindings[48]
            , (android.widget.LinearLayout) bindings[30]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[27]
            , (android.widget.LinearLayout) bindings[31]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[28]
            , (android.widget.ScrollView) bindings[125]
            , (android.widget.LinearLayout) bindings[148]
            , (android.widget.RelativeLayout) bindings[143]
            , (android.widget.LinearLayout) bindings[144]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[21]
            , (android.widget.LinearLayout) bindings[37]
            , (com.mideto.hscope.ui.materialspinner.MaterialSpinner) bindings[32]
            , (android.widget.TextView) bindings[131]
            , (android.widget.TextView) bindings[130]
            , (android.widget.LinearLayout) bindings[129]
            , (android.widget.ToggleButton) bindings[122]
            , (android.widget.TextView) bindings[20]
            , (android.widget.ScrollView) bindings[85]
            , (android.view.View) bindings[84]
            , (android.widget.ToggleButton) bindings[124]
            , (android.widget.LinearLayout) bindings[88]
            , (android.widget.ImageView) bindings[93]
            , (android.widget.TextView) bindings[92]
            , (android.widget.TextView) bindings[90]
            , (android.widget.TextView) bindings[91]
            , (android.widget.TextView) bindings[89]
            , (android.widget.EditText) bindings[127]
            , (android.widget.ToggleButton) bindings[126]
            );
        // Clears the tag on each bound view now that mapBindings has placed it in its field. These
        // calls read fields the super constructor has just assigned, so they must stay after it.
        this.titleText.setTag(null);
        this.modeSpinner.setTag(null);
        this.triggerSpinner.setTag(null);
        this.textView4.setTag(null);
        this.linearLayout1.setTag(null);
        this.view1.setTag(null);
        this.button1.setTag(null);
        this.textView6.setTag(null);
        this.button2.setTag(null);
        this.button3.setTag(null);
        this.spinner3.setTag(null);
        this.textView7.setTag(null);
        this.view2.setTag(null);
        this.textView8.setTag(null);
        this.button4.setTag(null);
        this.button5.setTag(null);
        this.imageView1.setTag(null);
        this.imageView2.setTag(null);
        this.imageView3.setTag(null);
        this.channelNamesList.setTag(null);
        this.faqButton.setTag(null);
        this.scaleText.setTag(null);
        this.guideButton.setTag(null);
        this.rateText.setTag(null);
        this.versionLabelText.setTag(null);
        this.frequencyView.setTag(null);
        this.rangeView.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        // closeText is final and declared in this class, so it must be assigned here, before
        // executeBindings attaches clickListener1 to it; slot 1 is its index.
        this.closeText = (TextView) bindings[1];
        this.closeText.setTag(null);
        this.readoutRmsText.setTag(null);
        this.readoutMeanText.setTag(null);
        this.readoutPeakText.setTag(null);
        this.textView20.setTag(null);
        this.readoutPeriodText.setTag(null);
        this.readoutAvgText.setTag(null);
        this.readoutDutyText.setTag(null);
        this.readoutFreqText.setTag(null);
        this.arrowLeftImage.setTag(null);
        this.arrowRightImage.setTag(null);
        this.errorText.setTag(null);
        this.helpImage.setTag(null);
        this.footnoteText.setTag(null);
        this.muteToggle.setTag(null);
        this.refreshButton.setTag(null);
        this.probesCloudFrame.setTag(null);
        this.downloadList.setTag(null);
        this.probesList.setTag(null);
        this.textView30.setTag(null);
        this.textView31.setTag(null);
        this.textView32.setTag(null);
        this.textView33.setTag(null);
        this.textView34.setTag(null);
        this.textView35.setTag(null);
        this.bannerLayout.setTag(null);
        this.rateButton.setTag(null);
        this.linearLayout5.setTag(null);
        this.portSpinner.setTag(null);
        this.linearLayout6.setTag(null);
        this.filterSpinner.setTag(null);
        this.bandSpinner.setTag(null);
        this.sourceSpinner.setTag(null);
        this.linearLayout7.setTag(null);
        this.linearLayout8.setTag(null);
        this.linearLayout9.setTag(null);
        this.linearLayout10.setTag(null);
        this.linearLayout11.setTag(null);
        this.offsetView.setTag(null);
        this.gridSpinner.setTag(null);
        this.displaySpinner.setTag(null);
        this.scaleSpinner.setTag(null);
        this.unitsSpinner.setTag(null);
        this.zoomSpinner.setTag(null);
        this.timeSpinner.setTag(null);
        this.voltSpinner.setTag(null);
        this.langSpinner.setTag(null);
        this.advancedLayout.setTag(null);
        this.linearLayout13.setTag(null);
        this.protocolSpinner.setTag(null);
        this.linearLayout14.setTag(null);
        this.themeSpinner.setTag(null);
        this.baudSpinner.setTag(null);
        this.linearLayout17.setTag(null);
        this.unitSpinner.setTag(null);
        this.textView38.setTag(null);
        // Storing this binding on root under R.id.dataBinding lets the data binding library find
        // the binding again from the root view.
        root.setTag(com.mideto.hscope.R.id.dataBinding, this);
        // Each listener receives this binding and a fixed id. The id must stay paired with its
        // case in onItemClick or onItemSelected and with the view executeBindings attaches it to;
        // renumbering one side alone sends events to another branch or to none.
        this.spinnerListener27 = new SpinnerItemListener(this, 27);
        this.clickListener39 = new ClickRelay(this, 39);
        this.clickListener15 = new ClickRelay(this, 15);
        this.clickListener70 = new ClickRelay(this, 70);
        this.clickListener82 = new ClickRelay(this, 82);
        this.clickListener16 = new ClickRelay(this, 16);
        this.spinnerListener28 = new SpinnerItemListener(this, 28);
        this.clickListener9 = new ClickRelay(this, 9);
        // ItemClickHandler objects go to the three list views through setOnItemClickListener.
        // ClickRelay objects go to plain views through setOnClickListener, and SpinnerItemListener
        // objects to MaterialSpinner fields.
        this.itemClickListener83 = new ItemClickHandler(this, 83);
        this.clickListener71 = new ClickRelay(this, 71);
        this.clickListener49 = new ClickRelay(this, 49);
        this.spinnerListener25 = new SpinnerItemListener(this, 25);
        this.clickListener37 = new ClickRelay(this, 37);
        this.clickListener13 = new ClickRelay(this, 13);
        this.clickListener8 = new ClickRelay(this, 8);
        this.clickListener80 = new ClickRelay(this, 80);
        this.spinnerListener38 = new SpinnerItemListener(this, 38);
        this.clickListener14 = new ClickRelay(this, 14);
        this.spinnerListener26 = new SpinnerItemListener(this, 26);
        this.clickListener7 = new ClickRelay(this, 7);
        this.clickListener81 = new ClickRelay(this, 81);
        this.spinnerListener47 = new SpinnerItemListener(this, 47);
        this.clickListener59 = new ClickRelay(this, 59);
        this.clickListener23 = new ClickRelay(this, 23);
        this.spinnerListener35 = new SpinnerItemListener(this, 35);
        this.clickListener11 = new ClickRelay(this, 11);
        this.clickListener36 = new ClickRelay(this, 36);
        this.clickListener48 = new ClickRelay(this, 48);
        this.clickListener12 = new ClickRelay(this, 12);
        this.spinnerListener24 = new SpinnerItemListener(this, 24);
        this.clickListener69 = new ClickRelay(this, 69);
        this.spinnerListener45 = new SpinnerItemListener(this, 45);
        this.spinnerListener57 = new SpinnerItemListener(this, 57);
        this.spinnerListener21 = new SpinnerItemListener(this, 21);
        this.spinnerListener33 = new SpinnerItemListener(this, 33);
        this.clickListener20 = new ClickRelay(this, 20);
        this.spinnerListener58 = new SpinnerItemListener(this, 58);
        this.clickListener34 = new ClickRelay(this, 34);
        this.spinnerListener46 = new SpinnerItemListener(this, 46);
        this.clickListener10 = new ClickRelay(this, 10);
        this.spinnerListener22 = new SpinnerItemListener(this, 22);
        this.clickListener67 = new ClickRelay(this, 67);
        this.itemClickListener79 = new ItemClickHandler(this, 79);
        this.spinnerListener43 = new SpinnerItemListener(this, 43);
        this.clickListener55 = new ClickRelay(this, 55);
        this.clickListener2 = new ClickRelay(this, 2);
        this.clickListener30 = new ClickRelay(this, 30);
        this.clickListener42 = new ClickRelay(this, 42);
        this.clickListener56 = new ClickRelay(this, 56);
        this.clickListener68 = new ClickRelay(this, 68);
        this.spinnerListener32 = new SpinnerItemListener(this, 32);
        this.spinnerListener44 = new SpinnerItemListener(this, 44);
        this.clickListener1 = new ClickRelay(this, 1);
        this.clickListener31 = new ClickRelay(this, 31);
        this.clickListener65 = new ClickRelay(this, 65);
        this.clickListener77 = new ClickRelay(this, 77);
        this.clickListener52 = new ClickRelay(this, 52);
        this.itemClickListener64 = new ItemClickHandler(this, 64);
        this.clickListener40 = new ClickRelay(this, 40);
        this.clickListener78 = new ClickRelay(this, 78);
        this.spinnerListener54 = new SpinnerItemListener(this, 54);
        this.clickListener66 = new ClickRelay(this, 66);
        this.clickListener41 = new ClickRelay(this, 41);
        this.clickListener53 = new ClickRelay(this, 53);
        this.clickListener19 = new ClickRelay(this, 19);
        this.clickListener6 = new ClickRelay(this, 6);
        this.clickListener74 = new ClickRelay(this, 74);
        this.clickListener50 = new ClickRelay(this, 50);
        this.clickListener62 = new ClickRelay(this, 62);
        this.clickListener76 = new ClickRelay(this, 76);
        this.clickListener5 = new ClickRelay(this, 5);
        this.clickListener63 = new ClickRelay(this, 63);
        this.clickListener75 = new ClickRelay(this, 75);
        this.clickListener51 = new ClickRelay(this, 51);
        this.clickListener17 = new ClickRelay(this, 17);
        this.clickListener29 = new ClickRelay(this, 29);
        this.clickListener4 = new ClickRelay(this, 4);
        this.clickListener72 = new ClickRelay(this, 72);
        this.clickListener60 = new ClickRelay(this, 60);
        this.clickListener18 = new ClickRelay(this, 18);
        this.clickListener3 = new ClickRelay(this, 3);
        this.clickListener61 = new ClickRelay(this, 61);
        this.clickListener73 = new ClickRelay(this, 73);
        // The write happens under the same lock that executeBindings and hasPendingBindings use to
        // read the flags.
        synchronized(this) {
            // Storing exactly 2 replaces the initial -1, leaving bit 2, the only bit
            // executeBindings tests, as the single pending item.
            dirtyFlags = 2L;
        }
        // Schedules the binding pass that reaches executeBindings. Without it the listeners stay
        // unattached until something else runs the pending bindings.
        requestRebind();
    }

    /**
     * Every branch first needs a non-null viewModel, so a click while no handler is bound does
     * nothing. Branches 14 to 20 use viewModel only for that check.
     */
    @Override
    public final void onItemClick(View view, int position) {
        // Selects by the integer it is given, whose values match the ClickRelay ids; for example,
        // a click carrying 14 takes the guide-page branch. Spinner ids such as 21 to 28 and the
        // list ids 64, 79 and 83 have no case here and reach default.
        switch (position) {
            case 1:
                // Short-circuit order means hideOverlay runs only when a viewModel is bound. A
                // true result keeps the fragment open; only a false result leads to close.
                if (this.viewModel != null && !SettingsFragment.instance.hideOverlay()) {
                    SettingsFragment.close();
                }
                break;
            case 2:
                {
                    // Reached from readoutFreqText. The handler is read into a local once, so the
                    // null check and the call use the same reference. handleClick receives only
                    // the view, not this id, so the handler must tell the sources apart by the
                    // view itself.
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from readoutPeakText; forwards the view like case 2.
            case 3:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from readoutAvgText.
            case 4:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from readoutRmsText.
            case 5:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from readoutMeanText.
            case 6:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from readoutDutyText.
            case 7:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from readoutPeriodText.
            case 8:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from textView20.
            case 9:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from bannerLayout.
            case 10:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from frequencyView.
            case 11:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from rangeView.
            case 12:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from versionLabelText; this is the last forwarding case before the block of
            // special branches 14 to 20.
            case 13:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from guideButton. It starts an ACTION_VIEW intent for a fixed https page on
            // the activity that MainActivity.getInstance() returns, so that activity must exist
            // when the click arrives.
            case 14:
                if (this.viewModel != null) {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://www.scope-app.example/guide/"));
                    MainActivity.getInstance().startActivity(intent);
                    return;
                }
                break;
            // Reached from faqButton. It works like case 14 but with a different fixed page.
            case 15:
                if (this.viewModel != null) {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://www.scope-app.example/help/"));
                    MainActivity.getInstance().startActivity(intent);
                    return;
                }
                break;
            // Reached from rateButton. It tries the installed store app first and falls back to a
            // web listing in the catch.
            case 16:
                if (this.viewModel != null) {
                    // The market URI is built from the running app's package name, so the listing
                    // is this app's own. For a package a.b, the URI ends in id=a.b.
                    Uri uri = Uri.parse("market://details?id=" + MainActivity.getInstance().getPackageName());
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // The integer flags are added unchanged to the first intent only; the fallback
                    // intent in the catch is started without them.
                    intent.addFlags(1208483840);
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the market scheme, which moves control to the catch.
                    try {
                        MainActivity.getInstance().startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // no store app installed: open the store page in a browser
                        MainActivity.getInstance()
                                .startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                + MainActivity.getInstance().getPackageName())));
                        // The fallback builds the same package id into an http store URL, so both
                        // paths point at the same listing.
                        return;
                    }
                }
                break;
            // Reached from scaleText. When FeatureGate.isReady() is false the branch breaks
            // without any feedback, so the click is ignored.
            case 17:
                if (this.viewModel != null && FeatureGate.isReady()) {
                    PurchaseDialog.showPurchaseDialog(MainActivity.getInstance(), MainActivity.getInstance().featureGate);
                    return;
                }
                break;
            // Reached from rateText. It uses the same dialog as case 17 but with the activity's
            // second billing object, and it runs only while that billing class reports itself
            // available.
            case 18:
                if (this.viewModel != null && HuaweiBilling.isAvailable()) {
                    PurchaseDialog.showPurchaseDialog(MainActivity.getInstance(), MainActivity.getInstance().huaweiBilling);
                    return;
                }
                break;
            // Reached from titleText. Unlike cases 17, 18 and 20, this branch has no readiness
            // check, so the dialog opens whenever a viewModel is bound. The second text is a fixed
            // label.
            case 19:
                if (this.viewModel != null) {
                    // When HostCalls.isUnlocked(false) is true, null is passed as the first text, so
                    // the update dialog receives a null argument in that state.
                    PurchaseUpdateDialog.showUpdateDialog(MainActivity.getInstance(), HostCalls.isUnlocked(false) ? null : MainActivity.getInstance().rs(1539, 0, false),
                            "UPDATE 2025/2026");
                    return;
                }
                break;
            // Reached from textView38. It is identical to case 17, so two views open the same
            // purchase dialog under the same FeatureGate check.
            case 20:
                if (this.viewModel != null && FeatureGate.isReady()) {
                    PurchaseDialog.showPurchaseDialog(MainActivity.getInstance(), MainActivity.getInstance().featureGate);
                    return;
                }
                break;
            // Reached from linearLayout8.
            case 23:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout7.
            case 29:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout13.
            case 30:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout14.
            case 31:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from offsetView.
            case 34:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout6.
            case 36:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout17.
            case 37:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout11.
            case 39:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout5.
            case 40:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout10.
            case 41:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout9.
            case 42:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from advancedLayout.
            case 48:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from textView4.
            case 49:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from textView8.
            case 50:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from textView6.
            case 51:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from linearLayout1.
            case 52:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from button1.
            case 53:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from button4.
            case 55:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from button5.
            case 56:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from button2.
            case 59:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from button3.
            case 60:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from textView7.
            case 61:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from view1.
            case 62:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from view2.
            case 63:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from helpImage.
            case 65:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from arrowLeftImage.
            case 66:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from arrowRightImage.
            case 67:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from footnoteText.
            case 68:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from muteToggle.
            case 69:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from errorText.
            case 70:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from refreshButton.
            case 71:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from probesCloudFrame.
            case 72:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from textView30; cases 73 to 78 cover textView30 to textView35 in order.
            case 73:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 74:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 75:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 76:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 77:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 78:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from imageView3.
            case 80:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from imageView1.
            case 81:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Reached from imageView2.
            case 82:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            // Ids with no case, including every spinner and list id, end here with no effect.
            default:
                break;
        }
    }

    /**
     * Each of the 19 ids given to a SpinnerItemListener leads to the same call,
     * viewModel.onSpinnerChanged(which, spinner), with which first and the spinner second. The
     * nested tests and switches only decide whether position is one of those ids. Any other
     * position, or a null viewModel, returns with no effect. Example: themeSpinner holds the
     * listener built with 28, so 28 passes the nine inequality tests, hits case 28 and calls
     * onSpinnerChanged(which, spinner).
     */
    @Override
    public final void onItemSelected(int position, MaterialSpinner spinner, int which) {
        // Id 21 belongs to baudSpinner; its branch is the final else at the bottom of the method.
        if (position != 21) {
            // Id 22 belongs to gridSpinner and is handled in the matching else further down.
            if (position != 22) {
                // Id 32 belongs to unitSpinner.
                if (position != 32) {
                    // Id 33 belongs to bandSpinner.
                    if (position != 33) {
                        // Id 35 belongs to filterSpinner.
                        if (position != 35) {
                            // Id 38 belongs to portSpinner.
                            if (position != 38) {
                                // Id 54 belongs to modeSpinner.
                                if (position != 54) {
                                    // Id 57 belongs to triggerSpinner.
                                    if (position != 57) {
                                        // Id 58 belongs to spinner3. Only positions that fail all
                                        // nine tests reach the switch below.
                                        if (position != 58) {
                                            // Ids 24 to 28 come from sourceSpinner,
                                            // displaySpinner, scaleSpinner, protocolSpinner and
                                            // themeSpinner, in that order.
                                            switch (position) {
                                                // From sourceSpinner. This case and the four after
                                                // it make the same call and differ only in the
                                                // spinner that reached them.
                                                case 24:
                                                    {
                                                        SettingsClickHandler handler = this.viewModel;
                                                        if (handler != null) {
                                                            handler.onSpinnerChanged(which, spinner);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                case 25:
                                                    {
                                                        SettingsClickHandler handler = this.viewModel;
                                                        if (handler != null) {
                                                            handler.onSpinnerChanged(which, spinner);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                case 26:
                                                    {
                                                        SettingsClickHandler handler = this.viewModel;
                                                        if (handler != null) {
                                                            handler.onSpinnerChanged(which, spinner);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                case 27:
                                                    {
                                                        SettingsClickHandler handler = this.viewModel;
                                                        if (handler != null) {
                                                            handler.onSpinnerChanged(which, spinner);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                case 28:
                                                    {
                                                        SettingsClickHandler handler = this.viewModel;
                                                        if (handler != null) {
                                                            handler.onSpinnerChanged(which, spinner);
                                                            return;
                                                        }
                                                        break;
                                                    }
                                                default:
                                                    // Second chance for the remaining ids: 43 to 47 come
                                                    // from unitsSpinner, zoomSpinner, timeSpinner,
                                                    // voltSpinner and langSpinner, in that order.
                                                    switch (position) {
                                                        case 43:
                                                            {
                                                                SettingsClickHandler handler = this.viewModel;
                                                                if (handler != null) {
                                                                    handler.onSpinnerChanged(which, spinner);
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                        case 44:
                                                            {
                                                                SettingsClickHandler handler = this.viewModel;
                                                                if (handler != null) {
                                                                    handler.onSpinnerChanged(which, spinner);
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                        case 45:
                                                            {
                                                                SettingsClickHandler handler = this.viewModel;
                                                                if (handler != null) {
                                                                    handler.onSpinnerChanged(which, spinner);
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                        case 46:
                                                            {
                                                                SettingsClickHandler handler = this.viewModel;
                                                                if (handler != null) {
                                                                    handler.onSpinnerChanged(which, spinner);
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                        case 47:
                                                            {
                                                                SettingsClickHandler handler = this.viewModel;
                                                                if (handler != null) {
                                                                    handler.onSpinnerChanged(which, spinner);
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                        default:
                                                            break;
                                                    }
                                                    // Reached when the inner switch matched nothing or
                                                    // the handler was null; nothing else happens after
                                                    // it.
                                                    break;
                                            }
                                        } else {
                                            // Branch for id 58, spinner3.
                                            SettingsClickHandler handler = this.viewModel;
                                            if (handler != null) {
                                                handler.onSpinnerChanged(which, spinner);
                                                return;
                                            }
                                        }
                                    } else {
                                        // Branch for id 57, triggerSpinner.
                                        SettingsClickHandler handler = this.viewModel;
                                        if (handler != null) {
                                            handler.onSpinnerChanged(which, spinner);
                                            return;
                                        }
                                    }
                                } else {
                                    // Branch for id 54, modeSpinner.
                                    SettingsClickHandler handler = this.viewModel;
                                    if (handler != null) {
                                        handler.onSpinnerChanged(which, spinner);
                                        return;
                                    }
                                }
                            } else {
                                // Branch for id 38, portSpinner.
                                SettingsClickHandler handler = this.viewModel;
                                if (handler != null) {
                                    handler.onSpinnerChanged(which, spinner);
                                    return;
                                }
                            }
                        } else {
                            // Branch for id 35, filterSpinner.
                            SettingsClickHandler handler = this.viewModel;
                            if (handler != null) {
                                handler.onSpinnerChanged(which, spinner);
                                return;
                            }
                        }
                    } else {
                        // Branch for id 33, bandSpinner.
                        SettingsClickHandler handler = this.viewModel;
                        if (handler != null) {
                            handler.onSpinnerChanged(which, spinner);
                            return;
                        }
                    }
                } else {
                    // Branch for id 32, unitSpinner.
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.onSpinnerChanged(which, spinner);
                        return;
                    }
                }
            } else {
                // Branch for id 22, gridSpinner.
                SettingsClickHandler handler = this.viewModel;
                if (handler != null) {
                    handler.onSpinnerChanged(which, spinner);
                    return;
                }
            }
        } else {
            // Branch for id 21, baudSpinner. No return is needed because the method ends right
            // after it.
            SettingsClickHandler handler = this.viewModel;
            if (handler != null) {
                handler.onSpinnerChanged(which, spinner);
            }
        }
    }

    // attaches the click and selection callbacks on the first binding pass
    @Override
    public final void executeBindings() {
        // Holds the snapshot of the flags, so the rest of the method works without holding the
        // lock.
        long flags;
        // Copying and clearing in one locked step means bits set during this pass survive for the
        // next pass instead of being wiped by this one.
        synchronized(this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        // Only the constructor sets bit 2, so the listeners attach on the first pass. Later passes
        // find 0 and skip the block, which keeps the same listener objects on the views.
        if ((flags & 2L) != 0L) {
            // titleText gets id 19, the update-dialog branch of onItemClick.
            titleText.setOnClickListener(clickListener19);
            // MaterialSpinner takes its listener by direct field assignment rather than a setter
            // call. Each spinner below receives the listener whose id has a matching branch in
            // onItemSelected.
            modeSpinner.onItemSelectedListener = spinnerListener54;
            triggerSpinner.onItemSelectedListener = spinnerListener57;
            textView4.setOnClickListener(clickListener49);
            linearLayout1.setOnClickListener(clickListener52);
            view1.setOnClickListener(clickListener62);
            button1.setOnClickListener(clickListener53);
            textView6.setOnClickListener(clickListener51);
            button2.setOnClickListener(clickListener59);
            button3.setOnClickListener(clickListener60);
            spinner3.onItemSelectedListener = spinnerListener58;
            textView7.setOnClickListener(clickListener61);
            view2.setOnClickListener(clickListener63);
            textView8.setOnClickListener(clickListener50);
            button4.setOnClickListener(clickListener55);
            button5.setOnClickListener(clickListener56);
            imageView1.setOnClickListener(clickListener81);
            imageView2.setOnClickListener(clickListener82);
            // The imageView fields are not in number order: imageView1 gets id 81, imageView2 gets
            // 82 and imageView3 gets 80.
            imageView3.setOnClickListener(clickListener80);
            // The three list views use ItemClickHandler ids 83, 79 and 64, which hand the row's list
            // and position to the probe selection callback.
            channelNamesList.setOnItemClickListener(itemClickListener83);
            // faqButton, guideButton, rateButton, scaleText, rateText, titleText and textView38
            // are the views that reach the special branches 14 to 20 rather than handleClick.
            faqButton.setOnClickListener(clickListener15);
            scaleText.setOnClickListener(clickListener17);
            guideButton.setOnClickListener(clickListener14);
            rateText.setOnClickListener(clickListener18);
            versionLabelText.setOnClickListener(clickListener13);
            frequencyView.setOnClickListener(clickListener11);
            rangeView.setOnClickListener(clickListener12);
            // closeText, declared in this class, is attached here along with the inherited views;
            // id 1 checks hideOverlay before closing.
            closeText.setOnClickListener(clickListener1);
            // The readout views take ids 2 to 8, each forwarding to handleClick, which has to
            // identify the view by the object passed in.
            readoutRmsText.setOnClickListener(clickListener5);
            readoutMeanText.setOnClickListener(clickListener6);
            readoutPeakText.setOnClickListener(clickListener3);
            textView20.setOnClickListener(clickListener9);
            readoutPeriodText.setOnClickListener(clickListener8);
            readoutAvgText.setOnClickListener(clickListener4);
            readoutDutyText.setOnClickListener(clickListener7);
            readoutFreqText.setOnClickListener(clickListener2);
            arrowLeftImage.setOnClickListener(clickListener66);
            arrowRightImage.setOnClickListener(clickListener67);
            errorText.setOnClickListener(clickListener70);
            helpImage.setOnClickListener(clickListener65);
            footnoteText.setOnClickListener(clickListener68);
            // muteToggle uses a plain click listener, so toggle changes arrive at onItemClick as
            // id 69.
            muteToggle.setOnClickListener(clickListener69);
            refreshButton.setOnClickListener(clickListener71);
            probesCloudFrame.setOnClickListener(clickListener72);
            // downloadList and probesList get the ItemClickHandler objects with ids 79 and 64, set
            // the same way as channelNamesList above.
            downloadList.setOnItemClickListener(itemClickListener79);
            probesList.setOnItemClickListener(itemClickListener64);
            // textView30 to textView35 get consecutive ids 73 to 78.
            textView30.setOnClickListener(clickListener73);
            textView31.setOnClickListener(clickListener74);
            textView32.setOnClickListener(clickListener75);
            textView33.setOnClickListener(clickListener76);
            textView34.setOnClickListener(clickListener77);
            textView35.setOnClickListener(clickListener78);
            bannerLayout.setOnClickListener(clickListener10);
            rateButton.setOnClickListener(clickListener16);
            linearLayout5.setOnClickListener(clickListener40);
            portSpinner.onItemSelectedListener = spinnerListener38;
            linearLayout6.setOnClickListener(clickListener36);
            filterSpinner.onItemSelectedListener = spinnerListener35;
            bandSpinner.onItemSelectedListener = spinnerListener33;
            sourceSpinner.onItemSelectedListener = spinnerListener24;
            linearLayout7.setOnClickListener(clickListener29);
            linearLayout8.setOnClickListener(clickListener23);
            linearLayout9.setOnClickListener(clickListener42);
            linearLayout10.setOnClickListener(clickListener41);
            linearLayout11.setOnClickListener(clickListener39);
            offsetView.setOnClickListener(clickListener34);
            gridSpinner.onItemSelectedListener = spinnerListener22;
            displaySpinner.onItemSelectedListener = spinnerListener25;
            scaleSpinner.onItemSelectedListener = spinnerListener26;
            unitsSpinner.onItemSelectedListener = spinnerListener43;
            zoomSpinner.onItemSelectedListener = spinnerListener44;
            timeSpinner.onItemSelectedListener = spinnerListener45;
            voltSpinner.onItemSelectedListener = spinnerListener46;
            langSpinner.onItemSelectedListener = spinnerListener47;
            advancedLayout.setOnClickListener(clickListener48);
            linearLayout13.setOnClickListener(clickListener30);
            protocolSpinner.onItemSelectedListener = spinnerListener27;
            linearLayout14.setOnClickListener(clickListener31);
            themeSpinner.onItemSelectedListener = spinnerListener28;
            baudSpinner.onItemSelectedListener = spinnerListener21;
            linearLayout17.setOnClickListener(clickListener37);
            unitSpinner.onItemSelectedListener = spinnerListener32;
            // textView38 gets id 20, which opens the same purchase dialog as scaleText's id 17.
            textView38.setOnClickListener(clickListener20);
        }
    }

    /**
     * Any nonzero mask counts as pending, including the initial -1 and the 2 stored by the
     * constructor. After the first executeBindings pass it stays false, because nothing else sets
     * bits again.
     */
    @Override
    public final boolean hasPendingBindings() {
        // Reads under the same lock as executeBindings, so it never sees a half-finished
        // copy-and-clear.
        synchronized(this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        // Returning outside the block is enough, because the value has already been tested under
        // the lock.
        return true;
    }

}
