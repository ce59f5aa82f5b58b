/*
 * Handles clicks and spinner selections for the scope screen's module menu, input sources, FFT,
 * audio, probe and math controls. It forwards them to the Session, its shared state, the
 * ScopeFragment handler and global command numbers on MainActivity. As in the automotive listener,
 * each if block tests the view id on its own, so every matching block runs. Modules switch through
 * handler.applyMode with a mode number and an on/off flag. Input sources switch by assigning a new
 * device to state and then calling setState(5).
 */
package com.mideto.hscope;

import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mideto.AccelerometerDevice;
import com.mideto.AudioPlayer2;
import com.mideto.AudioRecorder;
import com.mideto.ChartAxes;
import com.mideto.DeferredAlertTask;
import com.mideto.FeatureGate2;
import com.mideto.FftProcessor;
import com.mideto.FileUtils;
import com.mideto.Indicator;
import com.mideto.LeakDetectorDialog;
import com.mideto.MainScreenBinding;
import com.mideto.Helpers;
import com.mideto.OscilloscopeSimulator;
import com.mideto.PermissionHelper;
import com.mideto.PrefsStore;
import com.mideto.Session;
import com.mideto.ScaleOption;
import com.mideto.ScopeController5;
import com.mideto.ScopeEngine;
import com.mideto.Session;
import com.mideto.AdviceDialog;
import com.mideto.DspSettingsDialog;
import com.mideto.TaskRunner;
import com.mideto.TriggerController;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public class ModuleMenuListener {
    public final MainScreenBinding views;
    public final ScopeController5 state;
    public final Session controller;
    public final ScopeFragment handler;

    public ModuleMenuListener (Session controller2, MainScreenBinding views2, ScopeFragment handler2) {
        state = controller2.state;
        controller = controller2;
        views = views2;
        handler = handler2;
    }

    /**
     * Enabled views get full alpha and disabled ones 0.5, so both branches keep the enabled flag
     * and the opacity in step.
     */
    public static void setButtonEnabled(View view, boolean z) {
        if (z) {
            view.setEnabled(true);
            view.setAlpha(1.0f);
            return;
        }
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }

    public final void handleClick(View view) {
        if (view.getId() == R.id.modulesBtn) {
            MainActivity.getExporter().getClass();
            MainActivity.panelController.closePanel();
            // The action icon is enabled when a connected device reports more than one channel, or
            // when the session has more than one source. Otherwise it is dimmed.
            if ((state.isConnected() && state.getChannelCount() > 1 ) || controller.getSourceCount() > 1) {
                setButtonEnabled(views.imageAction, true);
            } else {
                setButtonEnabled(views.imageAction, false);
            }
            setButtonEnabled(views.imageChannel2Icon, true);
            views.imageMathIcon.setVisibility(View.VISIBLE);
            // PWM is enabled only when a device exists and its setting 20 equals exactly 1.0. A
            // null device dims it.
            if (state.device == null || state.device.getSetting(20) != 1.0) {
                setButtonEnabled(views.imagePwmIcon, false);
            } else {
                setButtonEnabled(views.imagePwmIcon, true);
            }
            views.frameContent.setVisibility(View.VISIBLE);
        }
        if (view.getId() == R.id.fftBtn) {
            // The FFT flag is read again after applyMode, so the deferred task is posted only if
            // the toggle left FFT enabled. It then runs on the main looper 100 ms later.
            handler.applyMode(3, !controller.fftProcessor.enabled);
            if (controller.fftProcessor.enabled) new Handler(Looper.getMainLooper()).postDelayed(new DeferredAlertTask(this, 0), 100);
        }
        if (view.getId() == R.id.xyBtn) {
            // XY is switched to the opposite of whether ChartAxes is running now.
            handler.applyMode(0, !ChartAxes.isRunning());
        }
        if (view.getId() == R.id.audioBtn) {
            handler.applyMode(1, true);
        }
        if (view.getId() == R.id.audioOutBtn) {
            // Audio output flips its own running flag directly, without going through applyMode.
            controller.audioPlayer.setRunning(!controller.audioPlayer.running);
        }
        if (view.getId() == R.id.pwmBtn) {
            handler.applyMode(5, true);
        }
        if (view.getId() == R.id.mathBtn) {
            handler.applyMode(2, true);
        }
        if (view.getId() == R.id.leakBtn) {
            // Leak detection is gated by a feature check that ends the click when it fails. The
            // modules frame is hidden before the dialog opens.
            if (!FeatureGate2.checkFeature(1722009600L, true)) return;
            views.frameContent.setVisibility(View.GONE);
            LeakDetectorDialog d2 = new LeakDetectorDialog(MainActivity.getInstance());
            // The frequency spinner starts at the stored ALDF index, or 5 when none is saved.
            d2.frequencySpinner.setSelectedIndex(PrefsStore.getInt2("ALDF", 5));
            // Window flags and system UI visibility are set before show, so the dialog opens with
            // them already applied.
            d2.getWindow().setFlags(40, 40);
            d2.getWindow().getDecorView().setSystemUiVisibility(4);
            d2.show();
        }
        if (view.getId() == R.id.demoBtn) {
            // Demo, microphone and accelerometer each replace state.device with a new source bound
            // to state, then call setState(5).
            state.device = new OscilloscopeSimulator(state);
            state.setState(5);
        }
        if (view.getId() == R.id.micBtn) {
            // Without flagOne only a toast is shown. With it, the audio mode is applied even when
            // the permission check fails, but the device is replaced only when the permission is
            // granted.
            if (MainActivity.getInstance().flagOne) {
                if (PermissionHelper.checkPermission("android.permission.RECORD_AUDIO", true)) {
                    state.device = new AudioRecorder(state);
                    state.setState(5);
                }
                handler.applyMode(1, true);
            } else {
                App.showToastResource(R.string.need_purchase_audio_module);
            }
        }
        if (view.getId() == R.id.accBtn) {
            // An empty list for sensor type 1 shows the acc_not_present toast and leaves the
            // current device in place.
            if (!((SensorManager) MainActivity.getInstance().getSystemService("sensor")).getSensorList(1).isEmpty()) {
                state.device = new AccelerometerDevice(state);
                state.setState(5);
            } else App.showToastResource(R.string.acc_not_present);
        }
        if (view.getId() == R.id.dotsMathBtn) {
            // The dots, stats and hide-menu buttons only forward fixed command numbers to
            // MainActivity.dispatchCommand.
            MainActivity.dispatchCommand(1860);
        }
        if (view.getId() == R.id.statsMathBtn) {
            MainActivity.dispatchCommand(1863);
        }
        if (view.getId() == R.id.btn_hide_menu) {
            MainActivity.dispatchCommand(1806);
        }
        if (view.getId() == R.id.dotsCh0Btn2) {
            MainActivity.dispatchCommand(1818);
        }
        if (view.getId() == R.id.statsCh0Btn2) {
            MainActivity.dispatchCommand(1820);
        }
        if (view.getId() == R.id.dotsCh1Btn2) {
            MainActivity.dispatchCommand(1819);
        }
        if (view.getId() == R.id.statsCh1Btn2) {
            MainActivity.dispatchCommand(1821);
        }
        if (view.getId() == R.id.dotsCh2Btn) {
            MainActivity.dispatchCommand(1855);
        }
        if (view.getId() == R.id.statsCh2Btn) {
            MainActivity.dispatchCommand(1861);
        }
        if (view.getId() == R.id.dotsCh3Btn) {
            MainActivity.dispatchCommand(1856);
        }
        if (view.getId() == R.id.statsCh3Btn) {
            MainActivity.dispatchCommand(1862);
        }
        if (view.getId() == R.id.importBtn) {
            // Without storage permission the click ends before the exporter panel opens.
            if (!FileUtils.checkStoragePermission(true)) return;
            MainActivity.getExporter().togglePanel(false);
        }
        if (view.getId() == R.id.triggerMode1 || view.getId() == R.id.triggerMode2 || view.getId() == R.id.triggerMode3) {
            // All three trigger mode buttons do the same thing: they advance the shared trigger
            // controller one step.
            TriggerController.instance.advanceState();
        }
        if (view.getId() == R.id.FFTpeakHoldCH0Btn) {
            // After message 10 is sent to the FFT graph, the run toggle is checked when the
            // peak-fall width is non-zero, so the toggle reflects the graph's new state.
            views.fftGraphView.onMessage(10, 0);
            views.toggleRun.setChecked(views.fftGraphView.spectrumGraph.peakFallState.width != 0);
        }
        if (view.getId() == R.id.dotsFFTBtn) {
            MainActivity.dispatchCommand(1864);
        }
        if (view.getId() == R.id.statsFFTBtn) {
            MainActivity.dispatchCommand(1865);
        }
        if (view.getId() == R.id.btn_close) {
            // Close turns off mode 3, the same mode the FFT button toggles.
            handler.applyMode(3, false);
        }
        if (view.getId() == R.id.digitalBtn) {
            handler.applyMode(4, true);
        }
        if (view.getId() == R.id.dspCh0Btn) {
            DspSettingsDialog.showForChannel(0, controller.getChannel(0).label);
        }
        if (view.getId() == R.id.dspCh1Btn) {
            DspSettingsDialog.showForChannel(1, controller.getChannel(1).label);
        }
        if (view.getId() == R.id.dspCh2Btn) {
            DspSettingsDialog.showForChannel(2, controller.getChannel(2).label);
        }
        if (view.getId() == R.id.dspCh3Btn) {
            DspSettingsDialog.showForChannel(3, controller.getChannel(3).label);
        }
        if (view.getId() == R.id.dspChMathBtn) {
            // The math channel uses DSP index 9 and requires the feature check to pass.
            if (!FeatureGate2.checkFeature(1658927003L, true)) return;
            DspSettingsDialog.showForChannel(9, controller.getChannel(9).label);
        }
        if (view.getId() == R.id.oscStatusText) {
            // The disconnect question is shown only while connected. Confirming runs TaskRunner
            // with code 3, and the other choice has no action.
            if (state.isConnected()) {
                AdviceDialog.showAdvice(MainActivity.getInstance(), 1, "",
                        MainActivity.getInstance().getResources().getString(R.string.disconnect_question), new TaskRunner(this, 3), null);
            }
        }
    }

    /**
     * i is the selected index. Several ids can share a block, as the two voltage spinners for
     * channels 0 and 1 do.
     */
    public final void handleSpinnerSelection(int i, MaterialSpinner spinner) {
        if (spinner.getId() == R.id.rateSpinner2) {
            state.setTimeBase(i);
        }
        if (spinner.getId() == R.id.timeSpinner) {
            ScopeGraphView s = views.scopeGraphView;
            ScaleOption[] options = s.axisTicks.items;
            // The span is the time axis scale multiplier times the option value, passed with
            // false. For example, a multiplier of 10 and a value of 0.5 give 5.
            s.renderer.setXSpan(s.timeAxis.scaleMultiplier * ((options != null && i < options.length) ? options[i] : null).value, false);
        }
        if (spinner.getId() == R.id.CH0VoltageSpinner || spinner.getId() == R.id.CH0VoltageSpinner2) {
            state.setProbeIndex(0, i);
        }
        if (spinner.getId() == R.id.CH0ProbeSpinner) {
            state.setChannelOffset(0, i);
        }
        if (spinner.getId() == R.id.CH1VoltageSpinner || spinner.getId() == R.id.CH1VoltageSpinner2) {
            state.setProbeIndex(1, i);
        }
        if (spinner.getId() == R.id.CH1ProbeSpinner) {
            state.setChannelOffset(1, i);
        }
        if (spinner.getId() == R.id.CH2VoltageSpinner) {
            state.setProbeIndex(2, i);
        }
        if (spinner.getId() == R.id.CH2ProbeSpinner) {
            state.setChannelOffset(2, i);
        }
        if (spinner.getId() == R.id.CH3VoltageSpinner) {
            state.setProbeIndex(3, i);
        }
        if (spinner.getId() == R.id.CH3ProbeSpinner) {
            state.setChannelOffset(3, i);
        }
        if (spinner.getId() == R.id.mathSpinner) {
            ScopeEngine.getInstance().setMode(i);
            // The spinner is re-synced to the engine's mode after setMode.
            views.spinnerMathSource.setSelectedIndex(ScopeEngine.getInstance().mode);
        }
        if (spinner.getId() == R.id.audioSpinner) {
            // The impedance comes from AudioPlayer2.IMPEDANCES only when the player's device has a
            // channel 0. Otherwise state is 0 and the power readout becomes (NA).
            AudioPlayer2 audioOutputController = controller.audioPlayer;
            int available = 0;
            Session source = audioOutputController.device;
            if (source != null && source.signals.getChannel(0) != null) {
                available = 1;
                audioOutputController.state = AudioPlayer2.IMPEDANCES[i];
            } else {
                audioOutputController.state = 0;
            }
            if (audioOutputController.state > 0) {
                // rate = rms² / impedance (watts); for example, 2 V rms into 4 Ω gives 1.0.
                audioOutputController.rate = Math.pow(audioOutputController.device.signals.getChannel(0).rms, 2.0) / ((double) audioOutputController.state);
                // The rate is truncated toward zero to two decimals before Helpers.appendDouble
                // adds the W suffix. For example, 1.2378 becomes 1.23.
                audioOutputController.label = Helpers.appendDouble(new StringBuilder(), ((double) ((int) (audioOutputController.rate * 100.0d))) / 100.0d, "W");
            } else {
                audioOutputController.rate = 0;
                audioOutputController.label = "(NA)";
            }
            Indicator listener = audioOutputController.listener;
            if (listener != null) {
                // The listener, when set, is notified only after both rate and label are updated.
                listener.execute();
            }
            // Without a channel 0 source, the digital channel spinner is reset to index 0.
            if (available == 0) views.spinnerDigitalChannel.setSelectedIndex(0);
        }
        if (spinner.getId() == R.id.fftChannelSpinner) {
            FftProcessor fftProcessor = controller.fftProcessor;
            // The index maps through channelList to a channel number, so list order decides the
            // channel. refresh(15) follows, and a deferred task runs 100 ms later on the main
            // looper.
            fftProcessor.selectedChannel = (int) fftProcessor.channelList.get(i).value;
            fftProcessor.channels.refresh(15);
            new Handler(Looper.getMainLooper()).postDelayed(new DeferredAlertTask(this, 1), 100);
        }
        if (spinner.getId() == R.id.windowSpinner) {
            // The window index configures the FFT and is also drawn in the window preview view.
            controller.fftProcessor.configureFftw(i, false, true);
            views.fftWindowView.updateWindow(i);
        }
    }
}
