/*
 * Runs the main oscilloscope screen: a single fragment that builds the time-domain and spectrum
 * graphs, their traces, overlays and side panels when its view is created, then keeps them in step
 * with the connected device. Numeric status codes arrive through setSize, which refreshes
 * spinners, theme, run button and display toggles, then passes every code except 9 on to both
 * graph views. applyMode switches modules by id (overlay axes, audio, math engine, FFT, digital
 * buffer, PWM, reference channels), and the refresh methods rebuild spinner adapters from the
 * shared Session and its device. Both come from MainActivity's scopeState in onCreateView, so
 * every UI method needs onCreateView to have run first. setSize ignores all codes until onResume
 * has completed the first refreshAll and set initialized.
 */
package com.mideto.hscope;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.DataBindingUtil;

import com.mideto.ApiCallback2;
import com.mideto.AudioPlayer2;
import com.mideto.Indicator;
import com.mideto.ChartController;
import com.mideto.ChannelTapListener;
import com.mideto.ChartAxes;
import com.mideto.ChartRenderer2;
import com.mideto.SpectrumGraphView;
import com.mideto.DecibelAxisRenderer;
import com.mideto.DialogClickListener;
import com.mideto.DigitalSeries;
import com.mideto.DisplaySettings;
import com.mideto.DrawUtils;
import com.mideto.FeatureGate;
import com.mideto.FeatureGate2;
import com.mideto.GridScaleView;
import com.mideto.FileListAdapter;
import com.mideto.FrameCache;
import com.mideto.MeasureCursorView;
import com.mideto.GraphOverlay;
import com.mideto.Helpers;
import com.mideto.HuaweiBilling;
import com.mideto.LineSeries;
import com.mideto.MainScreenBinding;
import com.mideto.MarkerOverlay2;
import com.mideto.ChannelAlphaSetter;
import com.mideto.FilterBank;
import com.mideto.NumberFormat2;
import com.mideto.OscilloscopeView;
import com.mideto.PrefsStore;
import com.mideto.PurchaseManager;
import com.mideto.RangeChangeHandler;
import com.mideto.ViewWithIndex;
import com.mideto.RefGestureListener;
import com.mideto.ResultHandler2;
import com.mideto.ScopeChannels;
import com.mideto.ScopeController5;
import com.mideto.ScopeEngine;
import com.mideto.MainScreenBindingImpl;
import com.mideto.ScopeSpinnerAdapter;
import com.mideto.ScopeTask3;
import com.mideto.ScopeViewUpdater;
import com.mideto.Session;
import com.mideto.ShapeView;
import com.mideto.StringListAdapter;
import com.mideto.TaskDispatcher;
import com.mideto.ViewEventDispatcher;
import com.mideto.MeasureGraph;
import com.mideto.TriggerController;
import com.mideto.TriggerLevelMarker;
import com.mideto.ValueListener;
import com.mideto.VoltmeterFragment;
import com.mideto.WindowFunction;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.graph.FFTGraphView;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.ui.ChannelAudioView;
import com.mideto.hscope.ui.ChannelDigitalView;
import com.mideto.hscope.ui.ChannelRefView;
import com.mideto.hscope.ui.MathChannelView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ScopeFragment extends Fragment implements ValueListener {

    /**
     * Shared handle to the live fragment: show() creates it on first use, onCreateView sets it
     * again, and onDestroyView clears it so the next show() adds a new fragment.
     */
    public static ScopeFragment instance;

    /**
     * Set in onCreateView from MainActivity.getInstance(); refreshTimebase uses it as the context
     * for the timebase spinner adapter.
     */
    public MainActivity host;

    /**
     * Mirrors whether binding.scrollView is showing; only code 1806 flips both together. Being
     * volatile, a write made on the UI thread is seen by any other thread that reads it.
     */
    public volatile boolean panelVisible = true;
    /**
     * Scratch value shared by the toggle codes in setSize. Codes 1821, 1861 and 1862 never assign
     * it, so they write whatever value the previous toggle code left here.
     */
    public boolean toggleState;

    /**
     * Inflated in onCreateView; every UI method dereferences it without a null check.
     */
    public MainScreenBinding binding;

    /**
     * The session's device, copied here in onCreateView; used for connection state, channel counts
     * and spinner selections.
     */
    public ScopeController5 device;
    public Session session = null;

    /**
     * Built lazily by applyMode(0) when no ChartAxes instance exists yet, so it stays null until
     * then; refreshAll checks for null, while code 1702 uses it directly.
     */
    public OscilloscopeView overlay;

    /**
     * Adapters are created on the first refresh and reused through setData later. onCreateView
     * resets them to null so that a newly inflated layout gets adapters attached to its new
     * spinners. channel1Adapter to channel4Adapter feed spinnerChannel2, spinnerChannel4,
     * spinnerTrigger and spinnerFftWindow, in that order.
     */
    public ScopeSpinnerAdapter timebaseAdapter;
    public ScopeSpinnerAdapter channel1Adapter;
    public ScopeSpinnerAdapter channel2Adapter;
    public ScopeSpinnerAdapter channel3Adapter;
    public ScopeSpinnerAdapter channel4Adapter;

    /**
     * Set once in onResume after the first refreshAll; until then setSize drops every code. Being
     * volatile, the change is seen by threads that deliver codes.
     */
    public volatile boolean initialized = false;

    /**
     * Probe-name adapters for channels 0 to 3, with the same create-once, update-later lifecycle
     * as the range adapters above.
     */
    public StringListAdapter probeAdapterA;
    public StringListAdapter probeAdapterB;
    public StringListAdapter probeAdapterC;
    public StringListAdapter probeAdapterD;

    /**
     * Brings the scope screen to the front in one fragment transaction, hiding the automotive and
     * voltmeter screens that share the content frame.
     */
    public static void show()
    {
        FragmentTransaction ft = MainActivity.getInstance().getFragmentManager().beginTransaction();

        // Only the first call adds the fragment (and a back-stack entry); later calls reuse the
        // same instance and only show it.
        if (instance == null) {
            instance = new ScopeFragment();
            ft.add(R.id.contentFrame, instance).addToBackStack(null);
        }

        boolean wasInitialized = instance.initialized;

        // Each other screen is hidden only if it exists, so the order in which screens were first
        // opened does not matter.
        if (AutomotiveFragment.instance != null) ft.hide(AutomotiveFragment.instance);
        if (VoltmeterFragment.instance != null) ft.hide(VoltmeterFragment.instance);

        ft.show(instance);
        ft.commit();
        // Sent after commit; commit only schedules the transaction, so the fragment may not be
        // visible yet when this command is handled.
        MainActivity.dispatchCommand(1950);
    }

    @Override
    public void setSize(int value)
    {
        // Codes that arrive before the first onResume, or while the fragment is detached, are lost
        // rather than queued; onResume replays 1560 for this reason.
        if (!initialized || !isAdded()) return;

        switch (value) {
            case 0:
                // Code 0: the device has gone. Status shows the not-connected text, the PWM view
                // hides and the PWM and probe spinners are disabled.
                binding.textPwmDuty.setText(R.string.not_connected);
                updateRunButton();
                binding.pwmView.setVisibility(View.GONE);
                binding.spinnerPwmChannel.setEnabled(false);
                binding.spinnerChannel1.setEnabled(false);

                // A Handler built without a Looper is tied to the calling thread's looper, so task
                // 26 runs on that thread one second later.
                new Handler().postDelayed(new TaskDispatcher(this, 26), 1000L);

                break;
            case 103:
                // Code 103 reloads the timebase list only while a device is connected; 200 reloads
                // it unconditionally.
                if (device.isConnected()) refreshTimebase();
                break;
            case 150:
                refreshTimebase();
                refreshChannelSpinners();
                break;
            case 200:
                refreshTimebase();
                break;
            case 206:
                refreshChannelSpinners();
                refreshProbeSpinners();
                break;
            case 1404:
                // Code 1404 applies the theme first so the action label gets its colours before
                // the device name is written into it; the label is made visible only when the
                // feature gate check passes.
                setChannelPanelVisible(false);
                applyTheme();
                binding.textActionLabel.setText(session.deviceInfo.getName());
                if (FeatureGate2.checkFeature(1753574400L, false))
                    binding.textActionLabel.setVisibility(View.VISIBLE);
                refreshChannelSpinners();
                // With engageMode true, mode 6 leaves the reference channels alone and only hides
                // frameContent.
                applyMode(6, true);
                break;
            case 1406:
                MainActivity.getInstance().dataSink.refreshViews();
                break;
            case 1560:
                // The channel icons come back only when no device is connected and the session is
                // not offline.
                if (!device.isConnected() && !session.offline) setChannelPanelVisible(true);
                break;
            case 1602:
                refreshChannelSpinners();
                refreshProbeSpinners();
                break;
            case 1702:
                // While ChartAxes runs, its overlay replaces both graphs. When it stops, only the
                // time graph is shown again; the FFT graph keeps whatever visibility it had.
                if (ChartAxes.isRunning()) {
                    overlay.setVisibility(View.VISIBLE);
                    binding.scopeGraphView.setVisibility(View.GONE);
                    binding.fftGraphView.setVisibility(View.GONE);
                } else {
                    overlay.setVisibility(View.GONE);
                    binding.scopeGraphView.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                binding.textPwmDuty.setText(R.string.firmware_loading);
                break;
            case 4:
                binding.textPwmDuty.setText(R.string.text_firmware_installed);
                break;
            case 5:
                // Code 5: the device is ready. After enabling the spinners, refreshAll rebuilds
                // the whole screen; refreshAll skips calling setSize for state 5, so this does not
                // recurse.
                binding.textPwmDuty.setText(device.getModel() + " " + getString(R.string.text_ready));
                setChannelPanelVisible(false);
                binding.spinnerPwmChannel.setEnabled(true);
                binding.spinnerChannel1.setEnabled(true);
                refreshAll();
                break;
            case 6:
                binding.textPwmDuty.setText(device.getModel() + " " + getString(R.string.text_ready));
                updateRunButton();
                // Codes 6 and 7 share the status text pattern but differ in run-button alpha: full
                // when ready, 0.5 while reading.
                binding.buttonRunState.setAlpha(1);
                applyMode(6, true);
                break;
            case 7:
                // Code 7: theme first, then the action label is hidden, spinners and measurements
                // are refreshed and reference channels are disabled and reset through applyMode(6,
                // false).
                applyTheme();
                binding.textPwmDuty.setText(device.getModel() + " " + getString(R.string.reading));
                updateRunButton();
                binding.buttonRunState.setAlpha(0.5f);
                binding.textActionLabel.setVisibility(View.GONE);
                refreshChannelSpinners();
                refreshMeasurements();
                applyMode(6, false);
                break;
            case 20:
            case 21:
                setChannelPanelVisible(false);
                break;
            case 1805:
                // Code 1805 acts only while this screen is visible: it dismisses the export panel
                // and hands over to the automotive screen.
                if (isVisible()) {
                    MainActivity.getExporter();
                    MainActivity.ZipExporter.dismissPanel();
                    AutomotiveFragment.showAutomotive();
                }
                break;
            case 1806:
                // Code 1806 flips the side panel; panelVisible is written before the visibility
                // change so the two agree.
                if (binding.scrollView.getVisibility() == View.VISIBLE) {
                    panelVisible = false;
                    binding.scrollView.setVisibility(View.GONE);
                } else {
                    panelVisible = true;
                    binding.scrollView.setVisibility(View.VISIBLE);
                }
                break;
            case 1855:
                // Setting 13 counts as on only when it equals 1, so the new state is its opposite:
                // a stored 1 gives false and divider 3 goes transparent, any other value gives
                // true and alpha 1. The FFT graph gets the same value under message 13.
                toggleState = binding.scopeGraphView.getChannelSetting(13) != 1;
                binding.scopeGraphView.setChannelSetting(13, toggleState);
                binding.fftGraphView.onMessage(13, toggleState);

                if (toggleState)
                    binding.digitalDivider3.setAlpha(1);
                else
                    binding.digitalDivider3.setAlpha(0);

                break;
            case 1856:
                // Same flip for setting 14, shown on divider 4.
                toggleState = binding.scopeGraphView.getChannelSetting(14) != 1;
                binding.scopeGraphView.setChannelSetting(14, toggleState);
                binding.fftGraphView.onMessage(14, toggleState);

                if (toggleState)
                    binding.digitalDivider4.setAlpha(1);
                else
                    binding.digitalDivider4.setAlpha(0);

                break;
            case 1902:
            case 1903:
                refreshChannelSpinners();
                refreshProbeSpinners();
                break;
            case 202:
                refreshChannelSpinners();
                refreshProbeSpinners();
                break;
            case 203:
                refreshChannelSpinners();
                refreshMeasurements();
                refreshProbeSpinners();
                break;
            case 204:
                updateTriggerIndicators();
                break;
            case 1818:
                // Unlike 1855, the new state comes from FrameCache.flag2 instead of the graph's
                // own setting; setting 3 and FFT message 3 receive it.
                toggleState = !FrameCache.flag2;
                binding.scopeGraphView.setChannelSetting(3, toggleState);
                binding.fftGraphView.onMessage(3, toggleState);

                if (toggleState)
                    binding.digitalDivider1.setAlpha(1);
                else
                    binding.digitalDivider1.setAlpha(0);

                break;
            case 1819:
                // Takes the inverse of FrameCache.flag3 for setting 4; only the time graph
                // receives it.
                toggleState = !FrameCache.flag3;
                binding.scopeGraphView.setChannelSetting(4, toggleState);

                if (toggleState)
                    binding.digitalDivider2.setAlpha(1);
                else
                    binding.digitalDivider2.setAlpha(0);

                break;
            case 1820:
                // The current toggleState is written first and the setting is then read back; a
                // positive result selects channel range 0 and shows scroller divider 1, and the
                // read-back value is what the FFT graph gets.
                binding.scopeGraphView.setChannelSetting(5, toggleState);
                toggleState = binding.scopeGraphView.getChannelSetting(5) > 0;

                if (toggleState) {
                    binding.scopeGraphView.setChannelRange(0);
                    binding.scrollerDivider1.setAlpha(1);
                } else {
                    binding.scrollerDivider1.setAlpha(0);
                }

                binding.fftGraphView.onMessage(5, toggleState);
                break;
            case 1821:
                // Writes the leftover toggleState to setting 6; a positive read-back selects range
                // 1 and shows scroller divider 2.
                binding.scopeGraphView.setChannelSetting(6, toggleState);
                if (binding.scopeGraphView.getChannelSetting(6) > 0) {
                    binding.scopeGraphView.setChannelRange(1);
                    binding.scrollerDivider2.setAlpha(1);
                } else {
                    binding.scrollerDivider2.setAlpha(0);
                }
                break;
            case 1860:
                // Setting 11 flips like 13 and 14, with measureIndicator showing the result.
                toggleState = binding.scopeGraphView.getChannelSetting(11) != 1;
                binding.scopeGraphView.setChannelSetting(11, toggleState);
                binding.measureIndicator.setAlpha(toggleState ? 1 : 0);
                break;
            case 1861:
                // Writes the leftover toggleState to setting 15; a positive read-back selects
                // range 2, and the FFT graph gets the written value.
                binding.scopeGraphView.setChannelSetting(15, toggleState);
                if (binding.scopeGraphView.getChannelSetting(15) > 0) {
                    binding.scopeGraphView.setChannelRange(2);
                    binding.scrollerDivider3.setAlpha(1);
                } else {
                    binding.scrollerDivider3.setAlpha(0);
                }

                binding.fftGraphView.onMessage(15, toggleState);
                break;
            case 1862:
                // Same pattern for setting 16 and range 3.
                binding.scopeGraphView.setChannelSetting(16, toggleState);
                if (binding.scopeGraphView.getChannelSetting(16) > 0) {
                    binding.scopeGraphView.setChannelRange(3);
                    binding.scrollerDivider4.setAlpha(1);
                } else {
                    binding.scrollerDivider4.setAlpha(0);
                }

                binding.fftGraphView.onMessage(16, toggleState);
                break;
            case 1863:
                // Always writes false to setting 12, then sets the cursor indicator from the
                // read-back value.
                binding.scopeGraphView.setChannelSetting(12, Boolean.FALSE);
                binding.cursorIndicator.setAlpha(binding.scopeGraphView.getChannelSetting(12) > 0 ? 1 : 0);
                break;
            case 1864:
                // The inverse of FrameCache.fastDraw goes to FFT message 3 and to the
                // toggleChannel2 check state.
                toggleState = !FrameCache.fastDraw;
                binding.fftGraphView.onMessage(3, toggleState);
                binding.toggleChannel2.setChecked(toggleState);
                break;
            case 1865:
                // The spectrum graph value at 102 is truncated to int; anything other than 1 gives
                // true, which goes to FFT message 5 and the toggleScroller check state.
                toggleState = (((int) binding.fftGraphView.spectrumGraph.valueAt(102)) != 1);
                binding.fftGraphView.onMessage(5, toggleState);
                binding.toggleScroller.setChecked(toggleState);
                break;
        }

        // Every code except 9 reaches both graph views after this fragment's own handling,
        // including codes with no case above.
        if (value != 9) {
            binding.scopeGraphView.setSize(value);
            binding.fftGraphView.setSize(value);
        }
    }

    /**
     * Engages or disengages one module: 0 overlay axes, 1 audio, 2 math engine, 3 FFT view, 4
     * digital buffer, 5 PWM, 6 reference channels. frameContent is hidden afterwards, except on
     * the two early returns in modes 1 and 5.
     */
    public void applyMode(int modeId, boolean engageMode) {

        switch (modeId) {
            case 0:
                // Engaging the overlay first returns to the time view and hides the scroller.
                if (engageMode) { showScopeView(); binding.scrollerGraphView.setVisibility(View.GONE); }

                // First use builds the ChartAxes model and its OscilloscopeView; later calls only
                // start or stop the existing instance.
                if (ChartAxes.getInstance() == null) {
                    // The model is created only when the app is not shutting down and the activity
                    // exists; otherwise overlayView keeps its previous value, which the next lines
                    // read.
                    if (!App.isShutdown() && MainActivity.getInstance() != null) {
                        MainActivity activity = MainActivity.getInstance();
                        Session scopeState = MainActivity.getInstance().scopeState;
                        activity.overlayView = new ChartAxes(scopeState);
                    }

                    OscilloscopeView view = new OscilloscopeView(App.context);
                    overlay = view;
                    ChartAxes model = MainActivity.getInstance().overlayView;
                    view.scopeModel = model;

                    // The range listener wraps the view so range changes in the model reach it.
                    model.rangeListener = new RangeChangeHandler(view);

                    view.graph = new ChartRenderer2(model, view.textPaint, view.borderPaint, view.padding);
                    (view.channelA = new LineSeries(view.borderPaint)).setSize(10, 4);
                    view.channelA.setPaintProperty(1001, DisplaySettings.getChannelColor(1));
                    view.channelA.data = model.samplesA;

                    (view.channelB = new LineSeries(view.borderPaint)).setSize(10, 4);
                    view.channelB.setPaintProperty(1001, DisplaySettings.getChannelColor(0));
                    view.formatter = new NumberFormat2("#.0");
                    view.channelB.data = model.samplesB;

                    view.applyTheme();

                    // The overlay fills layoutMath; separatorB is brought to the front afterwards
                    // so it stays drawn above the new child.
                    overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    binding.layoutMath.addView(overlay);
                    binding.separatorB.bringToFront();
                }

                ChartAxes.getInstance().setRunning(engageMode);
                break;
            case 1:
                // The audio module requires flagOne; without it the user only gets the
                // need_purchase_audio_module toast and frameContent is still hidden.
                if (MainActivity.getInstance().flagOne) {
                    if (engageMode) {
                        ChannelAudioView audioView = binding.channelAudioView;
                        AudioPlayer2 player = session.audioPlayer;
                        // One-time setup of the audio view, guarded by its initialized flag and a
                        // non-null player; the player becomes the view's listener and receives an
                        // Indicator callback.
                        if (!audioView.initialized && player != null) {
                            audioView.listener = player;
                            audioView.headerBounds = new Rect();
                            audioView.actionBounds = new Rect();
                            audioView.iconBounds = new Rect();
                            (audioView.paint = DrawUtils.createTextPaint(audioView, -7829368, "orbitron.ttf", 28.0F, 255)).setStyle(Paint.Style.FILL);
                            audioView.setClickable(true);
                            DisplaySettings.addListener(new ViewEventDispatcher(audioView, 5));
                            Context context = audioView.getContext();
                            ChannelTapListener tapListener = new ChannelTapListener(audioView, 1);
                            audioView.gestureDetector = new GestureDetectorCompat(context, tapListener);
                            audioView.listener.listener = new Indicator(audioView, 0);
                            audioView.primaryIndicator = new Indicator(audioView, 1);
                            audioView.secondaryIndicator = new Indicator(audioView, 2);
                            audioView.initialized = true;
                        }
                        // Setup is skipped when there is no player, so this returns before
                        // touching the spinner and without hiding frameContent.
                        if (!binding.channelAudioView.initialized) return;

                        binding.channelAudioView.settings = new ScopeTask3(this, 0);
                        MaterialSpinner spinner = binding.spinnerDigitalChannel;
                        // Builds six impedance labels from AudioPlayer2.IMPEDANCES, indexes 0 to
                        // 5, so that array needs at least six entries. A zero entry becomes "NA";
                        // any other entry is joined with a space and the ohm sign.
                        String[] names = new String[6];
                        for (int index = 0; index < 6; index++) {
                            int[] impedances = AudioPlayer2.IMPEDANCES;
                            if (impedances[index] == 0)
                                names[index] = "NA";
                            else
                                names[index] = Helpers.concat(new StringBuilder(), impedances[index], " \u03a9");
                        }
                        spinner.setAdapter(new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, names));
                        binding.channelAudioView.setVisibility(View.VISIBLE);
                    } else {
                        binding.channelAudioView.setVisibility(View.GONE);
                    }

                    // This path is reached on both engage and disengage. Because audio is
                    // dereferenced without a check, session.audioPlayer must be non-null here.
                    AudioPlayer2 audio = session.audioPlayer;
                    // Disengaging stops playback and resets the buffer index; the connected device
                    // is reset only when its modelCode is 2048.
                    if (!engageMode) {
                        audio.setRunning(false);
                        audio.currentBuffer = 0;
                        if (audio.source.isConnected() && audio.source.device.modelCode == 2048)
                            audio.source.resetDevice();
                    }
                    // The player's callback runs on both engage and disengage so the audio view
                    // can redraw for the new state.
                    Indicator callback = audio.listener;
                    if (callback != null) callback.execute();
                    break;
                }
                App.showToastResource(R.string.need_purchase_audio_module);
                break;
            case 2:
                // refreshMeasurements then shows or hides the math view to match the engine's new
                // running state.
                ScopeEngine.getInstance().setRunning(engageMode);
                refreshMeasurements();
                break;
            case 3:
                if (engageMode) {
                    // The overlay axes are stopped before switching to the spectrum, since the
                    // overlay would otherwise cover the graphs.
                    if (ChartAxes.getInstance() != null) ChartAxes.getInstance().setRunning(false);
                    showFftView();
                } else {
                    showScopeView();
                }

                break;
            case 4:
                // The digital view's visibility follows the buffer manager's running state.
                MainActivity.getInstance().bufferManager.setRunning(engageMode);
                if (engageMode) binding.channelDigitalView.setVisibility(View.VISIBLE);
                else binding.channelDigitalView.setVisibility(View.GONE);
                break;
            case 5:
                // Needs a connected device with a non-null device object; otherwise the method
                // returns and frameContent stays as it was.
                if (device.isConnected() && device.device != null) {
                    if (engageMode) {
                        // Parameter 21 gets 1.0 on engage and 0.0 on disengage. PWM view slots 0
                        // to 5 show parameters 22, 24, 25, 23, 26 and 27, so slots 1 and 3 are not
                        // in parameter order.
                        device.device.setParameter(1.0, 21);
                        binding.pwmView.setVisibility(View.VISIBLE);
                        binding.pwmView.setValue(device.getParameter(22), 0);
                        binding.pwmView.setValue(device.getParameter(24), 1);
                        binding.pwmView.setValue(device.getParameter(25), 2);
                        binding.pwmView.setValue(device.getParameter(23), 3);
                        binding.pwmView.setValue(device.getParameter(26), 4);
                        binding.pwmView.setValue(device.getParameter(27), 5);
                    } else {
                        binding.pwmView.setVisibility(View.GONE);
                        device.device.setParameter(0.0, 21);
                    }
                    break;
                }
                return;
            case 6:
                // Engaging does nothing here. Disengaging clears enabled, resets the reference
                // channels and refreshes their views.
                ScopeChannels channels = MainActivity.getInstance().dataSink;
                if (engageMode)
                    break;
                channels.enabled = engageMode;
                if (!engageMode)
                    channels.resetChannels();
                channels.refreshViews();
                break;
        }

        binding.frameContent.setVisibility(View.GONE);
    }

    /**
     * Switches to spectrum mode 2: swaps the graphs, moves the scroller onto the FFT graph, hides
     * the channel strips, restores the saved window function (key "FFTW", default 0) and lists the
     * FFT channels in the trigger-source spinner before saving the session.
     */
    public void showFftView() {
        MainActivity.setMode(2);

        binding.scopeGraphView.setVisibility(View.GONE);
        binding.fftGraphView.setVisibility(View.VISIBLE);
        binding.separatorA.setVisibility(View.VISIBLE);
        binding.scrollerGraphView.bindChart(binding.fftGraphView);
        binding.channelScopeView1.setVisibility(View.GONE);
        binding.channelScopeView2.setVisibility(View.GONE);
        binding.channelScopeView3.setVisibility(View.GONE);
        binding.channelScopeView4.setVisibility(View.GONE);
        binding.channelDigitalView.setVisibility(View.GONE);
        binding.layoutChannel2.setVisibility(View.GONE);
        binding.fftWindowView.updateWindow(PrefsStore.getInt2("FFTW", 0));
        binding.spinnerTriggerSource.setAdapter(new ScopeSpinnerAdapter(App.context, session.fft.channelList));
        // Selection is restored from the session's FFT state so the new adapter keeps the chosen
        // channel.
        binding.spinnerTriggerSource.setSelectedIndex(session.fft.getSelectedChannel());
        binding.layoutRoot.setVisibility(View.VISIBLE);

        session.save(15);
    }

    /**
     * Reverses showFftView for mode 1, rebinding the scroller to the time graph and refreshing
     * spinners and measurements; it does not save the session.
     */
    public void showScopeView() {
        MainActivity.setMode(1);

        binding.scopeGraphView.setVisibility(View.VISIBLE);
        binding.fftGraphView.setVisibility(View.GONE);
        binding.separatorA.setVisibility(View.GONE);
        binding.scrollerGraphView.bindChart(binding.scopeGraphView);
        refreshChannelSpinners();
        binding.layoutChannel2.setVisibility(View.VISIBLE);
        binding.layoutRoot.setVisibility(View.GONE);
        refreshMeasurements();
    }

    /**
     * Shows or hides the three channel-panel icons together.
     */
    public void setChannelPanelVisible(boolean visible) {
        if (visible) {
            binding.imageScopeIcon1.setVisibility(View.VISIBLE);
            binding.imageFftIcon.setVisibility(View.VISIBLE);
            binding.imageChannel1Icon.setVisibility(View.VISIBLE);
        } else {
            binding.imageScopeIcon1.setVisibility(View.GONE);
            binding.imageFftIcon.setVisibility(View.GONE);
            binding.imageChannel1Icon.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the four channel strips, then builds or updates one range spinner per existing
     * channel. With two channels, only the first two spinners are touched and the others keep
     * their previous adapter and selection.
     */
    public void refreshChannelSpinners() {

        binding.channelScopeView1.refresh(session);
        binding.channelScopeView2.refresh(session);
        binding.channelScopeView3.refresh(session);
        binding.channelScopeView4.refresh(session);

        if (device.getChannelCount() > 0) {
            if (channel1Adapter == null) {
                // The labels come from session.device while the count and selection come from the
                // device field; both point at the same object after onCreateView.
                channel1Adapter = new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, session.device.getChannel(0).rangeLabels, 0);
                binding.spinnerChannel2.setAdapter(channel1Adapter);
            } else {
                channel1Adapter.setData(session.device.getChannel(0).rangeLabels, 0);
            }
            // Each range spinner selects the device's probe index for its channel.
            binding.spinnerChannel2.setSelectedIndex(device.getProbeIndex(0));
        }

        if (device.getChannelCount() > 1) {
            if (channel2Adapter == null) {
                channel2Adapter = new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, session.device.getChannel(1).rangeLabels, 0);
                binding.spinnerChannel4.setAdapter(channel2Adapter);
            } else {
                channel2Adapter.setData(session.device.getChannel(1).rangeLabels, 0);
            }
            binding.spinnerChannel4.setSelectedIndex(device.getProbeIndex(1));
        }

        if (device.getChannelCount() > 2) {
            if (channel3Adapter == null) {
                channel3Adapter = new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, session.device.getChannel(2).rangeLabels, 0);
                binding.spinnerTrigger.setAdapter(channel3Adapter);
            } else {
                channel3Adapter.setData(session.device.getChannel(2).rangeLabels, 0);
            }
            binding.spinnerTrigger.setSelectedIndex(device.getProbeIndex(2));
        }

        if (device.getChannelCount() > 3) {
            if (channel4Adapter == null) {
                channel4Adapter = new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, session.device.getChannel(3).rangeLabels, 0);
                binding.spinnerFftWindow.setAdapter(channel4Adapter);
            } else {
                channel4Adapter.setData(session.device.getChannel(3).rangeLabels, 0);
            }
            binding.spinnerFftWindow.setSelectedIndex(device.getProbeIndex(3));
        }
    }

    /**
     * The pause icon is shown while the device reports stopping, otherwise play; each has a
     * white-background variant.
     */
    public void updateRunButton()
    {
        if (device.isStopping()) {
            if (DisplaySettings.getInstance().whiteBackground)
                binding.imageRefIcon.setBackgroundResource(R.drawable.btn_pause_white);
            else
                binding.imageRefIcon.setBackgroundResource(R.drawable.btn_pause);
        } else {
            if (DisplaySettings.getInstance().whiteBackground)
                binding.imageRefIcon.setBackgroundResource(R.drawable.btn_play_white);
            else
                binding.imageRefIcon.setBackgroundResource(R.drawable.btn_play);
        }
    }

    /**
     * Restyles the screen for a white or dark background, picks the scope back drawable from
     * display setting 16, and sizes the side panel.
     */
    public void applyTheme() {

        if (DisplaySettings.getInstance().whiteBackground) {
            binding.textActionLabel.setBackgroundResource(R.drawable.panel_square_white_2);
            binding.textActionLabel.setTextColor(Color.BLACK);
        } else {
            binding.textActionLabel.setBackgroundResource(R.drawable.panel_square_3);
            binding.textActionLabel.setTextColor(Color.parseColor("#CDCDCD"));
        }

        // res stays 0 when setting 16 is outside 0 to 4, and setBackgroundResource(0) removes the
        // layout's background.
        int res = 0, color;
        switch (DisplaySettings.getSetting(16)) {
            case 0:
                res = R.drawable.scope_back_0;
                break;
            case 1:
                res = R.drawable.scope_back_1;
                break;
            case 2:
                res = R.drawable.scope_back_2;
                break;
            case 3:
                res = R.drawable.scope_back_3;
                break;
            case 4:
                res = R.color.white;
                break;
        }

        binding.layoutMath.setBackgroundResource(res);

        if (DisplaySettings.getInstance().whiteBackground) {
            // On a white background the three panel icons are drawn through an inverting colour
            // matrix; the dark branch clears the filter.
            binding.imageScopeIcon1.getDrawable().setColorFilter(new ColorMatrixColorFilter(ShapeView.INVERT_MATRIX));
            binding.imageFftIcon.getDrawable().setColorFilter(new ColorMatrixColorFilter(ShapeView.INVERT_MATRIX));
            binding.imageChannel1Icon.getDrawable().setColorFilter(new ColorMatrixColorFilter(ShapeView.INVERT_MATRIX));
            binding.layoutFft.setBackgroundResource(R.drawable.menu_back_white);
            binding.layoutPwm.setBackgroundResource(R.drawable.main_menu_white);
            binding.textCursor.setTextColor(Color.DKGRAY);
            binding.separatorB.setBackgroundResource(R.drawable.btn_side_reduce_white);
            binding.separatorA.setBackgroundResource(R.drawable.btn_side_close_white);
            binding.spinnerPwmChannel.setBackgroundResource(R.drawable.selector_white);
            binding.spinnerScroller.setBackgroundResource(R.drawable.selector_white);
            updateRunButton();
            binding.spinnerPwmChannel.setTextColor(Color.BLACK);
            binding.spinnerScroller.setTextColor(Color.BLACK);
            binding.layoutChannel2.setBackgroundResource(R.drawable.sub_panel_white);
            binding.textDecodeValue.setTextColor(Color.BLACK);

            binding.triggerMode1Icon.setBackgroundResource(R.drawable.tri_1_white);
            binding.triggerMode2Icon.setBackgroundResource(R.drawable.tri_2_white);
            binding.triggerMode3Icon.setBackgroundResource(R.drawable.tri_3_white);
            binding.triggerSlopeDownIcon.setBackgroundResource(R.drawable.trigger_slope_down_white);
            binding.triggerSlopeUpIcon.setBackgroundResource(R.drawable.trigger_slope_up_white);
            binding.triggerCh2Icon.setBackgroundResource(R.drawable.trigger_ch22_white);
            binding.triggerCh1Icon.setBackgroundResource(R.drawable.trigger_ch12_white);
            binding.textDecodeLabel.setTextColor(Color.BLACK);
            binding.textDecodeLabel.setBackgroundResource(R.drawable.text_small_white);

            binding.buttonRunState.setBackgroundResource(R.drawable.btn_play_white);
            binding.textAudioLabel.setBackgroundResource(R.drawable.btn_scroller_white);

            // The feature gate chooses between the report and screenshot icons in both themes.
            if (FeatureGate2.checkFeature(1627350168L, false))
                binding.textRefLabel.setBackgroundResource(R.drawable.btn_report_white);
            else
                binding.textRefLabel.setBackgroundResource(R.drawable.btn_screenshot_white);

            binding.labelTimebase.setBackgroundResource(R.drawable.btn_export_data_white);
            binding.textStatus.setBackgroundResource(R.drawable.btn_import_data_white);
            binding.textPwmFrequency.setBackgroundResource(R.drawable.btn_modules_white);
            binding.textScrollerLabel.setBackgroundResource(R.drawable.btn_settings_white);
            binding.textPwmDuty.setBackgroundResource(R.drawable.status_panel_white);
            binding.textPwmDuty.setTextColor(Color.BLACK);

            binding.frameContent.setBackgroundColor(Color.WHITE);
            binding.textMeasurement.setTextColor(Color.BLACK);
            binding.spinnerTriggerSource.setBackgroundResource(R.drawable.selector_white);
            binding.spinnerTriggerSource.setTextColor(Color.BLACK);

            binding.toggleChannel2.setBackgroundResource(R.drawable.btn_samples_white);
            binding.toggleScroller.setBackgroundResource(R.drawable.btn_stats_white);
            binding.toggleRun.setBackgroundResource(R.drawable.btn_white_2);
            binding.toggleRun.setTextColor(Color.BLACK);
        } else {
            // The dark theme uses the btp_color resource for every text colour in this branch.
            color = getResources().getColor(R.color.btp_color);
            binding.imageScopeIcon1.getDrawable().setColorFilter(null);
            binding.imageFftIcon.getDrawable().setColorFilter(null);
            binding.imageChannel1Icon.getDrawable().setColorFilter(null);
            binding.layoutFft.setBackgroundResource(R.drawable.menu_back);
            binding.layoutPwm.setBackgroundResource(R.drawable.main_menu);
            binding.textCursor.setTextColor(color);
            binding.separatorB.setBackgroundResource(R.drawable.btn_side_reduce);
            binding.separatorA.setBackgroundResource(R.drawable.btn_side_close);
            binding.spinnerPwmChannel.setBackgroundResource(R.drawable.selector);
            binding.spinnerScroller.setBackgroundResource(R.drawable.selector);
            updateRunButton();
            binding.spinnerPwmChannel.setTextColor(color);
            binding.spinnerScroller.setTextColor(color);
            binding.layoutChannel2.setBackgroundResource(R.drawable.sub_panel2);
            binding.textDecodeValue.setTextColor(color);

            binding.triggerMode1Icon.setBackgroundResource(R.drawable.tri_1);
            binding.triggerMode2Icon.setBackgroundResource(R.drawable.tri_2);
            binding.triggerMode3Icon.setBackgroundResource(R.drawable.tri_3);
            binding.triggerSlopeDownIcon.setBackgroundResource(R.drawable.trigger_slope_down);
            binding.triggerSlopeUpIcon.setBackgroundResource(R.drawable.trigger_slope_up);
            binding.triggerCh2Icon.setBackgroundResource(R.drawable.trigger_ch22);
            binding.triggerCh1Icon.setBackgroundResource(R.drawable.trigger_ch12);
            binding.textDecodeLabel.setTextColor(color);
            binding.textDecodeLabel.setBackgroundResource(R.drawable.text_small);

            binding.buttonRunState.setBackgroundResource(R.drawable.btn_play);
            binding.textAudioLabel.setBackgroundResource(R.drawable.btn_scroller);

            if (FeatureGate2.checkFeature(1627350168L, false))
                binding.textRefLabel.setBackgroundResource(R.drawable.btn_report);
            else
                binding.textRefLabel.setBackgroundResource(R.drawable.btn_screenshot);

            binding.labelTimebase.setBackgroundResource(R.drawable.btn_export_data);
            binding.textStatus.setBackgroundResource(R.drawable.btn_import_data);
            binding.textPwmFrequency.setBackgroundResource(R.drawable.btn_modules_red_off);
            binding.textScrollerLabel.setBackgroundResource(R.drawable.btn_settings);
            binding.textPwmDuty.setBackgroundResource(R.drawable.status_panel);
            binding.textPwmDuty.setTextColor(color);

            // A semi-transparent black behind frameContent in the dark theme, against plain white
            // in the light one.
            binding.frameContent.setBackgroundColor(Color.parseColor("#B0000000"));
            binding.textMeasurement.setTextColor(color);
            binding.spinnerTriggerSource.setBackgroundResource(R.drawable.selector);
            binding.spinnerTriggerSource.setTextColor(color);

            binding.toggleChannel2.setBackgroundResource(R.drawable.btn_samples);
            binding.toggleScroller.setBackgroundResource(R.drawable.btn_stats);
            binding.toggleRun.setBackgroundResource(R.drawable.btn_small_light);
            binding.toggleRun.setTextColor(color);
        }

        View panel = binding.scrollView;
        // Display setting 42 becomes the panel width; layout widths are in pixels.
        int panelWidth = DisplaySettings.getSetting(42);
        ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
        layoutParams.width = panelWidth;
        panel.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the whole screen from the current device and mode: replays the device state, hides
     * the overlay, rethemes, shows the view for the current mode and reloads every spinner.
     */
    public void refreshAll() {

        // State 5 is skipped because setSize(5) calls refreshAll, which would loop.
        if (device.state != 5) setSize(device.state);

        if (overlay != null) overlay.setVisibility(View.GONE);

        applyTheme();

        // Both checks run, so only the view for the current mode is shown.
        if (MainActivity.isMode(1)) showScopeView();
        if (MainActivity.isMode(2)) showFftView();

        refreshMeasurements();
        updateTriggerIndicators();
        refreshTimebase();
        refreshChannelSpinners();
        refreshProbeSpinners();
    }

    /**
     * Stops the overlay axes when channel 0 is off, the screen is not in time mode, or channel 1
     * is off; then rebuilds the FFT channel list and shows the math view only while the engine
     * runs.
     */
    public void refreshMeasurements() {

        if ((!device.isChannelEnabled(0) || !MainActivity.isMode(1)) && ChartAxes.isRunning())
            applyMode(0, false);

        if (!device.isChannelEnabled(1)) {
            ChartAxes axes = MainActivity.getInstance().overlayView;
            if (ChartAxes.isRunning())
                applyMode(0, false);
        }

        session.fft.refreshChannels();
        // A new adapter is made on every call, so the selection is set again from the FFT state.
        binding.spinnerTriggerSource.setAdapter(new ScopeSpinnerAdapter(App.context, session.fft.channelList));
        binding.spinnerTriggerSource.setSelectedIndex(session.fft.getSelectedChannel());

        if (ScopeEngine.isRunning())
            binding.mathChannelView.setVisibility(View.VISIBLE);
        else
            binding.mathChannelView.setVisibility(View.GONE);
    }

    /**
     * Loads probe names for channels 0 to 3 whatever the device's channel count, then enables each
     * probe spinner only for an enabled channel.
     */
    public void refreshProbeSpinners()
    {
        if (probeAdapterA == null) {
            probeAdapterA = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, ProbesManager.getProbeNames(0));
            probeAdapterB = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, ProbesManager.getProbeNames(1));
            probeAdapterC = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, ProbesManager.getProbeNames(2));
            probeAdapterD = new StringListAdapter(getActivity(), R.layout.spinner_dropdown_item2, ProbesManager.getProbeNames(3));

            binding.spinnerChannel1.setAdapter(probeAdapterA);
            binding.spinnerChannel3.setAdapter(probeAdapterB);
            binding.spinnerTimebase.setAdapter(probeAdapterC);
            binding.spinnerMathOperand.setAdapter(probeAdapterD);
        } else {
            probeAdapterA.setItems(ProbesManager.getProbeNames(0));
            probeAdapterB.setItems(ProbesManager.getProbeNames(1));
            probeAdapterC.setItems(ProbesManager.getProbeNames(2));
            probeAdapterD.setItems(ProbesManager.getProbeNames(3));
        }

        // Each spinner is disabled first and re-enabled with the channel's offset selected, so a
        // disabled channel keeps its old selection greyed out.
        binding.spinnerChannel1.setEnabled(false);
        if (device.isChannelEnabled(0)) { binding.spinnerChannel1.setSelectedIndex(device.getChannelOffset(0)); binding.spinnerChannel1.setEnabled(true); }

        binding.spinnerChannel3.setEnabled(false);
        if (device.isChannelEnabled(1)) { binding.spinnerChannel3.setSelectedIndex(device.getChannelOffset(1)); binding.spinnerChannel3.setEnabled(true); }

        binding.spinnerTimebase.setEnabled(false);
        if (device.isChannelEnabled(2)) { binding.spinnerTimebase.setSelectedIndex(device.getChannelOffset(2)); binding.spinnerTimebase.setEnabled(true); }

        binding.spinnerMathOperand.setEnabled(false);
        if (device.isChannelEnabled(3)) { binding.spinnerMathOperand.setSelectedIndex(device.getChannelOffset(3)); binding.spinnerMathOperand.setEnabled(true); }
    }

    /**
     * Chooses the label type for the timebase list: setRUnit 0 gives type 2 and 1 gives type 3,
     * any other value gives 0. FFT mode forces the unit to 1, so with setRUnit 0 the spectrum
     * screen still uses type 3.
     */
    public void refreshTimebase() {

        int voltageType = 0;
        int unitSetting = PrefsStore.getInt2("setRUnit", 0);
        if (MainActivity.isMode(2)) unitSetting = 1;
        if (unitSetting == 0) voltageType = 2;
        if (unitSetting == 1) voltageType = 3;
        if (timebaseAdapter == null) {
            timebaseAdapter = new ScopeSpinnerAdapter(host, R.layout.spinner_item, device.getVoltageLevels(), voltageType);
            binding.spinnerPwmChannel.setAdapter(timebaseAdapter);
        } else {
            timebaseAdapter.setData(device.getVoltageLevels(), voltageType);
        }

        // The selected timebase entry is the device's trigger position.
        binding.spinnerPwmChannel.setSelectedIndex(device.getTriggerPosition());
    }

    /**
     * Draws the trigger state from TriggerController.instance: slope icon, level text, mode icon
     * and source channel icon. It does nothing while no controller exists.
     */
    public void updateTriggerIndicators() {

        TriggerController triggerInfo = TriggerController.instance;
        if (triggerInfo == null) return;

        int triggerState = triggerInfo.flags;

        // Flags equal to 0 show the rising slope; any other value shows the falling slope.
        if (triggerState == 0) {
            binding.triggerSlopeUpIcon.setVisibility(View.VISIBLE);
            binding.triggerSlopeDownIcon.setVisibility(View.GONE);
        } else {
            binding.triggerSlopeUpIcon.setVisibility(View.GONE);
            binding.triggerSlopeDownIcon.setVisibility(View.VISIBLE);
        }

        // The level is formatted with two decimals and a V, so a scale of 1.234 shows as "1.23V";
        // String.format uses the default locale, so the decimal mark can differ.
        binding.textDecodeLabel.setText(String.format("%.2fV", Double.valueOf(TriggerController.instance.scale)));
        binding.triggerMode1Icon.setVisibility(View.GONE);
        binding.triggerMode2Icon.setVisibility(View.GONE);
        binding.triggerMode3Icon.setVisibility(View.GONE);

        // Mode 0 shows the first icon and dims the level to 0.5; modes 1 and 2 show their icons at
        // full alpha; any other mode leaves all three icons hidden.
        switch (TriggerController.instance.mode) {
            case 0:
                binding.triggerMode1Icon.setVisibility(View.VISIBLE);
                binding.textDecodeLabel.setAlpha(0.5f);
                break;
            case 1:
                binding.triggerMode2Icon.setVisibility(View.VISIBLE);
                binding.textDecodeLabel.setAlpha(1);
                break;
            case 2:
                binding.triggerMode3Icon.setVisibility(View.VISIBLE);
                binding.textDecodeLabel.setAlpha(1);
                break;
        }

        // Sources 1 and 3 show the second channel icon; every other index shows the first.
        if (TriggerController.instance.index == 1 || TriggerController.instance.index == 3) {
            binding.triggerCh2Icon.setVisibility(View.VISIBLE);
            binding.triggerCh1Icon.setVisibility(View.GONE);
        } else {
            binding.triggerCh1Icon.setVisibility(View.VISIBLE);
            binding.triggerCh2Icon.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        timebaseAdapter = null;
        channel1Adapter = null;
        channel2Adapter = null;
        channel3Adapter = null;
        channel4Adapter = null;
        probeAdapterA = null;
        probeAdapterB = null;
        probeAdapterC = null;
        probeAdapterD = null;

        instance = this;
        host = MainActivity.getInstance();
        session = MainActivity.getInstance().scopeState;
        device = session.device;

        MainScreenBinding inflated = (MainScreenBinding) DataBindingUtil.inflate(inflater, R.layout.scope_fragment, container, false);
        binding = inflated;
        // The module menu controller gets the session, the binding and this fragment.
        ModuleMenuListener controller = new ModuleMenuListener(session, inflated, this);
        MainScreenBindingImpl bindingImpl = (MainScreenBindingImpl) inflated;
        bindingImpl.controller = controller;
        // Bit 1 of dirtyFlags is set under the binding's own lock, then property 1 is notified and
        // everything invalidated, so the next binding pass binds the controller.
        synchronized (bindingImpl) {
            bindingImpl.dirtyFlags |= 1L;
        }
        bindingImpl.notifyPropertyChanged(1);
        bindingImpl.invalidateAll();
        View rootView = binding.getRoot();

        setChannelPanelVisible(false);

        ScopeGraphView scopeGraph = binding.scopeGraphView;
        (scopeGraph.signalModel = session).views.add(scopeGraph);
        int scopeTextSize = DisplaySettings.getSetting(13);
        // Zoom/pan controller in FIX range mode with auto y, and the time/value grid with labels.
        ChartController scopeAxis = scopeGraph.renderer = scopeGraph.touchController;
        scopeAxis.enableFixedMode(false);
        scopeAxis.autoScaleY = true;
        GridScaleView scopeRenderer = new GridScaleView(scopeGraph);
        scopeGraph.grid = scopeGraph.timeAxis = scopeRenderer;
        // Label size is 1.2 times display setting 13, truncated: a setting of 13 gives 15.6,
        // stored as 15.
        scopeRenderer.style.labelSize = (int) (scopeTextSize * 1.2F);
        scopeRenderer.applyTheme(DisplaySettings.getInstance().whiteBackground);
        (scopeGraph.paint = new Paint()).setColor(-65536);
        scopeGraph.paint.setStyle(Paint.Style.STROKE);
        scopeGraph.paint.setStrokeWidth(1.0F);
        scopeGraph.paint.setPathEffect(new DashPathEffect(new float[]{8.0F, 5.0F}, 0.0F));

        // Traces of the four analog channels
        if (scopeGraph.channelA == null) {
            MeasureGraph trace = new MeasureGraph(scopeGraph, 0);
            scopeGraph.channelA = trace;
            trace.order = 3;
            trace.reference = false;
            trace.showLabel = true;
            trace.zoomEnabled = true;
            trace.verticalDragEnabled = true;
            trace.enabled = true;
            trace.setChannel(scopeGraph.signalModel.getChannel(0));
            scopeGraph.addSeries(scopeGraph.channelA);
        }
        if (scopeGraph.channelB == null) {
            MeasureGraph trace = new MeasureGraph(scopeGraph, 1);
            scopeGraph.channelB = trace;
            trace.order = 5;
            trace.reference = false;
            trace.showLabel = true;
            trace.zoomEnabled = true;
            trace.verticalDragEnabled = true;
            trace.enabled = true;
            trace.setChannel(scopeGraph.signalModel.getChannel(1));
            scopeGraph.addSeries(scopeGraph.channelB);
        }
        if (scopeGraph.channelC == null) {
            MeasureGraph trace = new MeasureGraph(scopeGraph, 2);
            scopeGraph.channelC = trace;
            trace.order = 5;
            trace.reference = false;
            trace.showLabel = true;
            trace.zoomEnabled = true;
            trace.verticalDragEnabled = true;
            trace.enabled = true;
            trace.setChannel(scopeGraph.signalModel.getChannel(2));
            scopeGraph.addSeries(scopeGraph.channelC);
        }
        if (scopeGraph.channelD == null) {
            MeasureGraph trace = new MeasureGraph(scopeGraph, 3);
            scopeGraph.channelD = trace;
            trace.order = 5;
            trace.reference = false;
            trace.showLabel = true;
            trace.zoomEnabled = true;
            trace.verticalDragEnabled = true;
            trace.enabled = true;
            trace.setChannel(scopeGraph.signalModel.getChannel(3));
            scopeGraph.addSeries(scopeGraph.channelD);
        }

        // Traces of the four reference channels
        if (scopeGraph.refChannelA == null) {
            MeasureGraph trace = new MeasureGraph(scopeGraph, 4);
            scopeGraph.refChannelA = trace;
            trace.order = 5;
            trace.reference = true;
            trace.showLabel = true;
            trace.zoomEnabled = false;
            trace.verticalDragEnabled = false;
            trace.enabled = true;
            trace.setChannel(MainActivity.getInstance().dataSink.channels[0]);
            scopeGraph.addSeries(scopeGraph.refChannelA);
        }
        if (scopeGraph.refChannelB == null) {
            MeasureGraph trace = new MeasureGraph(scopeGraph, 5);
            scopeGraph.refChannelB = trace;
            trace.order = 5;
            trace.reference = true;
            trace.showLabel = true;
            trace.zoomEnabled = false;
            trace.verticalDragEnabled = false;
            trace.enabled = true;
            trace.setChannel(MainActivity.getInstance().dataSink.channels[1]);
            scopeGraph.addSeries(scopeGraph.refChannelB);
        }
        if (scopeGraph.refChannelC == null) {
            MeasureGraph trace = new MeasureGraph(scopeGraph, 6);
            scopeGraph.refChannelC = trace;
            trace.order = 5;
            trace.reference = true;
            trace.showLabel = true;
            trace.zoomEnabled = false;
            trace.verticalDragEnabled = false;
            trace.enabled = true;
            trace.setChannel(MainActivity.getInstance().dataSink.channels[2]);
            scopeGraph.addSeries(scopeGraph.refChannelC);
        }
        if (scopeGraph.refChannelD == null) {
            MeasureGraph trace = new MeasureGraph(scopeGraph, 7);
            scopeGraph.refChannelD = trace;
            trace.order = 5;
            trace.reference = true;
            trace.showLabel = true;
            trace.zoomEnabled = false;
            trace.verticalDragEnabled = false;
            trace.enabled = true;
            trace.setChannel(MainActivity.getInstance().dataSink.channels[3]);
            scopeGraph.addSeries(scopeGraph.refChannelD);
        }
        scopeGraph.setMaxPoints(100);
        // The digital cursor series reads from the activity's buffer manager.
        scopeGraph.addSeries(scopeGraph.cursorSet = new DigitalSeries(scopeGraph, MainActivity.getInstance().bufferManager));
        ScopeChannels scopeChannels = MainActivity.getInstance().dataSink;
        ViewWithIndex graphListener = new ViewWithIndex(scopeGraph, 1);
        ArrayList graphListeners = scopeChannels.pending;
        // The contains check keeps a second equal listener out of the data sink's pending list
        // when the view is created again.
        if (!graphListeners.contains(graphListener)) {
            graphListeners.add(graphListener);
        }
        if (scopeGraph.mathChannel == null) {
            // The math trace, index 9 and ordered 17, follows the math engine's scope channel.
            MeasureGraph trace = new MeasureGraph(scopeGraph, 9);
            scopeGraph.mathChannel = trace;
            trace.order = 17;
            trace.reference = false;
            trace.showLabel = true;
            trace.enabled = true;
            trace.setChannel(ScopeEngine.getInstance().scope);
            scopeGraph.addSeries(scopeGraph.mathChannel);
        }
        // The trigger marker follows TriggerController.instance and starts not dragging.
        TriggerLevelMarker triggerMarker = new TriggerLevelMarker(scopeGraph);
        scopeGraph.triggerMarker = triggerMarker;
        triggerMarker.source = TriggerController.instance;
        triggerMarker.dragging = false;
        scopeGraph.addSeries(triggerMarker);
        (scopeGraph.keypadPanel = new MeasureCursorView(scopeGraph)).setMode(1);
        scopeGraph.keypadPanel.ready = true;
        scopeGraph.markerLayer = new MarkerOverlay2(scopeGraph);
        scopeGraph.controlPanel = new GraphOverlay(scopeGraph);
        // The overlays are added cursor view (mode 1) first, then markers, then the control panel.
        scopeGraph.addOverlay(scopeGraph.keypadPanel);
        scopeGraph.addOverlay(scopeGraph.markerLayer);
        scopeGraph.addOverlay(scopeGraph.controlPanel);
        scopeGraph.pointerPoints = new SparseArray<>();
        // Created with no data and label type 4; spinnerScroller is given this same adapter later
        // on.
        scopeGraph.axisTicks = new ScopeSpinnerAdapter(scopeGraph.getContext(), R.layout.spinner_item, null, 4);
        scopeGraph.refreshChannels();
        // The graph first gets 1406, and also 5 when a device is already connected, since setSize
        // on the fragment still drops codes at this point.
        scopeGraph.setSize(1406);
        if (scopeGraph.signalModel.device.isConnected()) {
            scopeGraph.setSize(5);
        }

        FFTGraphView fftGraph = binding.fftGraphView;
        (fftGraph.dataSource = session).views.add(fftGraph);
        new DecimalFormat("#0.00");
        int fftTextSize = DisplaySettings.getSetting(13);
        // The FFT controller uses the same FIX range mode as the time graph, without auto y.
        ChartController fftAxis = fftGraph.renderer = fftGraph.touchController;
        fftAxis.enableFixedMode(false);
        fftAxis.autoScaleY = false;
        DecibelAxisRenderer fftRenderer = new DecibelAxisRenderer(fftGraph);
        // One decibel renderer serves as both grid and settings holder; its label size follows the
        // same 1.2 rule.
        fftGraph.grid = fftGraph.fftSettings = fftRenderer;
        fftRenderer.style.labelSize = (int) (fftTextSize * 1.2F);
        fftRenderer.applyTheme(DisplaySettings.getInstance().whiteBackground);
        // The spectrum series adds itself to the graph.
        fftGraph.spectrumGraph = new SpectrumGraphView(fftGraph, 0);
        (fftGraph.touchHandler = new MeasureCursorView(fftGraph)).setMode(2);
        fftGraph.addOverlay(fftGraph.touchHandler);
        fftGraph.fftLegend = new GraphOverlay(fftGraph);
        fftGraph.addOverlay(fftGraph.fftLegend);
        fftGraph.pointers = new SparseArray<>();
        fftGraph.refreshDisplay();

        // The scroller starts on the time graph; showScopeView and showFftView rebind it.
        binding.scrollerGraphView.setChart(binding.scopeGraphView);
        binding.textActionLabel.setVisibility(View.GONE);
        ChannelDigitalView digitalView = binding.channelDigitalView;
        Session digitalSession = host.scopeState;
        digitalView.initViews();
        binding.channelDigitalView.setVisibility(View.GONE);
        // The run icon clicks without the system click sound and open DialogClickListener kind 25.
        binding.imageRefIcon.setSoundEffectsEnabled(false);
        binding.imageRefIcon.setOnClickListener(new DialogClickListener(this, 25));
        // The four channel strips are bound to channel indexes 0 to 3.
        binding.channelScopeView1.bind(session, 0);
        binding.channelScopeView2.bind(session, 1);
        binding.channelScopeView3.bind(session, 2);
        binding.channelScopeView4.bind(session, 3);

        ChannelRefView refView = binding.channelRefView;
        ScopeChannels refChannels = host.dataSink;
        // The reference view draws with two text paints; the centred channel paint with stroke
        // width 2 is used for each of its buttons.
        refView.textPaint = DrawUtils.createTextPaint(refView, -7829368, "orbitron.ttf", 28.0F, 255);
        (refView.channelPaint = DrawUtils.createTextPaint(refView, -16777216, "orbitron.ttf", 28.0F, 255)).setStrokeWidth(2.0F);
        refView.channelPaint.setTextAlign(Paint.Align.CENTER);
        // Four buttons labelled "1" to "4", each with corners rounded to 4 dp.
        refView.channelViews = new ShapeView[4];
        for (int index = 0; index < 4; index++) {
            refView.channelViews[index] = new ShapeView("" + (index + 1));
            ShapeView button = refView.channelViews[index];
            Paint buttonPaint = refView.channelPaint;
            button.setPaints(buttonPaint, null, buttonPaint);
            refView.channelViews[index].cornerRadius = DrawUtils.dpToPx(4.0F);
        }
        ScopeChannels channels = MainActivity.getInstance().dataSink;
        ViewWithIndex refListener = new ViewWithIndex(refView, 0);
        ArrayList refListeners = channels.pending;
        // The reference view joins the data sink's pending listeners once, like the graph above.
        if (!refListeners.contains(refListener)) {
            refListeners.add(refListener);
        }
        // Display setting changes reach the reference view through dispatcher kind 8.
        DisplaySettings.addListener(new ViewEventDispatcher(refView, 8));
        refView.gestureDetector = new GestureDetectorCompat(refView.getContext(), new RefGestureListener(refView));
        refView.applyTheme();
        refView.setWrappedText("");

        // Every new view starts with reference channels disabled and reset, and in time mode.
        applyMode(6, false);
        showScopeView();

        // Dividers and scroller markers start transparent, matching the toggles in setSize showing
        // off.
        binding.digitalDivider1.setAlpha(0);
        binding.scrollerDivider1.setAlpha(0);
        binding.digitalDivider2.setAlpha(0);
        binding.scrollerDivider2.setAlpha(0);
        binding.digitalDivider3.setAlpha(0);
        binding.scrollerDivider3.setAlpha(0);
        binding.digitalDivider4.setAlpha(0);
        binding.scrollerDivider4.setAlpha(0);

        MathChannelView mathView = binding.mathChannelView;
        mathView.titleRect = new Rect();
        (mathView.mathPaint = DrawUtils.createTextPaint(mathView, -7829368, "orbitron.ttf", 28.0F, 255)).setStyle(Paint.Style.FILL);
        mathView.setClickable(true);
        DisplaySettings.addListener(new ViewEventDispatcher(mathView, 13));
        mathView.gestureDetector = new GestureDetectorCompat(mathView.getContext(), new ChannelTapListener(mathView, 5));
        ((MaterialSpinner) mathView.getChildAt(0)).setAdapter(new StringListAdapter(mathView.getContext(), R.layout.spinner_dropdown_item2, ScopeEngine.getModeNames()));
        // Child 3 of the math view starts fully transparent.
        mathView.getChildAt(3).setAlpha(0.0F);
        FilterBank mathSettings = FilterBank.getInstance();
        ChannelAlphaSetter mathListener = new ChannelAlphaSetter(mathView, 3);
        // An alpha setter of kind 3 joins the filter bank's listeners for the math view.
        mathSettings.listeners.add(mathListener);
        // The math view's source task is ScopeTask3 kind 1; the audio view uses kind 0.
        binding.mathChannelView.mathSource = new ScopeTask3(this, 1);
        binding.measureIndicator.setAlpha(0);
        binding.cursorIndicator.setAlpha(0);
        binding.mathChannelView.setVisibility(View.GONE);

        // The run toggle starts unchecked, and the scroller spinner shares the time graph's axis
        // tick adapter.
        binding.toggleRun.setChecked(false);
        binding.spinnerScroller.setAdapter(binding.scopeGraphView.axisTicks);
        // Time graph changes reach this fragment through ScopeViewUpdater kind 1.
        binding.scopeGraphView.addListener(new ScopeViewUpdater(this, 1));

        // The action spinner lists the FFT window function names.
        binding.spinnerAction.setAdapter(new ScopeSpinnerAdapter(getActivity(), R.layout.spinner_dropdown_item2, WindowFunction.WINDOW_NAMES));
        binding.frameContent.setVisibility(View.GONE);
        binding.channelAudioView.setVisibility(View.GONE);
        binding.pwmView.setVisibility(View.GONE);
        // The PWM view's callbacks go through ApiCallback2 kind 5, and display settings changes
        // reach this fragment through dispatcher kind 15.
        binding.pwmView.host = new ApiCallback2(this, 5);
        DisplaySettings.addListener(new ViewEventDispatcher(this, 15));

        // Show the channel panel while no device is connected
        if ((FeatureGate.isReady() || (HuaweiBilling.isAvailable()))
                && !device.isConnected())
            setChannelPanelVisible(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Its channel views' and math view's alpha listeners (kinds 2 and 3) leave the filter
        // bank, which outlives the screen.
        FilterBank.getInstance().listeners.removeIf(l -> ((ChannelAlphaSetter) l).kind >= 2);
        // Cleared so the next show() adds a new fragment instead of reusing this one.
        instance = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only when the screen is shown again and the app is not shutting down.
        if (!hidden && !App.isShutdown()) {
            MainActivity activity = MainActivity.instance;
            // sourceMode reads as 0 during shutdown; the block runs only when it is neither 1 nor
            // 2.
            if ((App.isShutdown() ? 0 : MainActivity.getInstance().sourceMode) != 1
                    && (!App.isShutdown() ? MainActivity.getInstance().sourceMode : 0) != 2) {
                // Switches to time mode and points the exporter's file list at this session with
                // the "Scope" name and "zip" extension, with ResultHandler2 handling the
                // selection.
                MainActivity.setMode(1);

                MainActivity.ZipExporter exporter = MainActivity.getExporter();
                Session activeSession = session;
                FileListAdapter adapter = exporter.adapter;
                adapter.setup("Scope", "zip", activeSession);
                adapter.selection = new ResultHandler2(exporter, activeSession);
            }

            // Every reshow rebuilds the screen, because codes may have changed device state while
            // it was hidden.
            refreshAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume runs this: time mode, a full refresh, then initialized opens
        // setSize to codes.
        if (!initialized) {
            MainActivity.setMode(1);
            refreshAll();
            initialized = true;
            // Purchases reported before the gate opened sent their 1560 to a setSize that dropped it
            PurchaseManager purchases = PurchaseManager.getInstance();
            // Code 1560 is replayed only when both purchase sources report ready.
            if (purchases.googleReady && purchases.huaweiReady) setSize(1560);
        }
    }

}
