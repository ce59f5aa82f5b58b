/*
 * Routes clicks and spinner selections from the automotive screen to the recording controller, its
 * state object, the graph views and several dialogs. handleClick and handleSpinnerSelection each
 * test the event's view id in a series of independent if blocks, so one call runs every block
 * whose id matches, not just the first. Both methods share the binding in views, the controller
 * and its cached state. The stop and clear path also calls actionHandler, a public field set from
 * outside, so it must be assigned before those buttons are used.
 */
package com.mideto.hscope;

import android.view.View;

import com.mideto.ActionRunner;
import com.mideto.ActionRunnable2;
import com.mideto.AdviceDialog;
import com.mideto.BackgroundTask;
import com.mideto.ClickAction;
import com.mideto.DspSettingsDialog;
import com.mideto.FeatureGate2;
import com.mideto.FileUtils;
import com.mideto.HostCalls;
import com.mideto.PrefsStore;
import com.mideto.ReportDataBinding;
import com.mideto.ReportSettingsDialog;
import com.mideto.ScaleOption;
import com.mideto.ScopeActionListener;
import com.mideto.ScopeAction;
import com.mideto.ScopeController3;
import com.mideto.ScopeController5;
import com.mideto.ScopeEngine;
import com.mideto.ScreenshotSaver;
import com.mideto.hscope.graph.AutomotiveGraphView;
import com.mideto.hscope.graph.ScrollerGraphView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public class MainScreenListener {
    public final ReportDataBinding views;
    public final ScopeController3 controller;
    public final ScopeController5 state;
    /**
     * Not set by the constructor; it must be assigned before a stop or clear click reaches the
     * branches that call it.
     */
    public AutomotiveFragment.MasterViewUpdater actionHandler;

    /**
     * Caches controller2.state in state so the spinner handlers reach it without going through the
     * controller each time.
     */
    public MainScreenListener (ScopeController3 controller2, ReportDataBinding views2) {
        controller = controller2;
        state = controller2.state;
        views = views2;
    }

    public final void handleClick(View view) {
        if (view.getId() == R.id.manualStartBtn) {
            controller.onRecordPressed();
        }
        // Stop and clear share one path, and the frame that is fully opaque decides the action.
        if (view.getId() == R.id.recorderStopView || view.getId() == R.id.recorderClearView) {
            // Ends the click with no action when the storage permission check fails.
            if (!FileUtils.checkStoragePermission(true)) return;
            // A fully opaque bottom frame takes priority and shows a reset confirmation, with
            // ScopeAction code 0 as the positive choice. Otherwise a fully opaque side frame stops
            // recording, and any other state falls through to the acquire handler.
            if (views.bottomFrame.getAlpha() == 1) {
                AdviceDialog.showAdvice(MainActivity.getInstance(), 2, App.appContext.getString(R.string.automotive_reset_data_title),
                        null, new ScopeAction(this, 0), null);
            } else if (views.sideFrame.getAlpha() == 1) {
                actionHandler.stopRecording();
                // Buttons are refreshed right after stopping so they match the new recording
                // state.
                actionHandler.refreshButtons();
            } else {
                actionHandler.handleAcquireButtonClickImpl();
            }
        }
        // Toggles the scroller graph and stores its visibility under the preference key sv.
        // updateLayout is called only on the show path, before the view becomes visible.
        if (view.getId() == R.id.scrollerBtn) {
            ScrollerGraphView s2 = views.scrollerGraphView;
            if (s2.getVisibility() == View.VISIBLE) {
                s2.setVisibility(View.GONE);
                PrefsStore.putBoolean2("sv", false);
            } else {
                s2.updateLayout();
                s2.setVisibility(View.VISIBLE);
                PrefsStore.putBoolean2("sv", true);
            }
        }
        if (view.getId() == R.id.exportBtn) {
            // Any running fling animation on the main graph is stopped first, even when the checks
            // below then end the click.
            views.mainGraphView.plotter.flingAnimator.stopTimer();
            // Export is skipped when the recording has no data, when the host flag is off, or when
            // storage permission is missing.
            if (!controller.header.hasData || !HostCalls.getFlagSettingAlt(true) || !FileUtils.checkStoragePermission(true)) {
                return;
            }
            // The export dialog is titled with the signal name, and the chosen action goes to
            // ScopeActionListener with code 0.
            ActionRunner.show(MainActivity.getInstance(), controller.header.getSignalName(), new ScopeActionListener(this, 0), null);
        }
        if (view.getId() == R.id.importBtn) {
            views.mainGraphView.plotter.flingAnimator.stopTimer();
            if (!FileUtils.checkStoragePermission(true)) return;
            // When the controller is flagged aborted, a save-before-proceeding question is shown
            // first, with ScopeAction code 2 on one choice and ActionRunnable2 code 0 on the
            // other. If it is not aborted, the exporter panel opens at once.
            if (controller.aborted) {
                AdviceDialog.showAdvice(MainActivity.getInstance(), 2,
                        App.appContext.getString(android.R.string.dialog_alert_title), App.appContext.getString(R.string.question_save_before_proceed),
                        new ScopeAction(this, 2), new ActionRunnable2(0));
            } else {
                MainActivity.getExporter().togglePanel(false);
            }
        }
        // The cursor and channel divider are hidden for the capture and shown again at the end of
        // this block, whichever branch runs.
        if (view.getId() == R.id.screenshotBtn) {
            views.mainGraphView.setCursorVisible(false);
            views.channelDivider.setVisibility(View.GONE);
            if (FeatureGate2.checkFeature(1627350168L, false)) {
                views.mainGraphView.plotter.flingAnimator.stopTimer();
                if (FeatureGate2.checkFeature(1658927003L, false)) {
                    // When the header has no serial, the report title falls back to the stored
                    // setRepT preference or its literal default.
                    ReportSettingsDialog.showWithText(MainActivity.getInstance(),
                            controller.header.serial == null ? PrefsStore.getString2("setRepT", "HScope Report") : controller.header.serial,
                            new ScopeActionListener(this, 1));
                } else {
                    (new BackgroundTask(controller, 0, views.mainGraphView)).start();
                }
            } else {
                // When the first feature check fails, a plain screenshot of the main graph is
                // saved under the signal name instead of a report.
                ScreenshotSaver.saveScreenshot(views.mainGraphView, controller.header.getSignalName());
            }
            views.mainGraphView.setCursorVisible(true);
            views.channelDivider.setVisibility(View.VISIBLE);
        }
        if (view.getId() == R.id.btn_hide_menu) {
            MainActivity.dispatchCommand(1806);
        }
        // Channels 0 to 3 each open DSP settings with their own label. The math button uses
        // channel index 9 and is gated by a feature check that ends the click when it fails.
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
            if (!FeatureGate2.checkFeature(1658927003L, true)) return;
            DspSettingsDialog.showForChannel(9, controller.getChannel(9).label);
        }
        if (view.getId() == R.id.modulesBtn) {
            MainActivity.getExporter().getClass();
            // The panel controller is closed before the modules panel is made visible.
            MainActivity.panelController.closePanel();
            views.modulesPanel.setVisibility(View.VISIBLE);
        }
        if (view.getId() == R.id.digitalBtn) {
            // Each module button starts its source, shows that module's channel view, then hides
            // the modules panel.
            MainActivity.getInstance().bufferManager.setRunning(true);
            views.digitalChannelView.setVisibility(View.VISIBLE);
            views.modulesPanel.setVisibility(View.GONE);
        }
        if (view.getId() == R.id.mathBtn) {
            ScopeEngine.getInstance().setRunning(true);
            views.mathChannelView.setVisibility(View.VISIBLE);
            views.modulesPanel.setVisibility(View.GONE);
        }
    }

    /**
     * i is the selected index of the spinner that fired. As in handleClick, every block whose id
     * matches runs.
     */
    public final void handleSpinnerSelection(int i, MaterialSpinner spinner) {
        if (spinner.getId() == R.id.rateSpinner) {
            // While prepared, a rate change is not applied and the average spinner is set back to
            // the trigger position from state. After a finished recording, the change waits for
            // confirmation, with ClickAction carrying i. Otherwise the time base is set at once.
            if (controller.prepared) {
                views.spinnerAverage.setSelectedIndex(state.getTriggerPosition());
            } else if (controller.finished) {
                AdviceDialog.showAdvice(MainActivity.getInstance(), 1,
                        App.appContext.getString(android.R.string.dialog_alert_title), App.appContext.getString(R.string.automotive_reset_data_desc),
                        new ClickAction(this, i), new ScopeAction(this, 1));
            } else {
                state.setTimeBase(i);
            }
        }
        if (spinner.getId() == R.id.timeSpinner) {
            if (!FeatureGate2.checkFeature(1690387200L, true)) return;
            AutomotiveGraphView mainGraphView = views.mainGraphView;
            ScaleOption[] options = mainGraphView.zoomController.items;
            ScaleOption selected = (options != null && i < options.length) ? options[i] : null;
            double value = selected.value;
            // The X span is the option value times the grid text size. For example, a value of 2.0
            // with textSize 30 sets a span of 60.
            mainGraphView.plotter.setXSpan(value * mainGraphView.grid.textSize, true);
        }
        // Voltage spinners set the probe index and probe spinners set the channel offset. Probe
        // spinner names count from 1 while channel indexes count from 0, so probe1Spinner drives
        // channel 0.
        if (spinner.getId() == R.id.CH0VoltageSpinner) {
            state.setProbeIndex(0, i);
        }
        if (spinner.getId() == R.id.probe1Spinner) {
            state.setChannelOffset(0, i);
        }
        if (spinner.getId() == R.id.CH1VoltageSpinner) {
            state.setProbeIndex(1, i);
        }
        if (spinner.getId() == R.id.probe2Spinner) {
            state.setChannelOffset(1, i);
        }
        if (spinner.getId() == R.id.CH2VoltageSpinner) {
            state.setProbeIndex(2, i);
        }
        if (spinner.getId() == R.id.probe3Spinner) {
            state.setChannelOffset(2, i);
        }
        if (spinner.getId() == R.id.CH3VoltageSpinner) {
            state.setProbeIndex(3, i);
        }
        if (spinner.getId() == R.id.probe4Spinner) {
            state.setChannelOffset(3, i);
        }
        if (spinner.getId() == R.id.mathSpinner) {
            // The spinner is re-synced to the engine's mode after setMode, so it shows the mode
            // the engine ended up in rather than the raw selection.
            ScopeEngine.getInstance().setMode(i);
            views.mathSpinner.setSelectedIndex(ScopeEngine.getInstance().mode);
        }
    }
}
