/*
 * Receives every click, spinner change and list selection of the settings screen and turns them
 * into preference writes, display settings, dialogs and calibration runs. Calibration is started
 * on the device with this object as its listener, and the progress codes it reports arrive on
 * setSize, which moves them onto the UI thread as a DeferredTask. The settingsChanged flag records
 * that the user changed something since it was last cleared.
 */
package com.mideto;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.Probes_Download_List;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

/**
 * View model of the settings screen: clicks, spinner changes and list rows of SettingsBindingImpl
 * land here; calibration progress comes back through setSize (codes 12, 1904, 1905).
 */
public class SettingsClickHandler implements ValueListener {
    public final ScopeActivityBinding views;
    /**
     * Set by every toggle, spinner or probe-list change.
     */
    public boolean settingsChanged;

    /** The toggles that no binding case listens to, each with the preference that SettingsFragment reads it back from. */
    public final Object[][] toggles;

    public SettingsClickHandler(ScopeActivityBinding views) {
        this.views = views;
        // Each row pairs a toggle with its preference key; the two rows with a null key are
        // handled by name in handleClick and write no key of their own.
        toggles = new Object[][]{{views.enableToggle, "setBlindMode"}, {views.lockToggle, "setImmersiveMode"},
                {views.runToggle, "setInvertScreen"}, {views.invertToggle, "setFPSBtn"}, {views.autoScaleToggle, "pse"},
                {views.recordToggle, "sendUsageStatsBtn"}, {views.loopToggle, "setRepAs"}, {views.autoToggle, "setHighRes"},
                {views.debugToggle, "sw"}, {views.couplingToggle, null}, {views.modeToggle, null}};
        // All listed toggles share handleClick, which looks up the key for the clicked view.
        for (Object[] toggle : toggles) ((View) toggle[0]).setOnClickListener(this::handleClick);
        // the probe editor's Save shows while the editor holds a probe
        for (TextView field : new TextView[]{views.searchEdit, views.errorText, views.footnoteText}) field.addTextChangedListener(new InputTextWatcher(this, 2));
    }

    /** The probe the probes page's editor holds: a name and a factor (an empty offset is 0), else null. */
    public final ChannelConfig4 editedProbe() {
        // A blank or spaces-only name makes the result null even when the numbers parse.
        String name = views.searchEdit.getText().toString().trim();
        String offset = views.footnoteText.getText().toString();
        try {
            // Example: name " x ", offset "" and factor "10" give probe "x" with offset 0 and
            // factor 10; a factor that is empty or not a number ends in the catch and returns
            // null.
            ChannelConfig4 probe = new ChannelConfig4(name, offset.isEmpty() ? 0 : Double.parseDouble(offset), Double.parseDouble(views.errorText.getText().toString()));
            probe.setMode(views.probeSpinner.getText().toString());
            probe.inverted = views.muteToggle.isChecked(); // auto offset, as the catalogue's "offset-auto"
            return name.isEmpty() ? null : probe;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public final void setSize(int code) {
        MainActivity activity = MainActivity.getInstance();
        // The report is moved onto the UI thread; with no activity it is dropped.
        if (activity != null) activity.runOnUiThread(new DeferredTask(code, 17, this));
    }

    public final void handleClick(View view) {
        SettingsFragment fragment = SettingsFragment.instance;
        // The close view is checked first and only on the SettingsBindingImpl binding.
        if (views instanceof SettingsBindingImpl && view == ((SettingsBindingImpl) views).closeText) {
            SettingsFragment.close();
            return;
        }
        View[] pages = {views.readoutFreqText, views.readoutPeakText, views.readoutAvgText, views.readoutRmsText,
                views.readoutMeanText, views.readoutDutyText, views.readoutPeriodText, views.textView20};
        // The page index is the view's position plus one: readoutFreqText opens page 1, textView20
        // page 8.
        for (int i = 0; i < pages.length; i++) {
            if (view == pages[i]) {
                if (fragment != null) fragment.selectPage(i + 1);
                return;
            }
        }
        if (view == views.rangeView) { // the record key row: KeyPressDialog stores the next key pressed
            KeyPressDialog dialog = new KeyPressDialog(MainActivity.getInstance());
            dialog.callback = new StatusTextCallback(this);
            dialog.show();
            return;
        }
        if (view == views.refreshButton) { // Save: the probe joins the list; the saved list reaches the page and the channels' probe lists (1602)
            // The probe comes from editedProbe, read at the moment Save is pressed.
            ProbesManager.getInstance().probeList.add(editedProbe());
            ProbesManager.instance.saveProbes();
            return;
        }
        if (view == views.probesCloudFrame) { // the catalogue download (ActionClickListener2 kind 2) or a Probes.cfg import (kind 3)
            ProbeImportDialog dialog = new ProbeImportDialog(MainActivity.getInstance());
            dialog.findViewById(R.id.downloadBtn).setOnClickListener(new ActionClickListener2(dialog, 2, new StatusTextCallback(this)));
            dialog.findViewById(R.id.importBtn).setOnClickListener(new ActionClickListener2(dialog, 3, new ConfigFileHandler(15)));
            dialog.show();
            return;
        }
        if (view == views.textView30) { // the catalogue menu's entry: the downloaded catalogue's list
            views.downloadList.setVisibility(View.VISIBLE);
            Probes_Download_List.downloadAdapter.notifyDataSetChanged();
            return;
        }
        if (view == views.bannerLayout) { // web login (signed in only): the QR code's token goes with the session to webLogin
            QrScannerDialog dialog = new QrScannerDialog(MainActivity.getInstance());
            // The dialog's scanner decodes one code, then resumes so the camera starts before the
            // dialog shows.
            dialog.scannerView.decodeSingle(new CallbackAdapter2(dialog, new ConfigFileHandler(0)));
            dialog.scannerView.resume();
            dialog.show();
            return;
        }
        if (view == views.offsetView) { // the documents folder row: the folder picked becomes the documents root (ConfigFileHandler.onDocument)
            MainActivity.getInstance().storageHelper.pickFolder(new ConfigFileHandler(0));
            return;
        }
        // Calibration runs on the scope state's device, with the selected channel entry of the
        // mode's own spinner.
        if (view == views.button1 || view == views.button2) { // zero level (mode 0) or gain (mode 1), each with its channel list
            ScopeController5 device = MainActivity.getInstance().scopeState.device;
            if (view == views.button1) device.startCalibration(this, 0, views.modeSpinner.getSelectedIndex());
            else {
                String level = (String) views.spinner3.getSelectedItem(); // the level applied to the probe, e.g. "1.5V DC"
                // The part before the first "V" or "A" is the number: "1.5V DC" gives threshold
                // 1.5, "2A AC" gives 2.
                device.sequencer.threshold = Double.parseDouble(level.split("[VA]")[0]);
                device.startCalibration(this, 1, views.triggerSpinner.getSelectedIndex());
            }
            return;
        }
        // Toggles are checked last, so a toggle matched above never reaches this branch.
        if (view instanceof ToggleButton) {
            settingsChanged = true;
            boolean on = ((ToggleButton) view).isChecked();
            // The coupling toggle switches the brightness setting; turning the mode toggle on asks
            // to enable Bluetooth, and turning it off stores false under "sb".
            if (view == views.couplingToggle) MainActivity.getInstance().contextHelper.setBrightnessEnabled(on);
            else if (view == views.modeToggle && on) BluetoothScanner.getInstance().enableBluetooth(MainActivity.getInstance());
            else if (view == views.modeToggle) PrefsStore.putBoolean2("sb", false);
            for (Object[] toggle : toggles) {
                // Toggles with a key store their new checked state under it.
                if (toggle[0] == view && toggle[1] != null) PrefsStore.putBoolean2((String) toggle[1], on);
            }
            // The enable toggle also updates the colour-blind hints at once.
            if (view == views.enableToggle) refreshBlindModeViews();
        }
    }

    public final void onSpinnerChanged(int position, MaterialSpinner spinner) {
        settingsChanged = true;
        // Picking the gain channel rebuilds the level list from the range labels for that
        // position.
        if (spinner == views.triggerSpinner) { // the levels follow the gain channel's kind: volts, or amps for a current probe
            views.spinner3.setAdapter(new StringListAdapter(views.getRoot().getContext(), R.layout.spinner_dropdown_item2, RangeTable.getRangeLabels(position)));
            return;
        }
        // The calibration mode and level spinners store nothing here.
        if (spinner == views.modeSpinner || spinner == views.spinner3) return;
        // each choice is stored where SettingsFragment.onCreateView reads it back (13 is the font size)
        MaterialSpinner[] display = {views.gridSpinner, views.sourceSpinner, views.displaySpinner, views.scaleSpinner, views.protocolSpinner, views.themeSpinner};
        int[] displaySettings = {13, DisplaySettings.SETTING_LINE_THICKNESS, DisplaySettings.SETTING_GFX_QUALITY,
                DisplaySettings.SETTING_BACKGROUND, DisplaySettings.SETTING_MENU_W_STEP, DisplaySettings.SETTING_INTERPOLATION};
        MaterialSpinner[] stored = {views.baudSpinner, views.unitSpinner, views.bandSpinner, views.filterSpinner, views.portSpinner};
        String[] keys = {"setRUnit", "sas", "ast", "aru", "gzs"};
        for (int i = 0; i < display.length; i++) if (spinner == display[i]) DisplaySettings.setSetting(displaySettings[i], position);
        // The selected index is stored as an int under the spinner's key.
        for (int i = 0; i < stored.length; i++) if (spinner == stored[i]) PrefsStore.putInt2(position, keys[i]);
        SettingsFragment fragment = SettingsFragment.instance;
        // Every stored spinner change, display or preference, ends by refreshing the calibration
        // spinners.
        if (fragment != null) fragment.updateCalibrationSpinners();
    }

    public final void onProbeSelected(AdapterView<?> parent, int position) {
        // Any probe row selection counts as a change and rebuilds the probes list.
        settingsChanged = true;
        SettingsFragment fragment = SettingsFragment.instance;
        if (fragment != null) fragment.updateProbesList();
    }

    /** Page 1 shows colour-blind hints only when that mode is on. */
    public final void refreshBlindModeViews() {
        // GONE rather than INVISIBLE, so the hidden hints take no layout space.
        int visibility = DisplaySettings.isBlindMode() ? View.VISIBLE : View.GONE;
        views.imageView1.setVisibility(visibility);
        views.imageView2.setVisibility(visibility);
        views.imageView3.setVisibility(visibility);
    }
}
