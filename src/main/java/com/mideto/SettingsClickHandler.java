package com.mideto;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

/**
 * View model of the settings screen: clicks, spinner changes and list rows of SettingsBindingImpl
 * land here; calibration progress comes back through setSize (codes 12, 1904, 1905).
 */
public class SettingsClickHandler implements ValueListener {
    public final ScopeActivityBinding views;
    public boolean settingsChanged;

    public SettingsClickHandler(ScopeActivityBinding views) {
        this.views = views;
    }

    @Override
    public final void setSize(int code) {
        MainActivity activity = MainActivity.getInstance();
        if (activity != null) activity.runOnUiThread(new DeferredTask(code, 17, this));
    }

    public final void handleClick(View view) {
        SettingsFragment fragment = SettingsFragment.instance;
        if (views instanceof SettingsBindingImpl && view == ((SettingsBindingImpl) views).closeText) {
            SettingsFragment.close();
            return;
        }
        View[] pages = {views.readoutFreqText, views.readoutPeakText, views.readoutAvgText, views.readoutRmsText,
                views.readoutMeanText, views.readoutDutyText, views.readoutPeriodText, views.textView20};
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
        if (view == views.button1 || view == views.button2) { // zero level (mode 0) or gain (mode 1), each with its channel list
            ScopeController5 device = MainActivity.getInstance().scopeState.device;
            if (view == views.button1) device.startCalibration(this, 0, views.modeSpinner.getSelectedIndex());
            else {
                String level = (String) views.spinner3.getSelectedItem(); // the level applied to the probe, e.g. "1.5V DC"
                device.sequencer.threshold = Double.parseDouble(level.split("[VA]")[0]);
                device.startCalibration(this, 1, views.triggerSpinner.getSelectedIndex());
            }
            return;
        }
        if (view instanceof ToggleButton) settingsChanged = true;
    }

    public final void onSpinnerChanged(int position, MaterialSpinner spinner) {
        settingsChanged = true;
        if (spinner == views.triggerSpinner) { // the levels follow the gain channel's kind: volts, or amps for a current probe
            views.spinner3.setAdapter(new StringListAdapter(views.getRoot().getContext(), R.layout.spinner_dropdown_item2, RangeTable.getRangeLabels(position)));
            return;
        }
        if (spinner == views.modeSpinner || spinner == views.spinner3) return;
        SettingsFragment fragment = SettingsFragment.instance;
        if (fragment != null) fragment.updateCalibrationSpinners();
    }

    public final void onProbeSelected(AdapterView<?> parent, int position) {
        settingsChanged = true;
        SettingsFragment fragment = SettingsFragment.instance;
        if (fragment != null) fragment.updateProbesList();
    }

    /** Page 1 shows colour-blind hints only when that mode is on. */
    public final void refreshBlindModeViews() {
        int visibility = DisplaySettings.isBlindMode() ? View.VISIBLE : View.GONE;
        views.imageView1.setVisibility(visibility);
        views.imageView2.setVisibility(visibility);
        views.imageView3.setVisibility(visibility);
    }
}
