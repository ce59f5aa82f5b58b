/*
 * Fragment for the voltmeter screen: an LCD reading with MIN, MAX, frequency and duty labels, a
 * graph fed by the shared DataLogger, channel source buttons and a list of CSV logger files.
 * onCreateView takes the session, its device and the measurement logger from MainActivity,
 * inflates the binding and builds ChannelController. Only then does it set ready, so setSize and
 * updateReadings ignore calls made earlier. The selected channel is stored under
 * "v_master_channelSource" and restored whenever the fragment is shown. setSize maps numeric event
 * codes onto refreshMeasurements, updateChannelSpinner, applyTheme and updateLoggerTimeIcon.
 */
package com.mideto;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.graph.DataLoggerGraphView;
import com.mideto.hscope.graph.VoltLCDView;
import com.mideto.hscope.graph.VoltTextView;
import com.mideto.hscope.ui.VoltmeterMasterView;

import java.util.ArrayList;

public class VoltmeterFragment extends Fragment implements ActionCallback2, ValueListener {
    /**
     * Set in onCreateView and cleared in onDestroyView; show creates and adds a fragment only
     * while it is null.
     */
    public static VoltmeterFragment instance;
    public FileListAdapter logger;
    public Session hwInterface = null;
    public DataLogger state = null;
    /**
     * Becomes true at the end of onCreateView, once binding, device and channelController exist.
     */
    public volatile boolean ready = false;
    public ScopeController5 device;
    public ChannelController channelController;
    public ScopeMainBinding binding;
    /**
     * One listener shared by masterPanel and bottomFrame.
     */
    public final ChannelTouchListener touchListener = new ChannelTouchListener(this);
    public NumberFormat2 formatter;
    /**
     * Created on first use by updateChannelSpinner; onCreateView nulls it so each new binding's
     * spinner gets its own adapter.
     */
    public StringListAdapter spinnerAdapter;

    /**
     * Handles numeric event codes. Nothing happens before ready, because the binding and
     * controller may not exist yet. Codes not listed are ignored, and 1805 opens ScopeFragment
     * only while this fragment is visible.
     */
    @Override
    public void setSize(int event) {
        if (!ready)
            return;

        if (event == 0) {
            channelController.updateLoggerTimeIcon();
        } else if (event == 5) {
            // In mode 5, a trigger controller that is not in state 0 forces trigger mode 0 before
            // the icon update.
            if (MainActivity.isMode(5) && !TriggerController.isState(0)) {
                device.setTriggerMode(0);
            }
            channelController.updateLoggerTimeIcon();
        } else if (event == 104) {
            applyTheme();
        } else if (event == 202
                || event == 206) {
            refreshMeasurements();
            updateChannelSpinner();
        } else if (event == 1602) {
            updateChannelSpinner();
        } else if (event == 1200
                || event == 1201
                || event == 1202
                || event == 1203
                || event == 1204) {
            // Codes 1200 to 1204 refresh the logger icons and reload the file list.
            channelController.updateLoggerTimeIcon();
            logger.reload();
        } else if (event == 1805 && isVisible()) {
            ScopeFragment.show();
        }
    }

    @Override
    public void onCancel() {
    }

    /**
     * Owns the selected channel and the views tied to it. Its constructor reads binding and state,
     * so it must be built after both are set in onCreateView. loggerShown becomes true only in
     * showLoggerPanel.
     */
    public class ChannelController {
        public final VoltmeterFragment fragment = VoltmeterFragment.this;
        public final ChannelValueReader channelSources;
        public boolean loggerShown;
        public double lastVoltage;
        public double lastFrequency;
        public int channelIndex;

        public ChannelController() {
            // Shared with MainActivity; its sourceKinds array holds the chosen source for each
            // channel index, and values 1 to 4 each highlight one button.
            channelSources = MainActivity.getInstance().controller;

            // Setting a title changes the label's text, so requestLayout re-measures it and
            // invalidate redraws it.
            VoltTextView minLabel = binding.minLabel;
            minLabel.title = "MIN";
            minLabel.requestLayout();
            minLabel.invalidate();
            VoltTextView maxLabel = binding.maxLabel;
            maxLabel.title = "MAX";
            maxLabel.requestLayout();
            maxLabel.invalidate();
            VoltTextView freqLabel = binding.freqLabel;
            freqLabel.title = "F";
            freqLabel.requestLayout();
            freqLabel.invalidate();
            VoltTextView dutyLabel = binding.dutyLabel;
            dutyLabel.title = "Duty";
            dutyLabel.requestLayout();
            dutyLabel.invalidate();

            // The logger icon starts hidden until updateLoggerTimeIcon sees a running logger.
            binding.loggerIcon.setAlpha(0f);
            loggerShown = false;

            // Attach the graph to the data logger and set up its paints
            DataLoggerGraphView graphView = binding.graphView;
            DataLogger dataLogger = state;
            graphView.logger = dataLogger;
            // Registers the graph as a DataLogger entry; onDestroyView removes it again, so the
            // two calls must stay paired.
            dataLogger.entries.add(graphView);
            graphView.timeBounds = new Rect();
            graphView.valueBounds = new Rect();
            graphView.previewPaint = new Paint();
            graphView.previewPaint.setTextAlign(Paint.Align.CENTER);
            // -16777216 is opaque black as an ARGB int; -1 below is opaque white and -65536 is
            // opaque red.
            graphView.previewPaint.setColor(-16777216);
            graphView.previewPaint.setTextSize(50.0F);
            Paint.Style strokeStyle = Paint.Style.FILL_AND_STROKE;
            graphView.gridLinePaint = DrawUtils.makePaint(-1, strokeStyle, 1.0F, 80);
            graphView.timePaint = DrawUtils.createTextPaint(graphView, -1, "alarm_clock.ttf", Config.dpToPx(13), 200);
            graphView.timePaint.setTextAlign(Paint.Align.RIGHT);
            graphView.timePaint.setFakeBoldText(true);
            Paint fillPaint = graphView.legendBackPaint = new Paint();
            Paint.Style fillStyle = Paint.Style.FILL;
            fillPaint.setStyle(fillStyle);
            graphView.fillPaint2 = DrawUtils.makePaint(-1, fillStyle, 1.0F, 255);
            graphView.gridPaint = DrawUtils.makePaint(-1, fillStyle, 1.0F, 255);
            graphView.zoomInButton = new ShapeView(R.drawable.ic_fullscreen_black_24dp);
            graphView.zoomInButton.setPaints(graphView.gridPaint, graphView.fillPaint2, null);
            graphView.zoomInButton.cornerRadius = DrawUtils.dpToPx(3.0F);
            graphView.zoomOutButton = new ShapeView(R.drawable.btn_settings_3);
            graphView.zoomOutButton.setPaints(graphView.gridPaint, graphView.fillPaint2, null);
            graphView.zoomOutButton.cornerRadius = DrawUtils.dpToPx(3.0F);
            graphView.linePaint2 = new Paint();
            graphView.linePaint2.setColor(-65536);
            graphView.linePaint2.setStyle(strokeStyle);
            graphView.linePaint2.setStrokeWidth(1.0F);
            // Dashes are 8 px on and 5 px off, drawn at alpha 120 of 255.
            graphView.linePaint2.setPathEffect(new DashPathEffect(new float[]{8.0F, 5.0F}, 0.0F));
            graphView.linePaint2.setAlpha(120);
            graphView.renderer = new ChartController(graphView);
            graphView.renderer.panEnabled = true;
            ChartController axis = graphView.renderer;
            // The x axis is fixed to the range 0 to 10000, while panning stays enabled.
            axis.fixedRange = true;
            axis.setXMin(0.0);
            graphView.renderer.setXMax(10000.0);
            graphView.points = new ArrayList<>();
            // A single SeriesRenderer reading the same DataLogger is the graph's only series;
            // refreshMeasurements later sets its dataSet to the selected channel.
            SeriesRenderer trace = graphView.state = new SeriesRenderer(dataLogger);
            graphView.points.add(trace);
            graphView.applyThemeStyle();
            graphView.updateLayout();
            Config.post(new ViewEventDispatcher(graphView, 10));
        }

        /**
         * Channel 0 makes topFrame fully transparent, and any other channel shows it. channelIndex
         * is assigned before the refresh calls because each of them reads it. The saved source
         * kind is re-applied last, so its button highlight matches the new channel.
         */
        public void selectChannel(int channel) {
            binding.topFrame.setAlpha(channel == 0 ? 0f : 1f);
            // If the device is connected and this channel is disabled, its coupling is set to 0
            // first.
            if (device.isConnected() && !device.isChannelEnabled(channel)) {
                device.setChannelCoupling(channel, 0);
            }
            channelIndex = channel;
            refreshMeasurements();
            updateChannelSpinner();
            updateLoggerTimeIcon();
            FeatureFlags.putInt(channelIndex, "v_master_channelSource");
            updateChannelColors(channelSources.sourceKinds[channelIndex]);
        }

        /**
         * Resets all four source buttons to the inactive color, stores source for the current
         * channel and saves it, then highlights only the matching button. Example: source 3 on a
         * white background turns sourceButton3 black and leaves the others whiteSourceColor. A
         * source outside 1 to 4 leaves every button inactive.
         */
        public void updateChannelColors(int source) {
            if (Config.getInstance().whiteBackground) {
                binding.sourceButton1.setTextColor(Config.whiteSourceColor);
                binding.sourceButton2.setTextColor(Config.whiteSourceColor);
                binding.sourceButton3.setTextColor(Config.whiteSourceColor);
                binding.sourceButton4.setTextColor(Config.whiteSourceColor);
            } else {
                binding.sourceButton1.setTextColor(Color.rgb(116, 116, 116));
                binding.sourceButton2.setTextColor(Color.rgb(116, 116, 116));
                binding.sourceButton3.setTextColor(Color.rgb(116, 116, 116));
                binding.sourceButton4.setTextColor(Color.rgb(116, 116, 116));
            }

            // Set channel source
            channelSources.sourceKinds[channelIndex] = source;
            // The key is built by Helpers.concatIntText from the channel index and the
            // "v_master_dataSource_" prefix, so each channel keeps its own saved source.
            String dataProvider = Helpers.concatIntText(channelIndex, "v_master_dataSource_");
            FeatureFlags.putInt(channelSources.sourceKinds[channelIndex], dataProvider);

            // Highlight color of the selected source button
            int fontColor = Color.rgb(170, 174, 179);
            if (Config.getInstance().whiteBackground) {
                fontColor = -16777216;
            }

            switch (channelSources.sourceKinds[channelIndex]) {
                case 1:
                    binding.sourceButton1.setTextColor(fontColor);
                    break;
                case 2:
                    binding.sourceButton2.setTextColor(fontColor);
                    break;
                case 3:
                    binding.sourceButton3.setTextColor(fontColor);
                    break;
                case 4:
                    binding.sourceButton4.setTextColor(fontColor);
                    break;
                default:
                    break;
            }
        }

        /**
         * Show the logger panel
         */
        public void showLoggerPanel() {
            // Check storage permission
            if (!FileUtils.checkStoragePermission(true))
                return;

            // Reached only after the storage permission check passes; otherwise the panel stays as
            // it was. The file list is reloaded before the panel is shown.
            logger.reload();

            binding.masterPanel.setVisibility(View.VISIBLE);
            binding.bottomFrame.setVisibility(View.VISIBLE);
            binding.bottomFrame.bringToFront();
            loggerShown = true;
        }

        /**
         * Syncs the logger indicators with state. The blink runs only while the logger is running,
         * indicator1 and indicator2 follow channelEnabled[0] and [1], and the time icon and record
         * limit follow modeIndex and intervalMs.
         */
        public void updateLoggerTimeIcon() {
            if (state.running) {
                binding.loggerIcon.setAlpha(1f);
                View view = binding.loggerBlink;
                // Fades from 20% to full opacity over 800 ms and repeats without end until
                // clearAnimation in the stopped branch.
                Animation animation = new AlphaAnimation(0.2f, 1.0f);
                animation.setDuration(800); //You can manage the time of the blink with this parameter
                animation.setStartOffset(0);
                animation.setRepeatMode(0);
                animation.setRepeatCount(Animation.INFINITE);
                view.startAnimation(animation);
                view.setVisibility(View.VISIBLE);
            } else {
                binding.loggerIcon.setAlpha(0f);
                binding.loggerBlink.clearAnimation();
                binding.loggerBlink.setVisibility(View.GONE);
            }

            if (state.channelEnabled[0])
                binding.indicator1.setAlpha(1f);
            else
                binding.indicator1.setAlpha(0f);
            if (state.channelEnabled[1])
                binding.indicator2.setAlpha(1f);
            else
                binding.indicator2.setAlpha(0f);

            // Alpha is reset to 1 first so that only modeIndex 0 hides the icon; values above 7
            // leave the previous drawable visible.
            binding.loggerTimeIcon.setAlpha(1f);
            // White backgrounds use the "w" drawable variants; the mode numbers map the same way
            // in both branches.
            if (Config.getInstance().whiteBackground) {
                switch (state.modeIndex) {
                    case 0:
                        binding.loggerTimeIcon.setAlpha(0f);
                        break;
                    case 1:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_1w);
                        break;
                    case 2:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_2w);
                        break;
                    case 3:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_3w);
                        break;
                    case 4:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_4w);
                        break;
                    case 5:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_5w);
                        break;
                    case 6:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_6w);
                        break;
                    case 7:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_7w);
                        break;
                }
            } else {
                switch (state.modeIndex) {
                    case 0:
                        binding.loggerTimeIcon.setAlpha(0f);
                        break;
                    case 1:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_1);
                        break;
                    case 2:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_2);
                        break;
                    case 3:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_3);
                        break;
                    case 4:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_4);
                        break;
                    case 5:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_5);
                        break;
                    case 6:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_6);
                        break;
                    case 7:
                        binding.loggerTimeIcon.setBackgroundResource(R.drawable.v_logger_time_7);
                        break;
                }
            }

            VoltmeterMasterView voltmeterMaster = binding.masterView;
            // The record limit is in hours: intervalMs times 86400 when unlocked, or 60 otherwise,
            // divided by 1000 for seconds and by 3600 for hours. Example: 1000 ms unlocked gives
            // 86400/3600 = 24, shown as "24"; locked, it gives 60/3600 = 0, shown as "00".
            boolean dayScale = HostCalls.isUnlocked(false);
            int interval = (int) state.intervalMs;
            // interval is an int, but the 86400L and 60L factors make the product a long, so it
            // does not overflow.
            long recSec = (dayScale ? interval * 86400L / 1000L : interval * 60L / 1000L) / 3600L;
            voltmeterMaster.recLimit = recSec < 1L ? "00" : String.format("%02d", recSec);
        }
    }

    /**
     * Reuses the existing instance, or adds a new one to contentFrame on the back stack. It hides
     * the automotive and scope fragments if present, shows this one, and dispatches command 1952
     * after the commit.
     */
    public static void show() {
        MainActivity mainActivity = MainActivity.getInstance();
        FragmentManager fm = mainActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (instance == null) {
            instance = new VoltmeterFragment();
            ft.add(R.id.contentFrame, instance).addToBackStack(null);
        }
        if (AutomotiveFragment.instance != null)
            ft.hide(AutomotiveFragment.instance);
        if (ScopeFragment.instance != null)
            ft.hide(ScopeFragment.instance);
        ft.show(instance);
        ft.commit();
        MainActivity.dispatchCommand(1952);
    }

    /**
     * Pulls the current reading for the selected channel into the LCD and labels; any
     * NullPointerException along the way zeroes every display instead.
     */
    public void updateReadings() {
        if (!ready) {
            return;
        }
        ChannelController controller = this.channelController;
        try {
            double value = controller.channelSources.readChannel(controller.channelIndex);
            binding.lcdView.setValue(value);
            binding.lcdView.overscale.enabled = device.getChannel(controller.channelIndex).clipping;
            binding.minLabel.setValue(hwInterface.getChannelInfo(controller.channelIndex).minValue);
            binding.maxLabel.setValue(hwInterface.getChannelInfo(controller.channelIndex).maxValue);

            VoltTextView dutyLabel = binding.dutyLabel;
            // Duty is truncated, not rounded, to one decimal: 47.68 becomes (int) 476.8 = 476,
            // then 476 / 10.0F = 47.6, shown as "47.6%".
            dutyLabel.value = (int) (hwInterface.getChannelInfo(controller.channelIndex).duty * 10.0) / 10.0F + "%";
            dutyLabel.requestLayout();
            dutyLabel.invalidate();

            // lastFrequency comes from the voltage field via computeScale and only picks the unit
            // suffix for the title; the shown value comes from formatScaledValue.
            controller.lastVoltage = hwInterface.getChannelInfo(controller.channelIndex).voltage;
            controller.lastFrequency = formatter.computeScale(controller.lastVoltage);
            VoltTextView freqLabel = binding.freqLabel;
            freqLabel.title = "F (" + NumberFormat2.unitSuffix(controller.lastFrequency, 2) + ")";
            freqLabel.requestLayout();
            freqLabel.invalidate();
            // This is the same freqLabel as above: its title was set first, and now its value.
            VoltTextView freqValueLabel = binding.freqLabel;
            freqValueLabel.value = formatter.formatScaledValue(controller.lastVoltage);
            freqValueLabel.requestLayout();
            freqValueLabel.invalidate();
        } catch (NullPointerException e) {
            binding.lcdView.setValue(0.0);
            binding.minLabel.setValue(0.0);
            binding.maxLabel.setValue(0.0);
            binding.freqLabel.setValue(0.0);
            binding.dutyLabel.setValue(0.0);
        }
    }

    /**
     * Points the graph's series at the selected channel and flags it for reset. It sets the LCD
     * range to the channel's fullScale and its text to the current value, then formats parameters
     * 2 and 3 into masterView.maxValue. On NullPointerException it falls back to "NA", a range of
     * 10.0 and a value of 0.
     */
    public void refreshMeasurements() {
        try {
            DataLoggerGraphView graphView = binding.graphView;
            graphView.state.dataSet = channelController.channelIndex;
            graphView.needsReset = true;
            graphView.invalidate();

            VoltLCDView lcdView = binding.lcdView;
            lcdView.range = device.getChannel(channelController.channelIndex).fullScale;
            lcdView.requestLayout();
            lcdView.invalidate();
            double value = device.getChannelValue(channelController.channelIndex);
            VoltScaleLabel display = binding.lcdView.scaleLabels;
            display.valueText = display.view.format.format(value);
            display.updateLabel();
            binding.lcdView.requestLayout();
            binding.lcdView.invalidate();

            // Parameter 3 is cast to int and passed as the second formatWithUnit argument.
            binding.masterView.maxValue = NumberFormat2.formatWithUnit(device.getChannelParam(channelController.channelIndex,
                    2), (int) device.getChannelParam(channelController.channelIndex, 3));
        } catch (NullPointerException e) {
            binding.masterView.maxValue = "NA";
            VoltLCDView lcdView = binding.lcdView;
            lcdView.range = 10.0;
            lcdView.requestLayout();
            lcdView.invalidate();
            VoltScaleLabel display = binding.lcdView.scaleLabels;
            display.valueText = display.view.format.format(0.0);
            display.updateLabel();
            binding.lcdView.requestLayout();
            binding.lcdView.invalidate();
        }
    }

    /**
     * The first call builds the adapter from the selected channel's probe names; later calls only
     * swap its items. Either way, the spinner selection is set to the device's channel offset.
     */
    public void updateChannelSpinner() {
        if (spinnerAdapter == null) {
            spinnerAdapter = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2,
                    ProbesManager.getProbeNames(channelController.channelIndex));
            binding.channelSpinner.setAdapter(spinnerAdapter);
        } else {
            spinnerAdapter.setItems(ProbesManager.getProbeNames(channelController.channelIndex));
        }
        binding.channelSpinner.setSelectedIndex(device.getChannelOffset(channelController.channelIndex));
    }

    /**
     * Order matters here. The session, device and logger come from MainActivity before inflation,
     * and the binding exists before ChannelController reads it. ready is set only once everything
     * is wired, and ending with onHiddenChanged(false) runs the same refresh as a later reshow.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MainActivity mainActivity = MainActivity.getInstance();
        spinnerAdapter = null;
        instance = this;
        hwInterface = mainActivity.scopeState;
        device = hwInterface.device;
        state = mainActivity.measurements;

        // This fragment is registered as a measurement listener on each view creation, and
        // onDestroyView removes it.
        state.entries.add(this); // Measurements listener
        formatter = new NumberFormat2();

        binding = (ScopeMainBinding) DataBindingUtil.inflate(inflater, R.layout.voltmeter_fragment, container, false);

        // The view model gets the logger, device and binding; it receives channelController as
        // buttonCallback only after that controller exists.
        ButtonActionHandler handler = new ButtonActionHandler(state, device, binding);
        binding.setViewModel(handler);

        // Event dispatchers
        channelController = new ChannelController();
        // Restores the channel saved under "v_master_channelSource", with 0 as the fallback
        // argument.
        channelController.selectChannel(FeatureFlags.getInt("v_master_channelSource", 0));
        handler.buttonCallback = channelController;

        // Setup and enable UI features
        VoltmeterMasterView masterView = binding.masterView;
        // The master view starts with an empty recLimit until updateLoggerTimeIcon fills it.
        masterView.layoutPending = false;
        masterView.recLimit = "";
        masterView.textPaint = DrawUtils.createTextPaint(masterView, -7829368, "orbitron.ttf", 28.0F, 255);
        masterView.basePaint = DrawUtils.createTextPaint(masterView, -7829368, null, 28.0F, 255);
        masterView.setClickable(true);
        Config.post(new ViewEventDispatcher(masterView, 18));
        masterView.invalidate();
        binding.masterPanel.setOnTouchListener(touchListener);
        binding.bottomFrame.setOnTouchListener(touchListener);

        // Logger panel
        binding.channelList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        binding.channelList.setLayoutManager(linearLayoutManager);
        // The adapter is built with "Logger" and "csv", with favorites and search turned off.
        logger = new FileListAdapter("Logger", "csv", null);
        logger.showFavorites = false;
        logger.showSearch = false;
        binding.channelList.setAdapter(logger);
        binding.channelList.invalidate();
        logger.selection = new CallbackAdapter(this, 3);

        // Graph view
        binding.graphView.clickListener = new TaskRunner(this, 5);

        // Set here so that later setSize events and updateReadings calls are no longer ignored.
        ready = true;
        onHiddenChanged(false);
        return binding.getRoot();
    }

    /**
     * Unregisters both this fragment and its graph from the logger entries added during view
     * creation, and clears instance so the next show builds a fresh fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        state.entries.remove(this);
        state.entries.remove(binding.graphView);
        instance = null;
    }

    /**
     * On becoming visible, it switches to mode 5. It forces trigger mode 0 when the device is in
     * state 7 and the trigger controller is not in state 0. It then refreshes the theme,
     * measurements and spinner, and reselects the saved channel. Hiding does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            MainActivity.setMode(5);
            if ((device.state == 7) && !TriggerController.isState(0))
                device.setTriggerMode(0);
            if (device != null) {
                applyTheme();
                refreshMeasurements();
                updateChannelSpinner();
            }
            channelController.selectChannel(FeatureFlags.getInt("v_master_channelSource", 0));
        }
    }

    /**
     * Swaps every themed background and text color between the white and dark sets; the spacer
     * width is set to 42 dp in both cases.
     */
    public void applyTheme() {
        if (Config.getInstance().whiteBackground) {
            binding.lcdView.setBackgroundResource(R.drawable.v_lcd_back_white2);
            binding.masterPanel.setBackgroundResource(R.drawable.v_master_panel_white);
            binding.bottomFrame.setBackgroundResource(R.drawable.v_file_pane_white);
            binding.loggerPanel.setBackgroundResource(R.drawable.v_logger_panel_white);
            binding.sourceButton1.setBackgroundResource(R.drawable.v_btn_white2);
            binding.sourceButton1.setTextColor(Config.whiteTextColor);
            binding.sourceButton2.setBackgroundResource(R.drawable.v_btn_white2);
            binding.sourceButton2.setTextColor(Config.whiteTextColor);
            binding.sourceButton3.setBackgroundResource(R.drawable.v_btn_white2);
            binding.sourceButton3.setTextColor(Config.whiteTextColor);
            binding.sourceButton4.setBackgroundResource(R.drawable.v_btn_white2);
            binding.sourceButton4.setTextColor(Config.whiteTextColor);
            binding.menuBackground.setBackgroundResource(R.drawable.menu_back_white);
            binding.mainMenuButton.setBackgroundResource(R.drawable.main_menu_v_white);
            binding.screenshotButton.setBackgroundResource(R.drawable.btn_screenshot_white);
            binding.importButton.setBackgroundResource(R.drawable.btn_import_data_white);
        } else {
            binding.lcdView.setBackgroundResource(R.drawable.v_lcd_back);
            binding.masterPanel.setBackgroundResource(R.drawable.v_master_panel);
            binding.bottomFrame.setBackgroundResource(R.drawable.v_file_panel);
            binding.loggerPanel.setBackgroundResource(R.drawable.v_logger_panel);
            binding.sourceButton1.setBackgroundResource(R.drawable.v_btn1);
            binding.sourceButton1.setTextColor(Config.darkTextColor);
            binding.sourceButton2.setBackgroundResource(R.drawable.v_btn1);
            binding.sourceButton2.setTextColor(Config.darkTextColor);
            binding.sourceButton3.setBackgroundResource(R.drawable.v_btn1);
            binding.sourceButton3.setTextColor(Config.darkTextColor);
            binding.sourceButton4.setBackgroundResource(R.drawable.v_btn1);
            binding.sourceButton4.setTextColor(Config.darkTextColor);
            binding.menuBackground.setBackgroundResource(R.color.auto_back_color);
            binding.mainMenuButton.setBackgroundResource(R.drawable.main_menu_v);
            binding.screenshotButton.setBackgroundResource(R.drawable.btn_screenshot);
            binding.importButton.setBackgroundResource(R.drawable.btn_import_data);
        }

        // Fixed width for the spacer view
        View spacer = binding.spacerView;
        int width = Config.dpToPx(42);
        ViewGroup.LayoutParams layoutParams = spacer.getLayoutParams();
        layoutParams.width = width;
        spacer.setLayoutParams(layoutParams);
    }
}
