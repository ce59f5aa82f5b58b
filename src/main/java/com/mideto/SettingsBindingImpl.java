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
 * Binding for the settings screen. Every click, spinner and list callback carries the integer id
 * it was built with, and that id decides which case runs in onClick or onItemSelected, so a
 * callback id and its case label must stay paired.
 */
public class SettingsBindingImpl extends ScopeActivityBinding implements OnViewClickListener, OnSpinnerSelectListener, OnListItemClickListener {

// views without bindings, mapped by id to their slot in the bindings array
public static final SparseIntArray viewIdKeys = new SparseIntArray();
/**
 * Bit 2 marks that the listeners are not yet attached. The constructor sets the flags to exactly
 * 2, and c() clears them.
 */
public long dirtyFlags = -1L;
/**
 * Bound to bindings[1]. It is the only view the superclass does not receive, so this class keeps
 * it itself.
 */
public final TextView closeText;
/**
 * Each callback field is built once in the constructor with the id that matches its name, for
 * example 27. Field order carries no meaning, and the ids are not contiguous.
 */
public final SpinnerSelectCallback spinnerListener27;
public final ViewClickCallback clickListener39;
public final ViewClickCallback clickListener15;
public final ViewClickCallback clickListener70;
public final ViewClickCallback clickListener82;
public final ViewClickCallback clickListener16;
public final SpinnerSelectCallback spinnerListener28;
public final ViewClickCallback clickListener9;
public final ListItemClickCallback itemClickListener83;
public final ViewClickCallback clickListener71;
public final ViewClickCallback clickListener49;
public final SpinnerSelectCallback spinnerListener25;
public final ViewClickCallback clickListener37;
public final ViewClickCallback clickListener13;
public final ViewClickCallback clickListener8;
public final ViewClickCallback clickListener80;
public final SpinnerSelectCallback spinnerListener38;
public final ViewClickCallback clickListener14;
public final SpinnerSelectCallback spinnerListener26;
public final ViewClickCallback clickListener7;
public final ViewClickCallback clickListener81;
public final SpinnerSelectCallback spinnerListener47;
public final ViewClickCallback clickListener59;
public final ViewClickCallback clickListener23;
public final SpinnerSelectCallback spinnerListener35;
public final ViewClickCallback clickListener11;
public final ViewClickCallback clickListener36;
public final ViewClickCallback clickListener48;
public final ViewClickCallback clickListener12;
public final SpinnerSelectCallback spinnerListener24;
public final ViewClickCallback clickListener69;
public final SpinnerSelectCallback spinnerListener45;
public final SpinnerSelectCallback spinnerListener57;
public final SpinnerSelectCallback spinnerListener21;
public final SpinnerSelectCallback spinnerListener33;
public final ViewClickCallback clickListener20;
public final SpinnerSelectCallback spinnerListener58;
public final ViewClickCallback clickListener34;
public final SpinnerSelectCallback spinnerListener46;
public final ViewClickCallback clickListener10;
public final SpinnerSelectCallback spinnerListener22;
public final ViewClickCallback clickListener67;
public final ListItemClickCallback itemClickListener79;
public final SpinnerSelectCallback spinnerListener43;
public final ViewClickCallback clickListener55;
public final ViewClickCallback clickListener2;
public final ViewClickCallback clickListener30;
public final ViewClickCallback clickListener42;
public final ViewClickCallback clickListener56;
public final ViewClickCallback clickListener68;
public final SpinnerSelectCallback spinnerListener32;
public final SpinnerSelectCallback spinnerListener44;
public final ViewClickCallback clickListener1;
public final ViewClickCallback clickListener31;
public final ViewClickCallback clickListener65;
public final ViewClickCallback clickListener77;
public final ViewClickCallback clickListener52;
public final ListItemClickCallback itemClickListener64;
public final ViewClickCallback clickListener40;
public final ViewClickCallback clickListener78;
public final SpinnerSelectCallback spinnerListener54;
public final ViewClickCallback clickListener66;
public final ViewClickCallback clickListener41;
public final ViewClickCallback clickListener53;
public final ViewClickCallback clickListener19;
public final ViewClickCallback clickListener6;
public final ViewClickCallback clickListener74;
public final ViewClickCallback clickListener50;
public final ViewClickCallback clickListener62;
public final ViewClickCallback clickListener76;
public final ViewClickCallback clickListener5;
public final ViewClickCallback clickListener63;
public final ViewClickCallback clickListener75;
public final ViewClickCallback clickListener51;
public final ViewClickCallback clickListener17;
public final ViewClickCallback clickListener29;
public final ViewClickCallback clickListener4;
public final ViewClickCallback clickListener72;
public final ViewClickCallback clickListener60;
public final ViewClickCallback clickListener18;
public final ViewClickCallback clickListener3;
public final ViewClickCallback clickListener61;
public final ViewClickCallback clickListener73;

static {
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
    public SettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 155 is the total number of tagged views plus mapped ids. If a new index is
        // at or above it, the lookup into the bindings array fails.
        this(bindingComponent, root, ViewDataBinding.f(bindingComponent, root, 155, viewIdKeys));
    }
    /**
     * Each cast picks a fixed index, and the argument order must match the superclass constructor
     * parameter by parameter. Swapping two entries of the same type would compile but wire the
     * wrong view to the wrong field.
     */
    private SettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Clearing the layout tags marks each view as consumed by this binding. Index 0, the root
        // layout, is cleared too.
        this.updateText.setTag(null);
        this.calibSpinner54.setTag(null);
        this.calibSpinner57.setTag(null);
        this.calibText49.setTag(null);
        this.calibLayout52.setTag(null);
        this.calibLine62.setTag(null);
        this.calibButton53.setTag(null);
        this.calibText51.setTag(null);
        this.calibButton59.setTag(null);
        this.calibButton60.setTag(null);
        this.calibSpinner58.setTag(null);
        this.calibText61.setTag(null);
        this.calibLine63.setTag(null);
        this.calibText50.setTag(null);
        this.calibButton55.setTag(null);
        this.calibButton56.setTag(null);
        this.channelImage81.setTag(null);
        this.channelImage82.setTag(null);
        this.channelImage80.setTag(null);
        this.channelNamesList.setTag(null);
        this.faqButton.setTag(null);
        this.launchText17.setTag(null);
        this.guideButton.setTag(null);
        this.launchText18.setTag(null);
        this.infoText13.setTag(null);
        this.infoDualText11.setTag(null);
        this.infoDualText12.setTag(null);
        ((RelativeLayout) bindings[0]).setTag(null);
        // This must be assigned before its tag is cleared below and before c() attaches
        // clickListener1 to it.
        this.closeText = (TextView) bindings[1];
        this.closeText.setTag(null);
        this.menuText5.setTag(null);
        this.menuText6.setTag(null);
        this.menuText3.setTag(null);
        this.menuText9.setTag(null);
        this.menuText8.setTag(null);
        this.menuText4.setTag(null);
        this.menuText7.setTag(null);
        this.menuText2.setTag(null);
        this.probeImage66.setTag(null);
        this.probeImage67.setTag(null);
        this.probeText70.setTag(null);
        this.probeImage65.setTag(null);
        this.probeText68.setTag(null);
        this.probeToggle69.setTag(null);
        this.probeButton71.setTag(null);
        this.probesCloudFrame.setTag(null);
        this.probesDownloadList.setTag(null);
        this.probesList.setTag(null);
        this.probesText73.setTag(null);
        this.probesText74.setTag(null);
        this.probesText75.setTag(null);
        this.probesText76.setTag(null);
        this.probesText77.setTag(null);
        this.probesText78.setTag(null);
        this.menuImage10.setTag(null);
        this.rateButton.setTag(null);
        this.settingLayout40.setTag(null);
        this.settingSpinner38.setTag(null);
        this.settingLayout36.setTag(null);
        this.settingSpinner35.setTag(null);
        this.settingSpinner33.setTag(null);
        this.settingSpinner24.setTag(null);
        this.settingLayout29.setTag(null);
        this.settingLayout23.setTag(null);
        this.settingLayout42.setTag(null);
        this.settingLayout41.setTag(null);
        this.settingLayout39.setTag(null);
        this.settingValueText34.setTag(null);
        this.settingSpinner22.setTag(null);
        this.settingSpinner25.setTag(null);
        this.settingSpinner26.setTag(null);
        this.settingSpinner43.setTag(null);
        this.settingSpinner44.setTag(null);
        this.settingSpinner45.setTag(null);
        this.settingSpinner46.setTag(null);
        this.settingSpinner47.setTag(null);
        this.settingLayout48.setTag(null);
        this.settingLayout30.setTag(null);
        this.settingSpinner27.setTag(null);
        this.settingLayout31.setTag(null);
        this.settingSpinner28.setTag(null);
        this.settingSpinner21.setTag(null);
        this.settingLayout37.setTag(null);
        this.settingSpinner32.setTag(null);
        this.launchText20.setTag(null);
        // Storing this binding on the root view under R.id.dataBinding lets the view be mapped
        // back to its binding.
        root.setTag(com.mideto.hscope.R.id.dataBinding, this);
        // Callbacks are created only after the superclass has set the view fields. Each one stores
        // the id that routes its events.
        this.spinnerListener27 = new SpinnerSelectCallback(this, 27);
        this.clickListener39 = new ViewClickCallback(this, 39);
        this.clickListener15 = new ViewClickCallback(this, 15);
        this.clickListener70 = new ViewClickCallback(this, 70);
        this.clickListener82 = new ViewClickCallback(this, 82);
        this.clickListener16 = new ViewClickCallback(this, 16);
        this.spinnerListener28 = new SpinnerSelectCallback(this, 28);
        this.clickListener9 = new ViewClickCallback(this, 9);
        this.itemClickListener83 = new ListItemClickCallback(this, 83);
        this.clickListener71 = new ViewClickCallback(this, 71);
        this.clickListener49 = new ViewClickCallback(this, 49);
        this.spinnerListener25 = new SpinnerSelectCallback(this, 25);
        this.clickListener37 = new ViewClickCallback(this, 37);
        this.clickListener13 = new ViewClickCallback(this, 13);
        this.clickListener8 = new ViewClickCallback(this, 8);
        this.clickListener80 = new ViewClickCallback(this, 80);
        this.spinnerListener38 = new SpinnerSelectCallback(this, 38);
        this.clickListener14 = new ViewClickCallback(this, 14);
        this.spinnerListener26 = new SpinnerSelectCallback(this, 26);
        this.clickListener7 = new ViewClickCallback(this, 7);
        this.clickListener81 = new ViewClickCallback(this, 81);
        this.spinnerListener47 = new SpinnerSelectCallback(this, 47);
        this.clickListener59 = new ViewClickCallback(this, 59);
        this.clickListener23 = new ViewClickCallback(this, 23);
        this.spinnerListener35 = new SpinnerSelectCallback(this, 35);
        this.clickListener11 = new ViewClickCallback(this, 11);
        this.clickListener36 = new ViewClickCallback(this, 36);
        this.clickListener48 = new ViewClickCallback(this, 48);
        this.clickListener12 = new ViewClickCallback(this, 12);
        this.spinnerListener24 = new SpinnerSelectCallback(this, 24);
        this.clickListener69 = new ViewClickCallback(this, 69);
        this.spinnerListener45 = new SpinnerSelectCallback(this, 45);
        this.spinnerListener57 = new SpinnerSelectCallback(this, 57);
        this.spinnerListener21 = new SpinnerSelectCallback(this, 21);
        this.spinnerListener33 = new SpinnerSelectCallback(this, 33);
        this.clickListener20 = new ViewClickCallback(this, 20);
        this.spinnerListener58 = new SpinnerSelectCallback(this, 58);
        this.clickListener34 = new ViewClickCallback(this, 34);
        this.spinnerListener46 = new SpinnerSelectCallback(this, 46);
        this.clickListener10 = new ViewClickCallback(this, 10);
        this.spinnerListener22 = new SpinnerSelectCallback(this, 22);
        this.clickListener67 = new ViewClickCallback(this, 67);
        this.itemClickListener79 = new ListItemClickCallback(this, 79);
        this.spinnerListener43 = new SpinnerSelectCallback(this, 43);
        this.clickListener55 = new ViewClickCallback(this, 55);
        this.clickListener2 = new ViewClickCallback(this, 2);
        this.clickListener30 = new ViewClickCallback(this, 30);
        this.clickListener42 = new ViewClickCallback(this, 42);
        this.clickListener56 = new ViewClickCallback(this, 56);
        this.clickListener68 = new ViewClickCallback(this, 68);
        this.spinnerListener32 = new SpinnerSelectCallback(this, 32);
        this.spinnerListener44 = new SpinnerSelectCallback(this, 44);
        this.clickListener1 = new ViewClickCallback(this, 1);
        this.clickListener31 = new ViewClickCallback(this, 31);
        this.clickListener65 = new ViewClickCallback(this, 65);
        this.clickListener77 = new ViewClickCallback(this, 77);
        this.clickListener52 = new ViewClickCallback(this, 52);
        this.itemClickListener64 = new ListItemClickCallback(this, 64);
        this.clickListener40 = new ViewClickCallback(this, 40);
        this.clickListener78 = new ViewClickCallback(this, 78);
        this.spinnerListener54 = new SpinnerSelectCallback(this, 54);
        this.clickListener66 = new ViewClickCallback(this, 66);
        this.clickListener41 = new ViewClickCallback(this, 41);
        this.clickListener53 = new ViewClickCallback(this, 53);
        this.clickListener19 = new ViewClickCallback(this, 19);
        this.clickListener6 = new ViewClickCallback(this, 6);
        this.clickListener74 = new ViewClickCallback(this, 74);
        this.clickListener50 = new ViewClickCallback(this, 50);
        this.clickListener62 = new ViewClickCallback(this, 62);
        this.clickListener76 = new ViewClickCallback(this, 76);
        this.clickListener5 = new ViewClickCallback(this, 5);
        this.clickListener63 = new ViewClickCallback(this, 63);
        this.clickListener75 = new ViewClickCallback(this, 75);
        this.clickListener51 = new ViewClickCallback(this, 51);
        this.clickListener17 = new ViewClickCallback(this, 17);
        this.clickListener29 = new ViewClickCallback(this, 29);
        this.clickListener4 = new ViewClickCallback(this, 4);
        this.clickListener72 = new ViewClickCallback(this, 72);
        this.clickListener60 = new ViewClickCallback(this, 60);
        this.clickListener18 = new ViewClickCallback(this, 18);
        this.clickListener3 = new ViewClickCallback(this, 3);
        this.clickListener61 = new ViewClickCallback(this, 61);
        this.clickListener73 = new ViewClickCallback(this, 73);
        // Setting the flags to 2 schedules the first binding pass, in which c() installs every
        // listener. The write is synchronized because c() and d() read the field under the same
        // lock.
        synchronized(this) {
            dirtyFlags = 2L;
        }
        // Requests a rebind so c() runs and attaches the listeners created above.
        g();
    }

    /**
     * Routes a view click by the id of the callback that fired. Every case does nothing while
     * viewModel is null. Ids with no case, and the default case, are ignored.
     */
    @Override
    public final void onClick(View view, int position) {
        // Ids 2 to 13 and most ids from 23 upward only forward the view to the handler. Ids 1 and
        // 14 to 20 run their own logic here.
        switch (position) {
            case 1:
                // The close only happens when hideOverlay() returns false. When an overlay was
                // open, the first click hides it and the screen stays.
                if (this.viewModel != null && !SettingsFragment.instance.hideOverlay()) {
                    SettingsFragment.close();
                }
                break;
            case 2:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 3:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 4:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 5:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 6:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 7:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 8:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 9:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 10:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 11:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 12:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 13:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 14:
                if (this.viewModel != null) {
                    // The action string "android.intent.action.VIEW" is the value of
                    // Intent.ACTION_VIEW. It is not guarded, so if no app can handle it, the
                    // ActivityNotFoundException is not caught.
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://www.scope-app.example/guide/"));
                    MainActivity.getInstance().startActivity(intent);
                    return;
                }
                break;
            case 15:
                if (this.viewModel != null) {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://www.scope-app.example/help/"));
                    MainActivity.getInstance().startActivity(intent);
                    return;
                }
                break;
            case 16:
                if (this.viewModel != null) {
                    Uri uri = Uri.parse("market://details?id=" + MainActivity.getInstance().getPackageName());
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // This is a combined bitmask of intent flags passed straight to addFlags.
                    intent.addFlags(1208483840);
                    // Only the store intent is guarded. If the browser fallback also finds no
                    // handler, it throws.
                    try {
                        MainActivity.getInstance().startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // no store app installed: open the store page in a browser
                        MainActivity.getInstance()
                                .startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                + MainActivity.getInstance().getPackageName())));
                        return;
                    }
                }
                break;
            case 17:
                // Id 20 repeats this check and launch for the primary launcher, so a change here
                // likely needs to be mirrored there.
                if (this.viewModel != null && PrimaryLaunchCheck.check()) {
                    Launchers.launch(MainActivity.getInstance(), MainActivity.getInstance().primaryLauncher);
                    return;
                }
                break;
            case 18:
                if (this.viewModel != null && SecondaryLaunchCheck.check()) {
                    Launchers.launch(MainActivity.getInstance(), MainActivity.getInstance().secondaryLauncher);
                    return;
                }
                break;
            case 19:
                if (this.viewModel != null) {
                    // When App.isUnlocked() is true, null is passed as the first text, so
                    // NoticeDialog receives a null argument in that state.
                    NoticeDialog.show(MainActivity.getInstance(), App.isUnlocked() ? null : MainActivity.getInstance().rs(1539, 0, false),
                            "UPDATE 2025/2026");
                    return;
                }
                break;
            case 20:
                if (this.viewModel != null && PrimaryLaunchCheck.check()) {
                    Launchers.launch(MainActivity.getInstance(), MainActivity.getInstance().primaryLauncher);
                    return;
                }
                break;
            case 23:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 29:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 30:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 31:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 34:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 36:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 37:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 39:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 40:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 41:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 42:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 48:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 49:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 50:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 51:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 52:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 53:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 55:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 56:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 59:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 60:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 61:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 62:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 63:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 65:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 66:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 67:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 68:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 69:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 70:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 71:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 72:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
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
            case 80:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 81:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            case 82:
                {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.handleClick(view);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Routes a spinner selection by callback id. Ids 21, 22, 32, 33, 35, 38, 54, 57 and 58 are
     * tested first, then 24 to 28, then 43 to 47. Every path calls onSpinnerChanged(which,
     * spinner) when viewModel is set, so the nesting only filters ids. Any other id, or a null
     * viewModel, does nothing.
     */
    @Override
    public final void onItemSelected(int position, MaterialSpinner spinner, int which) {
        if (position != 21) {
            if (position != 22) {
                if (position != 32) {
                    if (position != 33) {
                        if (position != 35) {
                            if (position != 38) {
                                if (position != 54) {
                                    if (position != 57) {
                                        if (position != 58) {
                                            switch (position) {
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
                                                    break;
                                            }
                                        } else {
                                            SettingsClickHandler handler = this.viewModel;
                                            if (handler != null) {
                                                handler.onSpinnerChanged(which, spinner);
                                                return;
                                            }
                                        }
                                    } else {
                                        SettingsClickHandler handler = this.viewModel;
                                        if (handler != null) {
                                            handler.onSpinnerChanged(which, spinner);
                                            return;
                                        }
                                    }
                                } else {
                                    SettingsClickHandler handler = this.viewModel;
                                    if (handler != null) {
                                        handler.onSpinnerChanged(which, spinner);
                                        return;
                                    }
                                }
                            } else {
                                SettingsClickHandler handler = this.viewModel;
                                if (handler != null) {
                                    handler.onSpinnerChanged(which, spinner);
                                    return;
                                }
                            }
                        } else {
                            SettingsClickHandler handler = this.viewModel;
                            if (handler != null) {
                                handler.onSpinnerChanged(which, spinner);
                                return;
                            }
                        }
                    } else {
                        SettingsClickHandler handler = this.viewModel;
                        if (handler != null) {
                            handler.onSpinnerChanged(which, spinner);
                            return;
                        }
                    }
                } else {
                    SettingsClickHandler handler = this.viewModel;
                    if (handler != null) {
                        handler.onSpinnerChanged(which, spinner);
                        return;
                    }
                }
            } else {
                SettingsClickHandler handler = this.viewModel;
                if (handler != null) {
                    handler.onSpinnerChanged(which, spinner);
                    return;
                }
            }
        } else {
            // This is the branch for id 21. It ends the method directly, so it has no return.
            SettingsClickHandler handler = this.viewModel;
            if (handler != null) {
                handler.onSpinnerChanged(which, spinner);
            }
        }
    }

    // attaches the click and selection callbacks on the first binding pass
    @Override
    public final void c() {
        long flags;
        synchronized(this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        if ((flags & 2L) != 0L) {
            // Callback ids are not always the same as the numbers in the view names. For example,
            // faqButton uses id 15, guideButton uses 14, rateButton uses 16, and probesCloudFrame
            // uses 72. Keep each view paired with the id its case in onClick expects.
            updateText.setOnClickListener(clickListener19);
            // Spinners take their callback through a field, not a setter, so assigning it replaces
            // any callback already stored there.
            calibSpinner54.itemSelectedCallback = spinnerListener54;
            calibSpinner57.itemSelectedCallback = spinnerListener57;
            calibText49.setOnClickListener(clickListener49);
            calibLayout52.setOnClickListener(clickListener52);
            calibLine62.setOnClickListener(clickListener62);
            calibButton53.setOnClickListener(clickListener53);
            calibText51.setOnClickListener(clickListener51);
            calibButton59.setOnClickListener(clickListener59);
            calibButton60.setOnClickListener(clickListener60);
            calibSpinner58.itemSelectedCallback = spinnerListener58;
            calibText61.setOnClickListener(clickListener61);
            calibLine63.setOnClickListener(clickListener63);
            calibText50.setOnClickListener(clickListener50);
            calibButton55.setOnClickListener(clickListener55);
            calibButton56.setOnClickListener(clickListener56);
            channelImage81.setOnClickListener(clickListener81);
            channelImage82.setOnClickListener(clickListener82);
            channelImage80.setOnClickListener(clickListener80);
            // The three list views use ListItemClickCallback ids 83, 79 and 64. No case in onClick
            // handles these ids, so they fall through to the default case.
            channelNamesList.setOnItemClickListener(itemClickListener83);
            faqButton.setOnClickListener(clickListener15);
            launchText17.setOnClickListener(clickListener17);
            guideButton.setOnClickListener(clickListener14);
            launchText18.setOnClickListener(clickListener18);
            infoText13.setOnClickListener(clickListener13);
            infoDualText11.setOnClickListener(clickListener11);
            infoDualText12.setOnClickListener(clickListener12);
            closeText.setOnClickListener(clickListener1);
            menuText5.setOnClickListener(clickListener5);
            menuText6.setOnClickListener(clickListener6);
            menuText3.setOnClickListener(clickListener3);
            menuText9.setOnClickListener(clickListener9);
            menuText8.setOnClickListener(clickListener8);
            menuText4.setOnClickListener(clickListener4);
            menuText7.setOnClickListener(clickListener7);
            menuText2.setOnClickListener(clickListener2);
            probeImage66.setOnClickListener(clickListener66);
            probeImage67.setOnClickListener(clickListener67);
            probeText70.setOnClickListener(clickListener70);
            probeImage65.setOnClickListener(clickListener65);
            probeText68.setOnClickListener(clickListener68);
            probeToggle69.setOnClickListener(clickListener69);
            probeButton71.setOnClickListener(clickListener71);
            probesCloudFrame.setOnClickListener(clickListener72);
            probesDownloadList.setOnItemClickListener(itemClickListener79);
            probesList.setOnItemClickListener(itemClickListener64);
            probesText73.setOnClickListener(clickListener73);
            probesText74.setOnClickListener(clickListener74);
            probesText75.setOnClickListener(clickListener75);
            probesText76.setOnClickListener(clickListener76);
            probesText77.setOnClickListener(clickListener77);
            probesText78.setOnClickListener(clickListener78);
            menuImage10.setOnClickListener(clickListener10);
            rateButton.setOnClickListener(clickListener16);
            settingLayout40.setOnClickListener(clickListener40);
            settingSpinner38.itemSelectedCallback = spinnerListener38;
            settingLayout36.setOnClickListener(clickListener36);
            settingSpinner35.itemSelectedCallback = spinnerListener35;
            settingSpinner33.itemSelectedCallback = spinnerListener33;
            settingSpinner24.itemSelectedCallback = spinnerListener24;
            settingLayout29.setOnClickListener(clickListener29);
            settingLayout23.setOnClickListener(clickListener23);
            settingLayout42.setOnClickListener(clickListener42);
            settingLayout41.setOnClickListener(clickListener41);
            settingLayout39.setOnClickListener(clickListener39);
            settingValueText34.setOnClickListener(clickListener34);
            settingSpinner22.itemSelectedCallback = spinnerListener22;
            settingSpinner25.itemSelectedCallback = spinnerListener25;
            settingSpinner26.itemSelectedCallback = spinnerListener26;
            settingSpinner43.itemSelectedCallback = spinnerListener43;
            settingSpinner44.itemSelectedCallback = spinnerListener44;
            settingSpinner45.itemSelectedCallback = spinnerListener45;
            settingSpinner46.itemSelectedCallback = spinnerListener46;
            settingSpinner47.itemSelectedCallback = spinnerListener47;
            settingLayout48.setOnClickListener(clickListener48);
            settingLayout30.setOnClickListener(clickListener30);
            settingSpinner27.itemSelectedCallback = spinnerListener27;
            settingLayout31.setOnClickListener(clickListener31);
            settingSpinner28.itemSelectedCallback = spinnerListener28;
            settingSpinner21.itemSelectedCallback = spinnerListener21;
            settingLayout37.setOnClickListener(clickListener37);
            settingSpinner32.itemSelectedCallback = spinnerListener32;
            launchText20.setOnClickListener(clickListener20);
        }
    }

    /**
     * Reports pending work whenever any dirty bit is set, which after construction means bit 2
     * until c() runs.
     */
    @Override
    public final boolean d() {
        synchronized(this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

}
