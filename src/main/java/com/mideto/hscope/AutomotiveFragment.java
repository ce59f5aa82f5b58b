/*
 * Runs the automotive recording screen as a fragment. After the layout is inflated it builds the
 * waveform graph, scroller, channel, math-channel and master views, then keeps them in step with a
 * ScopeController3 wrapped around the activity's shared scope controller. Controller events reach
 * the screen through setSize, which hands each code to that controller, runs the matching view
 * refresh and then forwards the code to the main graph view. The nested MasterViewUpdater turns
 * recording state into the side panel, the bottom frame and the master view texts, and serves as
 * the presenter's action handler. The static instance lets showAutomotive create the fragment only
 * when none exists and show it while hiding the scope and voltmeter fragments; ready blocks events
 * until onCreateView has finished wiring.
 */
package com.mideto.hscope;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.DataBindingUtil;

import com.mideto.ChannelValueReader;
import com.mideto.TimeFormat;
import com.mideto.TriggerController;
import com.mideto.ChannelTapListener;
import com.mideto.VoltmeterFragment;
import com.mideto.Config;
import com.mideto.TimeGridSeries;
import com.mideto.ChannelRange;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.graph.AutomotiveGraphView;
import com.mideto.hscope.ui.AutomotiveMasterView;
import com.mideto.hscope.ui.AutomotiveMathChannelView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import com.mideto.ScopeCursorView;
import com.mideto.ViewEventDispatcher;
import com.mideto.ScopeSpinnerAdapter;
import com.mideto.MarkerOverlay2;
import com.mideto.ScopeController3;
import com.mideto.FilterBank;
import com.mideto.ScaleOption;
import com.mideto.FeatureFlags;
import com.mideto.ScopeViewUpdater;
import com.mideto.StringListAdapter;
import com.mideto.ScopeEngine;
import com.mideto.ChannelAlphaSetter;
import com.mideto.Helpers;
import com.mideto.ReportDataBinding;
import com.mideto.CalibrationState;
import com.mideto.MathUtils;
import com.mideto.GridAxisView;
import com.mideto.DigitalSeries;
import com.mideto.ValueListener;
import com.mideto.ChartRenderer;
import com.mideto.ChartController;
import com.mideto.ScopeController5;
import com.mideto.CallbackAdapter2;
import com.mideto.MeasureCursorView;
import com.mideto.FrameRateOverlay;
import com.mideto.NumberFormat2;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Being the ValueListener of its own ScopeController3, set in onCreateView, is what routes the
 * controller's event codes into setSize.
 */
public class AutomotiveFragment extends Fragment implements ValueListener
{
    /**
     * Set in onCreateView and cleared in onDestroyView; while it is null, showAutomotive creates
     * and adds a new fragment instead of showing an existing one.
     */
    public static AutomotiveFragment instance;
    /**
     * Created in onCreateView right after the binding, because its constructor and every method
     * use binding; many methods below call updateMasterView through it, so it must exist before
     * any event is handled.
     */
    public AutomotiveFragment.MasterViewUpdater masterUpdater;
    public ReportDataBinding binding;
    /**
     * Per-view controller built around scopeData in onCreateView; its flags prepared,
     * triggerPending, finished, hasDelay and manualStart decide what updateMasterView shows.
     */
    public ScopeController3 state;
    /**
     * Taken from the activity's scopeState, so it is shared with the rest of the activity;
     * onHiddenChanged checks it for null before doing any work.
     */
    public ScopeController5 scopeData;  // Scope data
    public MainActivity host;
    public MainScreenListener presenter;

    /**
     * Holds the options built from the controller's voltage levels and is attached to
     * spinnerAverage.
     */
    public ScopeSpinnerAdapter timebaseAdapter;
    /**
     * The four channel adapters hold each channel's range labels for spinnerTrigger,
     * spinnerSource, spinnerCoupling and spinnerProbe, in that order.
     */
    public ScopeSpinnerAdapter channel0Adapter;
    public ScopeSpinnerAdapter channel1Adapter;
    public ScopeSpinnerAdapter channel2Adapter;
    public ScopeSpinnerAdapter channel3Adapter;
    /**
     * The four range adapters hold the probe-name lists of channels 0 to 3 and are attached to
     * spinnerTimebase, spinnerRange, spinnerMode and spinnerTrigLevel, in that order.
     */
    public StringListAdapter rangeAdapter0;
    public StringListAdapter rangeAdapter1;
    public StringListAdapter rangeAdapter2;
    public StringListAdapter rangeAdapter3;

    /**
     * Mirrors whether the scroll container holding the control panel is shown; only event 1806
     * flips it, together with the container's visibility.
     */
    public volatile boolean panelVisible = true;
    /**
     * Stays false until onCreateView has wired the views; setSize drops every event while it is
     * false, so no event reaches the views before the binding exists.
     */
    public volatile boolean ready = false;

    /**
     * As an inner class it reads the outer fragment's binding, state and scopeData directly;
     * onCreateView installs it as the presenter's action handler.
     */
    public class MasterViewUpdater
    {
        /**
         * Must be built after binding is inflated, since it touches binding.sideFrame; the side
         * panel starts hidden until updateMasterView sees a prepared or trigger-pending state.
         */
        public MasterViewUpdater()
        {
            ChannelValueReader bridge = MainActivity.getInstance().controller;

            // Hide dynamic side panel
            binding.sideFrame.setAlpha(0);
        }

        public final void handle() { refresh(); }

        public final void stopRecording() { state.stopRecording(); }

        public final void refreshButtons() { updateMasterView(); }

        /**
         * Recording starts before the redraw, so updateMasterView shows whatever flags
         * startRecording leaves.
         */
        public final void handleAcquireButtonClickImpl() { state.startRecording(); updateMasterView(); }

        /**
         * Resets the controller, hides the bottom frame and footer text, then rebuilds the master
         * and math views; the two graph views use postInvalidate, which may be called from any
         * thread and schedules the redraw on the UI thread.
         */
        public final void refresh()
        {
            state.resetState();
            binding.bottomFrame.setAlpha(0);
            binding.footerText.setVisibility(android.view.View.GONE);

            updateMasterView();
            updateMathChannel();
            binding.mainGraphView.postInvalidate();
            binding.scrollerGraphView.postInvalidate();

        }

        /**
         * Chooses one of three layouts after first clearing the bottom frame: while prepared or
         * waiting for a trigger only the side panel shows; after a finished recording the bottom
         * frame shows the recording length at alpha 180; otherwise the master view shows the
         * recording limit at full alpha, or "-" with no device connected.
         */
        public final void updateMasterView()
        {
            // Bottom
            binding.bottomFrame.setAlpha(0);

            if((state.prepared) || (state.triggerPending))
            {
                // Show dynamic side panel
                binding.sideFrame.setAlpha(1);
            }
            else
            {
                // Hide dynamic side panel
                binding.sideFrame.setAlpha(0);

                // Set bottom mode
                if(state.finished)
                {
                    binding.bottomFrame.setAlpha(1);

                    binding.masterView.leftText = "REC LEN";
                    binding.masterView.postInvalidate();
                    binding.masterView.alpha = 180;
                    binding.masterView.postInvalidate();
                    // With a delay set, the length is shown as sampleCount divided by delayCount
                    // in pages; without one, the elapsed time is cast to long, which drops any
                    // fraction, and formatted as hours, minutes and seconds.
                    if(state.hasDelay)
                    {
                        binding.masterView.rightText = state.sampleCount / state.delayCount + " pg";
                        binding.masterView.postInvalidate();
                    }
                    else
                    {
                        binding.masterView.rightText = TimeFormat.formatHmsSpaced((long)state.getElapsedTime());
                        binding.masterView.postInvalidate();
                    }
                }
                else
                {
                    binding.masterView.leftText = "REC LIMIT";
                    binding.masterView.postInvalidate();
                    binding.masterView.alpha = 255;
                    binding.masterView.postInvalidate();
                    // Without a connected device there is no limit to compute, so the right text
                    // is only "-".
                    boolean connected = scopeData.isConnected();
                    if(!connected)
                    {
                        binding.masterView.rightText = "-";
                        binding.masterView.postInvalidate();
                    }
                    else
                    {
                        boolean isSingle = scopeData.isSingleTrigger();
                        // Outside single-trigger mode the limit is the record length in whole
                        // buffers: recordLength 6000 with a buffer size of 2000 gives 3 pg; a
                        // trigger voltage of zero or below forces 0 pg.
                        if(!isSingle)
                        {
                            binding.masterView.rightText = Helpers.appendInt(new StringBuilder(),
                                    state.device.getTriggerVoltage() > 0.0F ? state.recordLength / state.device.getBufferSize() : 0,
                                    " pg");
                            binding.masterView.postInvalidate();
                        }
                        else
                        {
                            // In single-trigger mode the limit is recordLength divided by the
                            // trigger voltage, truncated to a long: 3601 with a voltage of 2.0
                            // gives 1800.5, passed on as 1800; the guard leaves the duration at 0
                            // instead of dividing by a zero or negative voltage.
                            long duration = 0;
                            if (state.device.getTriggerVoltage() > 0.0F)
                                duration = (long)(state.recordLength / state.device.getTriggerVoltage());

                            binding.masterView.rightText = TimeFormat.formatHmsSpaced(duration);
                            binding.masterView.postInvalidate();
                        }
                    }
                }
            }

            // While a trigger is pending, a manual start shows the waiting-for-data message
            // through the activity with an empty rectangle, otherwise simpleTextView appears; once
            // nothing is pending the activity UI is refreshed and that text hidden.
            if(state.triggerPending)
            {
                if(state.manualStart)
                    MainActivity.updateDrawRect(R.string.waiting_for_data, 0, 0, new Rect(0, 0, 0, 0));
                else
                    binding.simpleTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                MainActivity.refreshUi();

                binding.simpleTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds a new fragment to contentFrame with a back-stack entry only when none exists; an
     * existing one is just shown. The scope and voltmeter fragments are hidden in the same
     * transaction, and because commit only schedules it, a new fragment's onCreateView runs later.
     * Command 1951 is dispatched after the commit call.
     */
    public static void showAutomotive()
    {
        MainActivity fragmentActivity = MainActivity.getInstance();
        FragmentManager fm = fragmentActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        if(instance == null)
        {
            instance = new AutomotiveFragment();
            fragmentTransaction.add(R.id.contentFrame, (Fragment) instance).addToBackStack(null);
        }

        boolean ready = instance.ready;
        if(ScopeFragment.instance != null) fragmentTransaction.hide(ScopeFragment.instance);
        if(VoltmeterFragment.instance != null) fragmentTransaction.hide(VoltmeterFragment.instance);
        fragmentTransaction.show(instance);

        fragmentTransaction.commit();

        MainActivity.dispatchCommand(1951);
    }

    @Override
    public final void setSize(int size)
    {
        if(!ready) return;

        // Runs before the switch, so every refresh below reads the controller after it has handled
        // the code.
        state.handleEvent(size);

        switch (size)
        {
            case 0:
                // Code 0 stops recording and redraws the master view.
                state.stopRecording();
                masterUpdater.updateMasterView();
                break;

            case 5:
                // Code 5 does the full refresh: a toolbar click when the activity's flagTwo is
                // false, trigger mode reset to 0 in activity mode 5 unless the trigger controller
                // is already in state 0, then the same view rebuild that onHiddenChanged runs.
                if(!MainActivity.getInstance().flagTwo) presenter.handleClick(binding.toolbarLayout);
                if(MainActivity.isMode(5)) {
                    if (!TriggerController.isState(0)) {
                        scopeData.setTriggerMode(0);
                    }
                }
                updateMathChannel();
                setupTimebaseSpinner();
                setupChannelSpinners();
                setupRangeSpinners();
                applyTheme();
                updateChannelAlpha();
                masterUpdater.updateMasterView();
                break;

            case 15:
                updateMathChannel();
                break;

            case 103:
                applyTheme();
                break;

            case 200:
                setupTimebaseSpinner();
                break;

            case 202:
                setupChannelSpinners();
                setupRangeSpinners();
                break;

            case 203:
                updateMathChannel();
                setupChannelSpinners();
                setupRangeSpinners();
                break;

            case 1203:
                App.showToastResource(R.string.logger_max_recording);
                break;

            case 1400:
            case 1401:
            case 1402:
                masterUpdater.updateMasterView();
                break;

            case 1404:
                applyTheme();
                // Code 1404 re-themes, reloads the four channel views and puts the file label in
                // the footer; the footer is made visible only when the feature check passes,
                // otherwise it keeps its current visibility.
                binding.channelOneView.updateFromState(state);
                binding.channelTwoView.updateFromState(state);
                binding.channelThreeView.updateFromState(state);
                binding.channelFourView.updateFromState(state);
                binding.footerText.setText(state.fileInfo.getLabel());
                if(FeatureFlags.checkFeature(1753574400L, false))
                    binding.footerText.setVisibility(View.VISIBLE);
                break;

            case 1602:
                setupRangeSpinners();
                break;

            case 1805:
                // Code 1805 switches to the voltmeter only while this screen is visible, stopping
                // recording and closing the exporter panel first.
                if(isVisible()) {
                    state.stopRecording();
                    MainActivity.getExporter().dismissPanel();
                    VoltmeterFragment.show();
                }
                break;

            case 1806:
            {
                // Code 1806 toggles the control panel: a visible container is hidden and
                // panelVisible cleared, while any other visibility, GONE or INVISIBLE, makes it
                // visible and sets panelVisible.
                boolean ok = binding.scrollContainer.getVisibility() == View.VISIBLE;
                if(ok)
                {
                    panelVisible = false;
                    binding.scrollContainer.setVisibility(android.view.View.GONE);
                }
                else
                {
                    panelVisible = true;
                    binding.scrollContainer.setVisibility(android.view.View.VISIBLE);
                }
                break;
            }

            default:
                break;
        }

        // Every code except 9 also reaches the graph view, including codes the switch does not
        // handle.
        if(size != 9)
            binding.mainGraphView.setSize(size);
    }

    /**
     * Reloads all four channel views from state before setting the math view; invalidate is called
     * directly, so this must run on the UI thread.
     */
    public final void updateMathChannel()
    {
        // Update channel toolbar
        binding.channelOneView.updateFromState(state);
        binding.channelTwoView.updateFromState(state);
        binding.channelThreeView.updateFromState(state);
        binding.channelFourView.updateFromState(state);

        // Only this flag picks the math view's state: 0 while the engine runs, 1 otherwise.
        boolean running = ScopeEngine.isRunning();

        if(running)
        {
            binding.mathChannelView.state = 0;
            binding.mathChannelView.invalidate();
        }
        else
        {
            binding.mathChannelView.state = 1;
            binding.mathChannelView.invalidate();
        }
    }

    /**
     * Filter-bank slots 0 to 3 each show or hide one view through alpha; alpha 0 hides a view
     * while keeping it in the layout, so toggling a filter never moves the views next to it.
     */
    public final void updateChannelAlpha()
    {
        if(FilterBank.getInstance().isActive(0))
            binding.digitalDivider.setAlpha(1);
        else
            binding.digitalDivider.setAlpha(0);

        if(FilterBank.getInstance().isActive(1))
            binding.digitalSpacer.setAlpha(1);
        else
            binding.digitalSpacer.setAlpha(0);

        if(FilterBank.getInstance().isActive(2))
            binding.graphDivider.setAlpha(1);
        else
            binding.graphDivider.setAlpha(0);

        if(FilterBank.getInstance().isActive(3))
            binding.graphSpacer.setAlpha(1);
        else
            binding.graphSpacer.setAlpha(0);
    }

    /**
     * Restyles the screen from settings in three steps: footer and button backgrounds follow the
     * whiteBackground flag, the main layout background follows setting 16, and the control panel
     * width follows setting 42.
     */
    public final void applyTheme()
    {
        if(Config.getInstance().whiteBackground)
        {
            binding.footerText.setBackgroundResource(R.drawable.panel_square_white_2);
            binding.footerText.setTextColor(Color.BLACK);
        }
        else
        {
            binding.footerText.setBackgroundResource(R.drawable.panel_square_3);
            binding.footerText.setTextColor(Color.parseColor("#CDCDCD"));
        }

        // Set background
        int background;
        // Values 0 to 3 select scope_back_0 to scope_back_3 and 4 selects plain white; any other
        // value yields 0, and setBackgroundResource(0) removes the background.
        switch (Config.getSetting(16))
        {
            case 3:
                background = R.drawable.scope_back_3;
                break;
            case 2:
                background = R.drawable.scope_back_2;
                break;
            case 1:
                background = R.drawable.scope_back_1;
                break;
            case 0:
                background = R.drawable.scope_back_0;
                break;
            case 4:
                background = R.color.white;
                break;
            default:
                background = 0;
                break;
        }
        binding.mainLayout.setBackgroundResource(background);

        // Change background color
        if(Config.getInstance().whiteBackground)
        {
            // The white branch hides mainFrame and gives every control its white drawable; the
            // dark branch shows mainFrame and restores the default drawables, so each call fully
            // replaces the previous theme.
            binding.channelDivider.setBackgroundResource(R.drawable.btn_side_reduce_white);
            binding.mainFrame.setVisibility(View.GONE);

            binding.simpleTextView.setTextColor(Color.BLACK);
            binding.simpleTextView.setBackgroundResource(R.drawable.btn_demo_back_white);
            binding.rootLayout.setBackgroundResource(R.drawable.menu_back_white);
            binding.toolbarLayout.setBackgroundResource(R.drawable.main_menu_a_white);
            binding.cursorSpinner.setBackgroundResource(R.drawable.selector_white);
            binding.cursorSpinner.setTextColor(Color.BLACK);
            binding.infoText.setBackgroundResource(R.drawable.btn_scroller_white);
            // In both themes the same feature check chooses between the report and the screenshot
            // drawable for statusText.
            if(FeatureFlags.checkFeature(1627350168L, false))
                binding.statusText.setBackgroundResource(R.drawable.btn_report_white);
            else
                binding.statusText.setBackgroundResource(R.drawable.btn_screenshot_white);
            binding.graphTitle.setBackgroundResource(R.drawable.btn_export_data_white);
            binding.mainLabel.setBackgroundResource(R.drawable.btn_import_data_white);
            binding.toolbarTitle.setBackgroundResource(R.drawable.btn_modules_white);
            binding.cursorText.setBackgroundResource(R.drawable.btn_settings_white);

            binding.modulesPanel.setBackgroundColor(Color.WHITE);
        }
        else
        {
            // Read only for the dark theme, where it colours the cursor spinner text.
            int btpColor = this.getResources().getColor(R.color.btp_color);

            binding.channelDivider.setBackgroundResource(R.drawable.btn_side_reduce);
            binding.mainFrame.setVisibility(View.VISIBLE);

            binding.simpleTextView.setTextColor(Color.parseColor("#eeaa26"));
            binding.simpleTextView.setBackgroundResource(R.drawable.btn_demo_back);
            binding.rootLayout.setBackgroundResource(R.color.auto_back_color);
            binding.toolbarLayout.setBackgroundResource(R.drawable.main_menu_a);
            binding.cursorSpinner.setBackgroundResource(R.drawable.selector);
            binding.cursorSpinner.setTextColor(btpColor);
            binding.infoText.setBackgroundResource(R.drawable.btn_scroller);
            if(FeatureFlags.checkFeature(1627350168L, false))
                binding.statusText.setBackgroundResource(R.drawable.btn_report);
            else
                binding.statusText.setBackgroundResource(R.drawable.btn_screenshot);
            binding.graphTitle.setBackgroundResource(R.drawable.btn_export_data);
            binding.mainLabel.setBackgroundResource(R.drawable.btn_import_data);
            binding.toolbarTitle.setBackgroundResource(R.drawable.btn_modules_red_off);
            binding.cursorText.setBackgroundResource(R.drawable.btn_settings);

            binding.modulesPanel.setBackgroundColor(Color.parseColor("#B0000000"));
        }

        // Control panel width
        View view = binding.scrollContainer;
        // The setting is written straight into the layout width, which counts as pixels unless it
        // equals MATCH_PARENT or WRAP_CONTENT; setLayoutParams is needed for the new width to take
        // effect.
        int width = Config.getSetting(42);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Each spinner is first disabled and then re-enabled, with the channel's offset as its
     * selection, only if that channel is enabled; a disabled channel therefore keeps its old
     * selection but cannot be changed.
     */
    public final void setupRangeSpinners()
    {
        // Only rangeAdapter0 is tested, so whenever it is null all four adapters are built and
        // attached again together; otherwise only their items are replaced.
        if(rangeAdapter0 == null)
        {
            rangeAdapter0 = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, ProbesManager.getProbeNames(0));
            rangeAdapter1 = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, ProbesManager.getProbeNames(1));
            rangeAdapter2 = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, ProbesManager.getProbeNames(2));
            rangeAdapter3 = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, ProbesManager.getProbeNames(3));

            binding.spinnerTimebase.setAdapter(rangeAdapter0);
            binding.spinnerRange.setAdapter(rangeAdapter1);
            binding.spinnerMode.setAdapter(rangeAdapter2);
            binding.spinnerTrigLevel.setAdapter(rangeAdapter3);
        }
        else
        {
            rangeAdapter0.setItems(ProbesManager.getProbeNames(0));
            rangeAdapter1.setItems(ProbesManager.getProbeNames(1));
            rangeAdapter2.setItems(ProbesManager.getProbeNames(2));
            rangeAdapter3.setItems(ProbesManager.getProbeNames(3));
        }

        // Setup probe spinner 0
        binding.spinnerTimebase.setEnabled(false);
        if(scopeData.isChannelEnabled(0))
        {
            binding.spinnerTimebase.setSelectedIndex(scopeData.getChannelOffset(0));
            binding.spinnerTimebase.setEnabled(true);
        }

        // Setup probe spinner 1
        binding.spinnerRange.setEnabled(false);
        if(scopeData.isChannelEnabled(1))
        {
            binding.spinnerRange.setSelectedIndex(scopeData.getChannelOffset(1));
            binding.spinnerRange.setEnabled(true);
        }

        // Setup probe spinner 2
        binding.spinnerMode.setEnabled(false);
        if(scopeData.isChannelEnabled(2))
        {
            binding.spinnerMode.setSelectedIndex(scopeData.getChannelOffset(2));
            binding.spinnerMode.setEnabled(true);
        }

        // Setup probe spinner 3
        binding.spinnerTrigLevel.setEnabled(false);
        if(scopeData.isChannelEnabled(3))
        {
            binding.spinnerTrigLevel.setSelectedIndex(scopeData.getChannelOffset(3));
            binding.spinnerTrigLevel.setEnabled(true);
        }
    }

    /**
     * The first call builds the adapter from the voltage levels with 5 as a setting; later calls
     * rebuild the same levels through ScaleOption.buildOptions with 5 and notify the adapter so
     * the list redraws. The selection comes from getTriggerPosition, and the master view is
     * redrawn at the end.
     */
    public final void setupTimebaseSpinner()
    {
        if(timebaseAdapter == null)
        {
            timebaseAdapter = new ScopeSpinnerAdapter(host, R.layout.spinner_item, scopeData.getVoltageLevels(), 5, true);
            binding.spinnerAverage.setAdapter(timebaseAdapter);
        }
        else
        {
            timebaseAdapter.items = ScaleOption.buildOptions(scopeData.getVoltageLevels(), 5);
            timebaseAdapter.notifyDataSetChanged();
        }
        binding.spinnerAverage.setSelectedIndex(scopeData.getTriggerPosition());

        masterUpdater.updateMasterView();
    }

    /**
     * Fills one range-label spinner per channel, at most four, each guarded by getChannelCount:
     * with two channels only spinnerTrigger and spinnerSource are touched.
     */
    public final void setupChannelSpinners()
    {
        // Any NullPointerException ends the method quietly and leaves the spinners after the
        // failing one as they were.
        try
        {
            if(scopeData.getChannelCount() > 0)
            {
                if(channel0Adapter == null)
                {
                    channel0Adapter = new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, scopeData.getChannel(0).rangeLabels, 0);
                    binding.spinnerTrigger.setAdapter(channel0Adapter);
                }
                else
                {
                    channel0Adapter.setData(scopeData.getChannel(0).rangeLabels, 0);
                }
                binding.spinnerTrigger.setSelectedIndex(scopeData.getProbeIndex(0));
            }

            if(scopeData.getChannelCount() > 1)
            {
                if(channel1Adapter == null)
                {
                    channel1Adapter = new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, scopeData.getChannel(1).rangeLabels, 0);
                    binding.spinnerSource.setAdapter(channel1Adapter);
                }
                else
                {
                    channel1Adapter.setData(scopeData.getChannel(1).rangeLabels, 0);
                }
                binding.spinnerSource.setSelectedIndex(scopeData.getProbeIndex(1));
            }

            if(scopeData.getChannelCount() > 2)
            {
                if(channel2Adapter == null)
                {
                    channel2Adapter = new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, scopeData.getChannel(2).rangeLabels, 0);
                    binding.spinnerCoupling.setAdapter(channel2Adapter);
                }
                else
                {
                    channel2Adapter.setData(scopeData.getChannel(2).rangeLabels, 0);
                }
                binding.spinnerCoupling.setSelectedIndex(scopeData.getProbeIndex(2));
            }

            if(scopeData.getChannelCount() > 3)
            {
                if(channel3Adapter == null)
                {
                    channel3Adapter = new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, scopeData.getChannel(3).rangeLabels, 0);
                    binding.spinnerProbe.setAdapter(channel3Adapter);
                }
                else
                {
                    channel3Adapter.setData(scopeData.getChannel(3).rangeLabels, 0);
                }
                binding.spinnerProbe.setSelectedIndex(scopeData.getProbeIndex(3));
            }
        }
        catch (NullPointerException npe) {}
    }

    /**
     * Builds the whole screen in a fixed order: shared references and the controller, the binding
     * with presenter and master updater, the main graph with its series and overlays, then the
     * side views; only after that is ready set, listeners registered and the shown-state refresh
     * run.
     */
    @Override // Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The adapters are cleared because the setup methods reuse non-null adapters, and those
        // would belong to the previous, destroyed view. rangeAdapter2/3 are not cleared here.
        timebaseAdapter = null;
        channel0Adapter = null;
        channel2Adapter = null;
        channel3Adapter = null;
        rangeAdapter0 = null;
        rangeAdapter1 = null;
        channel1Adapter = null;

        // Points the static instance at this fragment on every view creation, including one after
        // onDestroyView has cleared it.
        instance = this;
        this.host = MainActivity.getInstance();

        this.scopeData = MainActivity.getInstance().scopeState.controller;
        jnia.getInstance();

        // A new controller for each view; making this fragment its listener sends its events to
        // setSize, which ignores them until ready is set near the end.
        this.state = new ScopeController3(scopeData);
        state.listener = this;

        // Setup binding and main listener
        this.binding = DataBindingUtil.inflate(inflater, R.layout.automotive_fragment, container, false);
        // The presenter gets the new state and binding and is bound to the layout through
        // presenter1; the master updater built next becomes its action handler.
        this.presenter = new MainScreenListener(state, binding);
        binding.presenter1(presenter);

        this.masterUpdater = new AutomotiveFragment.MasterViewUpdater();
        presenter.actionHandler = masterUpdater;

        // Setup main waveform graph view
        AutomotiveGraphView scopeGraphView = binding.mainGraphView;
        ScopeController3 controller = this.state;
        // The graph reads its wave data from the same controller as the rest of the screen.
        scopeGraphView.waveData = controller;
        new DecimalFormat("#0.00");
        (scopeGraphView.plotter = scopeGraphView.touchController).scrollEnabled = false;
        // The plotter is the graph's own touch controller with scrolling off; X is fixed to 0 to 1
        // with panning allowed, while Y scales automatically with padding.
        ChartController chart = scopeGraphView.plotter;
        chart.fixedRange = true;
        chart.autoScaleY = true;
        chart.rangeMode = CalibrationState.FIX;
        chart.yPaddingEnabled = true;
        chart.setXMin(0.0);
        scopeGraphView.plotter.setXMax(1.0);
        scopeGraphView.plotter.panEnabled = true;

        // One GridAxisView serves as both grid and settings; its label size is 9 dp converted to
        // pixels, and it is themed for the current background.
        GridAxisView axis = new GridAxisView(scopeGraphView, scopeGraphView.waveData);
        scopeGraphView.grid = axis;
        scopeGraphView.settings = axis;
        axis.style.labelSize = MathUtils.dpToPx(9.0F);
        scopeGraphView.grid.applyTheme(Config.getInstance().whiteBackground);
        scopeGraphView.grid.setGridVisible(true);
        ChartRenderer grid = scopeGraphView.grid;
        grid.textSize = 7;
        grid.padding = 6;

        (scopeGraphView.statusOverlay = new FrameRateOverlay(scopeGraphView)).enabled = App.isDebugMode();
        // The frame-rate overlay is enabled only in debug mode, takes the device frame rate as its
        // end slot and is also stored as the labels layer.
        scopeGraphView.statusOverlay.endSlot = scopeGraphView.waveData.device.frameRate;
        scopeGraphView.labels = scopeGraphView.statusOverlay;

        // Channel cursors
        if(scopeGraphView.channelOne == null)
        {
            // Each channel cursor, 0 to 3, is created only where the graph has none, so no cursor
            // is added twice; each new one is enabled and added as a series.
            ScopeCursorView cursor = new ScopeCursorView(scopeGraphView, scopeGraphView.waveData, 0);
            scopeGraphView.channelOne = cursor;
            cursor.enabled = true;
            scopeGraphView.addSeries(cursor);
        }
        if(scopeGraphView.channelTwo == null)
        {
            ScopeCursorView cursor = new ScopeCursorView(scopeGraphView, scopeGraphView.waveData, 1);
            scopeGraphView.channelTwo = cursor;
            cursor.enabled = true;
            scopeGraphView.addSeries(cursor);
        }
        if(scopeGraphView.channelThree == null)
        {
            ScopeCursorView cursor = new ScopeCursorView(scopeGraphView, scopeGraphView.waveData, 2);
            scopeGraphView.channelThree = cursor;
            cursor.enabled = true;
            scopeGraphView.addSeries(cursor);
        }
        if(scopeGraphView.channelFour == null)
        {
            ScopeCursorView cursor = new ScopeCursorView(scopeGraphView, scopeGraphView.waveData, 3);
            scopeGraphView.channelFour = cursor;
            cursor.enabled = true;
            scopeGraphView.addSeries(cursor);
        }
        // Series are added in this order: the four channel cursors, the digital series built on
        // the activity's buffer manager, the math channel with index 9, and the time grid.
        scopeGraphView.addSeries(scopeGraphView.viewport = new DigitalSeries(scopeGraphView, MainActivity.getInstance().bufferManager));
        if(scopeGraphView.mathChannel == null)
        {
            ScopeCursorView cursor = new ScopeCursorView(scopeGraphView, scopeGraphView.waveData, 9);
            scopeGraphView.mathChannel = cursor;
            cursor.enabled = true;
            scopeGraphView.addSeries(cursor);
        }
        scopeGraphView.addSeries(new TimeGridSeries(scopeGraphView, controller));

        // Measure cursor and overlays
        MeasureCursorView measureCursor = new MeasureCursorView(scopeGraphView);
        // The measure cursor reports through a CallbackAdapter2 on the controller; it is set to
        // mode 1, marked ready and enabled, then added as an overlay before the marker overlay.
        scopeGraphView.cursors = measureCursor;
        measureCursor.listener = new CallbackAdapter2(controller, 1);
        measureCursor.onScaleChanged(100, 1);
        scopeGraphView.cursors.setMode(1);
        scopeGraphView.cursors.ready = true;
        scopeGraphView.cursors.enabled = true;
        scopeGraphView.markers2 = new MarkerOverlay2(scopeGraphView);
        scopeGraphView.addOverlay(scopeGraphView.cursors);
        scopeGraphView.addOverlay(scopeGraphView.markers2);
        scopeGraphView.activePointers = new SparseArray<>();

        // Zoom levels
        scopeGraphView.zoomController = new ScopeSpinnerAdapter(scopeGraphView.getContext(), R.layout.spinner_item, null, 4);
        // The 28 zoom scales run from 1e-05 to 1.0; each becomes a ChannelRange in the zoom
        // adapter, which cursorSpinner shows later in this method.
        ArrayList<ChannelRange> ranges = new ArrayList<>();
        double[] scales = {1e-05, 5e-05, 0.0001, 0.0002, 0.0005, 0.001, 0.002, 0.003, 0.005, 0.01, 0.02, 0.03, 0.04, 0.05,
                0.06, 0.07, 0.08, 0.09, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0};
        for (double scale : scales)
            ranges.add(new ChannelRange(scale));
        scopeGraphView.zoomController.setData(ranges.toArray(new ChannelRange[ranges.size()]), 4);
        scopeGraphView.updateChannelRanges();

        // With a connected device the graph gets code 5 directly; the fragment's own setSize would
        // drop it here, because ready is still false.
        if(scopeGraphView.waveData.device.isConnected())
            scopeGraphView.setSize(5);

        // Setup graph scroller view
        binding.scrollerGraphView.setChart(binding.mainGraphView);
        binding.scrollerGraphView.setVisibility(View.VISIBLE);

        // Hidden at creation; only event 1404 with a passing feature check shows it again.
        binding.footerText.setVisibility(android.view.View.GONE);

        // Setup digital channel
        binding.digitalChannelView.initViews();
        binding.digitalChannelView.setVisibility(View.VISIBLE);

        binding.simpleTextView.setVisibility(View.GONE);

        // Setup master view
        AutomotiveMasterView masterView = binding.masterView;
        // Starts in the recording-limit style with empty right text until updateMasterView fills
        // it.
        masterView.leftText = "REC LIMIT";
        masterView.rightText = "";
        masterView.alpha = 255;
        // Uses the same colour and font as the math view paint, but a fixed size of 28 instead of
        // one converted from dp.
        masterView.paint = MathUtils.createTextPaint(masterView, -7829368, "orbitron.ttf", 28.0F, 255);
        masterView.setClickable(true);
        Config.addListener(new ViewEventDispatcher(masterView, 2));
        masterView.applyTheme();

        // Setup channel views
        binding.channelOneView.initialize(state, 0);
        binding.channelTwoView.initialize(state, 1);
        binding.channelThreeView.initialize(state, 2);
        binding.channelFourView.initialize(state, 3);

        // Setup math channel view
        AutomotiveMathChannelView mathView = binding.mathChannelView;
        mathView.touchArea = new Rect();
        (mathView.paint = MathUtils.createTextPaint(mathView, -7829368, "orbitron.ttf", MathUtils.dpToPx(14.0F), 255))
                .setColor(MathUtils.toColor(Config.getColor(9)));
        // Taps on the math view go through a gesture detector with a ChannelTapListener; its first
        // child becomes a spinner of the engine's mode names, and its second child starts fully
        // transparent.
        mathView.gestureDetector = new GestureDetectorCompat(mathView.getContext(), new ChannelTapListener(mathView, 0));
        mathView.setClickable(true);
        Config.addListener(new ViewEventDispatcher(mathView, 3));
        ((MaterialSpinner) mathView.getChildAt(0)).setAdapter(
                new StringListAdapter(mathView.getContext(), R.layout.spinner_dropdown_item2, ScopeEngine.getModeNames()));
        mathView.getChildAt(1).setAlpha(0.0F);
        FilterBank.getInstance().listeners.add(new ChannelAlphaSetter(mathView, 1));

        // Setup spinners
        binding.cursorSpinner.setAdapter(binding.mainGraphView.zoomController);

        // Add scaletracker to graph view
        binding.mainGraphView.addListener(new ScopeViewUpdater(this, 0));

        // Update spinner labels
        binding.cursorSpinner.setText(NumberFormat2.formatWithUnit(binding.mainGraphView.grid.minScale, 1).concat("/div"));

        // Hide space needed for menu
        binding.modulesPanel.setVisibility(android.view.View.GONE);

        // Instance became ready for use
        ready = true;

        // Setup listeners
        FilterBank.getInstance().listeners.add(new ChannelAlphaSetter(this, 0));
        // The filter-bank setter for this fragment and the Config dispatcher are registered only
        // after ready is true, so events they trigger get handled; the final
        // onHiddenChanged(false) runs the shown-state refresh, which the framework itself calls
        // only when the fragment is later shown or hidden.
        Config.addListener(new ViewEventDispatcher(this, 1));

        // Update state
        onHiddenChanged(false);

        // Returned unattached, since inflate was told not to attach it; the framework adds it to
        // the container.
        return binding.getRoot();
    }

    @Override // Fragment
    public final void onDestroyView()
    {
        super.onDestroyView();
        // Its own and its math view's alpha listeners (kinds 0 and 1) leave the filter bank, which
        // outlives the screen.
        FilterBank.getInstance().listeners.removeIf(l -> ((ChannelAlphaSetter) l).kind < 2);
        // Cleared so that the next showAutomotive adds a new fragment instead of showing this one.
        instance = null;
    }

    @Override
    public final void onHiddenChanged(boolean hidden)
    {
        if (!hidden && !App.isShutdown() && scopeData != null) // Shown
        {
            MainActivity.setMode(6);
            MainActivity.getExporter().setExportSource("Automotive", "zip", state);

            // In controller state 6 or 7, trigger mode is forced to 0 unless the trigger
            // controller already reports state 0.
            if(scopeData.state == 7 || scopeData.state == 6)
            {
                if (!TriggerController.isState(0)) {
                    scopeData.setTriggerMode(0);
                }
            }

            // The controller is reset by refresh before the channels are refreshed and the
            // spinners rebuilt from it.
            masterUpdater.refresh();
            this.state.refreshChannels();

            if(scopeData != null)
            {
                updateMathChannel();
                setupTimebaseSpinner();
                setupChannelSpinners();
                setupRangeSpinners();
                applyTheme();
                updateChannelAlpha();
                masterUpdater.updateMasterView();
            }
        }
    }
}
