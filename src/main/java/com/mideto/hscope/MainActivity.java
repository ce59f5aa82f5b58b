/*
 * Hosts the main scope screen as a single activity whose object graph is built once in onCreate
 * and published through the static instance field, so static helpers and other threads can reach
 * it; most of those helpers return early while it is null. Numeric event codes enter through
 * setSize, directly or through dispatchCommand and its aliases. Each code passes in a fixed order
 * to the session, the data logger, the native layer, the poll timer, the chart axes and the
 * digital buffer, and codes the final switch does not return on are posted to the UI thread. The
 * inner ZipExporter owns the zip file panel for importing and exporting captures. The lifecycle
 * callbacks set the App state that gates draw-event handling, and the trailing methods wrap native
 * methods of the hscope library loaded in the static block.
 */
package com.mideto.hscope;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import com.mideto.Startable;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.databinding.DataBindingUtil;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.CallbackAdapter;
import com.mideto.ChannelValueReader;
import com.mideto.ChartAxes;
import com.mideto.FileListAdapter;
import com.mideto.DocumentCallback;
import com.mideto.PollTask;
import com.mideto.DeferredTask;
import com.mideto.DocumentStorage;
import com.mideto.TriggerController;
import com.mideto.VoltmeterFragment;
import com.mideto.BeepPlayer;
import com.mideto.UsbPermissionReceiver;
import com.mideto.DialogClickListener;
import com.mideto.Store;
import com.mideto.FileUtils;
import com.mideto.FullscreenListener;
import com.mideto.ViewFactory;
import com.mideto.ImmersiveMode;
import com.mideto.AccessChecker;
import com.mideto.TimerHolder2;
import com.mideto.ValueTask;
import com.mideto.ChannelState;
import com.mideto.hscope.Network.API.Stats.OscStatObj;
import com.mideto.hscope.Network.API.Stats.OscStatStorage;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.ResultHandler;
import com.mideto.StatsUploadTask;
import com.mideto.CaptureCallbackHandler;
import com.mideto.BrightnessController;
import com.mideto.FeatureGate;
import com.mideto.Marker3;
import com.mideto.ViewEventDispatcher;
import com.mideto.ConnectionState;
import com.mideto.ActionRunnable;
import com.mideto.HuaweiBilling;
import com.mideto.BootstrapCheck;
import com.mideto.ScopeChannels;
import com.mideto.ScopeCompletionCallback;
import com.mideto.ScopeController3;
import com.mideto.FilterBank;
import com.mideto.PlayServicesCheck;
import com.mideto.FeatureGate2;
import com.mideto.ScopeLoader;
import com.mideto.UsageStatsHolder;
import com.mideto.ServiceCheckTask;
import com.mideto.Session;
import com.mideto.WarningMessageTask;
import com.mideto.DrawUtils;
import com.mideto.SettingsFragment;
import com.mideto.ShowToastTask;
import com.mideto.ListenerNotifier;
import com.mideto.ScopeView;
import com.mideto.HideOnAnimationEndListener;
import com.mideto.ValueListener;
import com.mideto.PrefsStore;
import com.mideto.ResultHandler2;
import com.mideto.DataLogger;
import com.mideto.DigitalChannels;
import com.mideto.ScopeController5;
import com.mideto.BackgroundTask3;
import com.mideto.ActivityResultListener;
import com.mideto.ParsedRecording;
import com.mideto.DocumentFileCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Executors;

public class MainActivity extends Activity implements ValueListener, Marker3 {

    /**
     * The one live activity. onCreate sets it after its duplicate-launch checks, and onDestroy
     * clears it only when the destroyed activity is this one. Static helpers read it from any
     * thread, which is why it is volatile.
     */
    public static volatile MainActivity instance;

    public volatile FeatureGate featureGate;
    public volatile HuaweiBilling huaweiBilling;
    public volatile HuaweiBilling billing;
    public volatile UsageStatsHolder statsStore;
    /**
     * Both names are set to the same controller in onCreate. onBackPressed, onDestroy, showStatus
     * and the stats branch of setSize use deviceHandle.
     */
    public volatile ScopeController5 deviceHandle, handle;
    public volatile Session taskContext;
    public volatile boolean digitalModulePurchased;
    public volatile BeepPlayer sessionState;

    public Store binding;
    /**
     * Written only through setMode. Value 2 turns the session's FFT processor on, and value 6
     * selects the automotive read path of the draw event in setSize and the fkc key handling.
     */
    public volatile int sourceMode;
    /**
     * Minimum gap between UI refresh posts from draw events, compared in nanoseconds as
     * refreshIntervalMs * 1_000_000, so 250 gives 250,000,000 ns.
     */
    public int refreshIntervalMs = 250;
    public BrightnessController contextHelper = null;
    /**
     * updateVisibility also handles 3, which always shows the panel, and 4, which hides the toast
     * view instead.
     */
    public volatile int panelMode = 1; // 1-scopeFragment, 2-automotiveFragment
    public volatile Session scopeState = null;
    public volatile DigitalChannels bufferManager = null;
    public volatile ChartAxes overlayView = null;
    public volatile ScopeChannels dataSink = null;
    public volatile ChannelValueReader controller = null;
    public TimerHolder2 refresher;
    public volatile boolean initialized = false;
    /**
     * These three flags are filled from bits 0, 1 and 2 of the value read in readFlags.
     */
    public volatile boolean flagOne = false;
    public volatile boolean flagTwo = false;
    public volatile boolean flagThree = false;
    /**
     * Set by a first back press that closed no panel. A second press while it is set shuts the
     * device down and finishes the activity. The same first press schedules a ServiceCheckTask
     * with code 2 for 3000 ms later.
     */
    public volatile boolean exitArmed = false;
    public DataLogger measurements = null;
    public DocumentStorage storageHelper;
    public FilterBank taskRunner = null;
    public ZipExporter zipExporter;
    /**
     * Lets event code 1805 pass through setSize at most once per activity. Later 1805 codes return
     * before any subsystem sees them.
     */
    public volatile boolean startedOnce = false;
    public volatile boolean pendingRefresh = true;// start true to force an initial UI update on app launch

    /**
     * Both values are System.nanoTime readings for the draw-event throttle in setSize.
     * lastUpdateNanos starts at 0, so the first comparison is against the full nanoTime value.
     */
    public volatile long currentNanos;
    public volatile long lastUpdateNanos;

    static {
        try {
            System.loadLibrary("hscope");
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    /**
     * Static entry point that lets other classes push an event code into setSize on the calling
     * thread. The code is dropped when no activity is live.
     */
    public static void dispatchCommand(int size) {
        if (getInstance() != null) {
            getInstance().setSize(size);
        }
    }

    /**
     * Returns null both when no activity is live and while onCreate has not yet built the
     * exporter.
     */
    public static ZipExporter getExporter() {
        if (instance == null) {
            return null;
        } else
            return instance.zipExporter;
    }

    /**
     * Posts a BackgroundTask3 with code 15 to the UI thread, or does nothing when no activity is
     * live.
     */
    public static void refreshUi() {
        if (getInstance() == null)
            return;
        getInstance().runOnUiThread(new BackgroundTask3(15));
    }

    /**
     * True only while the app is not shut down and the current source mode equals mode. It
     * dereferences instance directly, so it needs a live activity.
     */
    public static boolean isMode(int mode) {
        return !App.isShutdown() && instance.sourceMode == mode;
    }

    /**
     * Ignored after shutdown or when the mode is unchanged, so the FFT refresh and event 150 fire
     * only on a real change. Mode 2 enables the session's FFT processor and refreshes its
     * channels, and any other mode disables it. Event 150 then goes through setSize on the calling
     * thread.
     */
    public static void setMode(int mode) {
        if (App.isShutdown() || getInstance().sourceMode == mode) return;

        getInstance().sourceMode = mode;
        getInstance().scopeState.fftProcessor.enabled = getInstance().sourceMode == 2;
        if (getInstance().scopeState.fftProcessor.enabled) {
            getInstance().scopeState.fftProcessor.refreshChannels();
        }
        getInstance().setSize(150);
    }


    /**
     * Skips the UI post when index already equals the warning view's progress, so repeated equal
     * values cost no UI-thread work. showProgress posts without this check.
     */
    public static void notifyIndexChanged(final int index) {
        if (getInstance() == null) return;
        if (index != getInstance().binding.warningView.progress) {
            getInstance().runOnUiThread(new ValueTask(index));
        }
    }

    /**
     * WarningMessageTask receives top before left, so the argument order differs from this
     * method's parameter order.
     */
    public static void updateDrawRect(final int left, final int top, final int right, final Rect bounds) {
        if (getInstance() == null) return;
        getInstance().runOnUiThread(new WarningMessageTask(top, left, right, bounds));
    }

    /**
     * text, mode and kind are passed straight through as the left, top and right of
     * updateDrawRect.
     */
    public static void showProgressDialog(int text, int mode, int kind, Rect bounds) {
        updateDrawRect(text, mode, kind, bounds);
    }

    /**
     * Forwards status to the native c0 and discards its int result.
     */
    public final void setPlayServicesStatus(int status) {
        c0(status);
    }

    /**
     * Posts a ShowToastTask carrying both values to the UI thread, or does nothing when no
     * activity is live.
     */
    public static void postPair(int arg0, int arg1) {
        if (getInstance() == null) return;
        getInstance().runOnUiThread(new ShowToastTask(arg0, arg1));
    }

    /**
     * onActivityResult calls every entry here in insertion order after its own picker handling.
     * Entries are cast to ActivityResultListener, so anything else that is added fails at that
     * cast.
     */
    public final ArrayList resultListeners = new ArrayList<>();

    /**
     * Owns the zip panel: the recording file list, import of a zip from a content Uri, and export
     * of scope or automotive captures to zip files with a PNG preview. onCreate builds one
     * exporter after binding is set, because the constructor wires views straight away.
     */
    public class ZipExporter {

        public final FileListAdapter adapter;
        /**
         * exportState and exportSettings are the same object. shareScope and shareRecording lock
         * on it and read its state field, where they require 0 and set 1 before starting an
         * export.
         */
        public final ConnectionState exportState, exportSettings;
        /**
         * Three names for the enclosing activity.
         */
        public final MainActivity activity = MainActivity.this, host = activity, outer = activity;
        public volatile String fileName;
        public volatile boolean shareVisible;
        /**
         * Holds the Uri handed in by onCreate. verifyLicense sets it back to null when the feature
         * check fails.
         */
        public Uri sourceUri;

        /**
         * Needs binding, because it configures the file list and the panels at once. The list
         * starts on the Scope folder with zip files, and picks go through ResultHandler2 with the
         * session. The three folders are created only when storage permission is already held.
         * Otherwise onRequestPermissionsResult creates them after the grant.
         */
        public ZipExporter(Uri data) {
            binding.fileList.setHasFixedSize(true);
            adapter = new FileListAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
            binding.fileList.setLayoutManager(layoutManager);
            binding.fileList.setAdapter(adapter);
            adapter.setup("Scope", "zip", scopeState);
            adapter.selection = new ResultHandler2(this, scopeState);
            binding.zipPanel.setVisibility(View.GONE);
            exportSettings = exportState = new ConnectionState();
            if (FileUtils.checkStoragePermission(false)) {
                FileUtils.createFolder("Scope");
                FileUtils.createFolder("Automotive");
                FileUtils.createFolder("Logger");
            }
            binding.closeButton.setVisibility(View.GONE);
            binding.closeButton.setOnClickListener(new DialogClickListener(ZipExporter.this, 26));
            RecyclerView fileList = binding.fileList;
            ScrollVisibilityListener scrollListener = new ScrollVisibilityListener(ZipExporter.this);
            fileList.addOnScrollListener(scrollListener);
            sourceUri = data;
            // Runs after sourceUri is stored so that a failed check can clear it.
            verifyLicense();
            App.addListener(new ViewEventDispatcher(ZipExporter.this, 20));
        }

        /**
         * Keeps sourceUri only when FeatureGate2.checkFeature passes for this id with false as its
         * flag.
         */
        private void verifyLicense() {
            if (!FeatureGate2.checkFeature(1627350168L, false))
                sourceUri = null;
        }

        /**
         * Copies the content at data into a cache file in 524,288-byte chunks (1024 * 512), then
         * hands that file to exportState.loadFromFile with CallbackAdapter code 6. A null Uri
         * returns at once. Copy errors are only printed, and the load is still attempted on the
         * cache file.
         */
        public final void importFromUri(Uri data) {
            if (data == null) return;

            File temp = FileUtils.createCacheFile("tmp_file", "zip");
            try {
                OutputStream outputStream = new FileOutputStream(temp);
                InputStream inputStream = getContentResolver().openInputStream(data);
                byte[] buffer = new byte[1024 * 512];
                int bytesRead;
                if (inputStream != null) {
                    // The loop ends when read returns -1 at end of stream, and also on 0. A null
                    // stream from the resolver skips copying but still flushes the empty file.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                outputStream.flush();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (temp != null) {
                exportState.loadFromFile(temp, scopeState, new CallbackAdapter(ZipExporter.this, 6));
            }
        }

        /**
         * Works as a toggle. A visible panel is hidden. Otherwise it records whether the panel was
         * opened for sharing, sends event 1405 through setSize, and only then makes the panel
         * visible.
         */
        public final void togglePanel(boolean isShare) {
            if (instance == null) return;

            if (instance.binding.zipPanel.getVisibility() == View.VISIBLE) {
                dismissPanel();
            } else {
                shareVisible = isShare;
                instance.setSize(1405);
                instance.binding.zipPanel.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns true when it hid the panel or when no activity is live, and false when the panel
         * was already hidden. onBackPressed arms exit only on false.
         */
        public static boolean dismissPanel() {
            if (instance == null) return true;

            if (instance.binding.zipPanel.getVisibility() == View.VISIBLE) {
                instance.binding.zipPanel.setVisibility(View.GONE);
                return true;
            } else
                return false;
        }

        /**
         * Hands the file to FileUtils.shareFile together with the localized share label.
         */
        public final void shareFile(File file) {
            FileUtils.shareFile(file, instance.getString(R.string.share));
        }

        /**
         * export and exportFile both share the file directly, with no export step.
         */
        public final void export(File file) { shareFile(file); }

        public final void exportFile(File file) { shareFile(file); }

        /**
         * Alias for togglePanel.
         */
        public final void setEnabled(boolean isShare) { togglePanel(isShare); }

        /** Points the file list at another folder, loading picks through the given recording. */
        public final void setExportSource(String folder, String extension, ScopeController3 source) {
            // The list still keeps the outer session, but picks now go to a
            // ScopeCompletionCallback for source instead of to ResultHandler2.
            adapter.setup(folder, extension, scopeState);
            adapter.selection = new ScopeCompletionCallback(this, source);
        }

        /**
         * Exports the session's current capture to a zip in the Scope folder. Under the
         * exportState lock it checks, in order, storage permission, recorded data and no running
         * export. It stops acquisition if the controller reports stopping, writes the PNG preview,
         * sets state 1 and starts exportCapture with a ResultHandler on exportState. Missing
         * permission or a running export returns silently. No data, or a preview that fails to
         * save, shows the no_data_recorded toast.
         */
        public final void shareScope(final Session state, final View previewView, final ScopeView result) {
            synchronized (exportState) {
                if (!FileUtils.checkStoragePermission(false)) {
                    return;
                }
                if (state.hasData) {
                    if (exportState.state != 0) {
                        return;
                    }
                    if (state.scopeController.isStopping())
                        state.scopeController.stopAcquisition();

                    // The first getNextFile result is used as the preview path. The later call
                    // below discards its result.
                    String previewFile = ConnectionState.getNextFile();
                    // create PNG-preview
                    if (DrawUtils.saveViewPng(previewView, previewFile)) {
                        // State 1 is set before exportCapture starts, so a second call made while
                        // this export runs returns at the state check.
                        exportState.state = 1;

                        // The export is built from the stored session, takes the overlay channels
                        // of the result view, and is named after the session's file label in the
                        // Scope folder with source type 0.
                        ParsedRecording export = ParsedRecording.fromStoredRecord(state);
                        export.extraChannels = result.overlays;
                        export.outputFile = FileUtils.createFile("Scope", state.fileInfo.getLabel(), "zip");
                        ConnectionState.getNextFile();
                        export.sourceType = 0;

                        ConnectionState.exportCapture(export, new ResultHandler(exportState, 0));
                        return;
                    }
                }
            }
            App.showToastResource(R.string.no_data_recorded);
        }

        /**
         * Same flow as shareScope for an automotive capture. It requires client.finished instead
         * of session data, stops recording first when client.prepared, writes to the Automotive
         * folder, and reports completion to a CaptureCallbackHandler holding both exportState and
         * client.
         */
        public final void shareRecording(final ScopeController3 client,
                                         final View previewView, final ScopeView result) {
            synchronized (exportState) {
                if (!FileUtils.checkStoragePermission(false)) {
                    return;
                }
                if (client.finished) { // recording done
                    if (exportState.state != 0) {
                        return;
                    }
                    if (client.prepared)
                        client.stopRecording();

                    String previewFile = ConnectionState.getNextFile();
                    // create PNG-preview
                    if (DrawUtils.saveViewPng(previewView, previewFile)) {
                        exportState.state = 1;

                        ParsedRecording export = ParsedRecording.fromCapture(client);
                        export.extraChannels = result.overlays;
                        export.outputFile = FileUtils.createFile("Automotive", client.fileInfo.getLabel(), "zip");
                        ConnectionState.getNextFile();
                        export.sourceType = 0;

                        ConnectionState.exportCapture(export, new CaptureCallbackHandler(exportState, client));
                        return;
                    }
                }
            }
            App.showToastResource(R.string.no_data_recorded);
        }
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Central event router, running on the caller's thread, which for draw events (code 9) can be
     * frequent. The code goes in order to the session's value listener and notifyEvent, the data
     * logger, the native c4 (except 1560 and 9), the refresh timer, the chart axes, the digital
     * buffer, and then this method's own switch. Codes that the switch does not return on end as a
     * DeferredTask on the UI thread.
     */
    @Override
    public final void setSize(final int mode) {
        if (mode == 1805) {
            if (startedOnce)
                return; // already handled
            else
                startedOnce = true;
        }

        // Checked after the 1805 guard, so a 1805 that arrives during shutdown still sets
        // startedOnce.
        if (App.isShutdown()) return;
        if (scopeState != null) {
            if (scopeState.valueListener != null) {
                scopeState.valueListener.setSize(mode);
            }

            scopeState.notifyEvent(mode);
        }

        //data logger
        if (measurements != null) {
            // Codes 5, 203 and 0 reload which logger channels are on from the controller, then
            // fall into 6 to stop logging. Code 9 adds one sample to the slot at bufferIndex while
            // logging runs, then notifies the logger on the main thread with ListenerNotifier code
            // 4.
            switch (mode) {
                case 5:
                case 203:
                case 0:
                    // Both flags are cleared first, so on a controller that reports one channel
                    // the second flag ends false instead of keeping an older value.
                    for (int i = 0; i < 2; i++) measurements.channelEnabled[i] = false;
                    for (int i = 0; i < measurements.owner.scopeController.getChannelCount(); i++) {
                        measurements.channelEnabled[i] = measurements.owner.scopeController.isChannelEnabled(i);
                    }
                    // fall through
                case 6:
                    measurements.stopLogging();
                    break;
                case 9:
                    if (!measurements.running) break;
                    // Each slot keeps the largest peakHigh and smallest peakLow seen, and the
                    // overall ch1Max and ch1Min track the same across slots. For example, peaks of
                    // 1.2 then 1.5 leave 1.5. previousMean and rms are summed per slot, into
                    // timeStamps and ch1Samples for channel 1 and into ch2Samples and ch2Sum for
                    // channel 2, so rms 0.5 then 0.7 leaves 1.2.
                    if (measurements.channelEnabled[0]) {
                        ChannelState probe = measurements.owner.scopeController.getChannel(0);
                        if (probe.peakHigh > measurements.ch1MaxBuffer[measurements.bufferIndex]) {
                            measurements.ch1MaxBuffer[measurements.bufferIndex] = (float) probe.peakHigh;
                        }
                        if (probe.peakLow < measurements.ch1MinBuffer[measurements.bufferIndex]) {
                            measurements.ch1MinBuffer[measurements.bufferIndex] = (float) probe.peakLow;
                        }
                        if (probe.peakHigh > measurements.ch1Max) {
                            measurements.ch1Max = (float) probe.peakHigh;
                        }
                        if (probe.peakLow < measurements.ch1Min) {
                            measurements.ch1Min = (float) probe.peakLow;
                        }
                        measurements.timeStamps[measurements.bufferIndex] += (float) probe.previousMean;
                        measurements.ch1Samples[measurements.bufferIndex] += (float) probe.rms;
                    }
                    if (measurements.channelEnabled[1]) {
                        ChannelState probe = measurements.owner.scopeController.getChannel(1);
                        if (probe.peakHigh > measurements.ch2MaxBuffer[measurements.bufferIndex]) {
                            measurements.ch2MaxBuffer[measurements.bufferIndex] = (float) probe.peakHigh;
                        }
                        if (probe.peakLow < measurements.ch2MinBuffer[measurements.bufferIndex]) {
                            measurements.ch2MinBuffer[measurements.bufferIndex] = (float) probe.peakLow;
                        }
                        if (probe.peakHigh > measurements.ch2Max) {
                            measurements.ch2Max = (float) probe.peakHigh;
                        }
                        if (probe.peakLow < measurements.ch2Min) {
                            measurements.ch2Min = (float) probe.peakLow;
                        }
                        measurements.ch2Samples[measurements.bufferIndex] += (float) probe.previousMean;
                        measurements.ch2Sum[measurements.bufferIndex] += (float) probe.rms;
                    }

                    // Counted on every draw event while logging runs, whether or not any channel
                    // is enabled.
                    measurements.sampleCount++;
                    new Handler(Looper.getMainLooper()).post(new ListenerNotifier(measurements, 4));
                    break;
            }
        }

        // Draw events reach the timer, axes, buffer and automotive read steps only while App.state
        // is 1. With no App instance the state counts as 3, so they stop here.
        if (mode == 9) {
            App app = App.instance;
            if ((app == null ? 3 : app.state) != 1) return;
        }
        // 1560 and 9 skip the native layer. Every other code goes to c4, and its result is
        // ignored.
        if (mode != 1560 && mode != 9)
            c4(mode);

        //timer
        if (refresher != null) {
            // Code 303 restarts the poll timer. Any old Timer is cancelled first so only one runs.
            // PollTask code 5 then runs at once and repeats at a random period chosen once per
            // restart. Code 304 only cancels the timer.
            switch (mode) {
                case 303:
                    if (refresher.timer != null) {
                        refresher.timer.cancel();
                        refresher.timer = null;
                    }
                    refresher.timer = new Timer();
                    // nextInt(7001) gives 0 to 7000, and adding 3000 gives 3000 to 10000 ms. For
                    // example, 4217 means a run every 4.217 s.
                    int repeatRate = new Random().nextInt((10000 - 3000) + 1) + 3000;
                    refresher.timer.scheduleAtFixedRate(new PollTask(refresher, 5),
                            0, repeatRate);
                    break;
                case 304:
                    if (refresher.timer != null) {
                        refresher.timer.cancel();
                        refresher.timer = null;
                    }
                    break;
            }//switch
        }

        if (overlayView != null) {
            overlayView.setSize(mode);
        }

        if (bufferManager != null) {
            bufferManager.setSize(mode);
        }

        switch (mode) {
            case 1203:
                App.showToastResource(R.string.logger_max_recording);
                break;
            // Marks a UI refresh as due and, unless the controller is in single-trigger mode,
            // records a usage stat for the connected model. The code then still goes on to the
            // DeferredTask post.
            case 5:
                pendingRefresh = true;
                if (!deviceHandle.isSingleTrigger()) {
                    UsageStatsHolder stats = statsStore;
                    ScopeController5 handle = deviceHandle;
                    if (handle != null) {
                        String deviceName = handle.getModel();
                        // Only a non-empty model name is recorded. Firmware is empty when the
                        // handle has no device object. Expired records are dropped through
                        // OscStatStorage.removeExpired before the list is saved under the stat_osc
                        // preference.
                        if (deviceName != null && !deviceName.isEmpty()) {
                            String firmware = handle.device != null ? handle.device.firmware : "";
                            OscStatObj stat = new OscStatObj(deviceName, firmware);
                            List records = stats.statsList;
                            records.add(stat);
                            OscStatStorage.removeExpired(records);
                            PrefsStore.putString("stat_osc", OscStatStorage.toJson2(records));
                            if (AccessChecker.isAllowed(false) && PrefsStore.getBoolean2("sendUsageStatsBtn", true)) {
                                // upload only once per device name
                                boolean alreadySent = false;
                                // A model counts as sent when any record with its name has status
                                // true. Otherwise all its records are marked true and saved before
                                // the upload starts, so a later code 5 for the same model does not
                                // upload again. Uploads also need AccessChecker approval and the
                                // sendUsageStatsBtn preference, which defaults to true.
                                for (OscStatObj item : (List<OscStatObj>) stats.statsList) {
                                    if (item.message.equals(deviceName) && item.status) {
                                        alreadySent = true;
                                        break;
                                    }
                                }
                                if (!alreadySent) {
                                    List sentRecords = stats.statsList;
                                    for (OscStatObj item : (List<OscStatObj>) sentRecords) {
                                        if (item.message.equals(deviceName)) {
                                            item.status = true;
                                        }
                                    }
                                    PrefsStore.putString("stat_osc", OscStatStorage.toJson2(sentRecords));
                                    new StatsUploadTask(stat).execute(new Void[0]);
                                }
                            }
                        }
                    }
                }
                break;
            // Sets orientation from the setInvertScreen preference and re-applies immersive mode.
            // 303 and 304 both return here, so neither becomes a DeferredTask.
            case 303:
                if (PrefsStore.getBoolean2("setInvertScreen", false)) {
                    setRequestedOrientation(8); // reverse landscape
                } else {
                    setRequestedOrientation(0); // landscape
                }
                ImmersiveMode.applyImmersive(MainActivity.this);
                return;
            case 304:
                return;
            // In source mode 6 with a ready AutomotiveFragment, each draw event reads new data
            // into its capture. The capture object is synchronized on and also guarded by tryLock,
            // so while another holder has the lock this event skips the read instead of waiting.
            case 9: // draw event, called very often
                if (isMode(6)) {
                    if (AutomotiveFragment.instance != null && AutomotiveFragment.instance.ready) {
                        synchronized (AutomotiveFragment.instance.state) {
                            ScopeController3 state = AutomotiveFragment.instance.state;
                            if (state.prepared && state.lock.tryLock()) {
                                // cursor takes the device's current buffer size and serves as the
                                // read length below.
                                state.cursor = state.device.getBufferSize();
                                boolean enabled, unlocked = false;

                                // On the first pass while triggerPending, when startTime is still
                                // Double.MAX_VALUE, the first waveform sample of each active
                                // channel becomes its baseline: channel 0 in startTime, 1 in
                                // stopTime, 2 in zoomLevel and 3 in panOffset. With channel 0
                                // inactive, startTime stays at MAX_VALUE and this block repeats on
                                // every event.
                                if (state.triggerPending) {
                                    if (state.startTime == Double.MAX_VALUE) {
                                        if (state.channels[0].isActive()) {
                                            state.startTime = state.device.getWaveform(0)[0];
                                        }
                                        if (state.channels[1].isActive()) {
                                            state.stopTime = state.device.getWaveform(1)[0];
                                        }
                                        if (state.channels[2].isActive()) {
                                            state.zoomLevel = state.device.getWaveform(2)[0];
                                        }
                                        if (state.channels[3].isActive()) {
                                            state.panOffset = state.device.getWaveform(3)[0];
                                        }
                                        if (state.waiting) {
                                            byte firstDigital = state.device.getDigitalData()[0];
                                        }
                                    }
                                    // Caps the read at recordLength. For example, a buffer of 5000
                                    // with recordLength 4000 reads 4000.
                                    if (state.cursor > state.recordLength) {
                                        state.cursor = state.recordLength;
                                    }
                                    // While a trigger is pending, each active channel's calc gets
                                    // the live peaks through smoothRange. The recording branch
                                    // below uses extendRange instead.
                                    if (state.channels[0].isActive()) {
                                        state.channels[0].calc.smoothRange(state.device.getChannel(0).peakLow,
                                                state.device.getChannel(0).peakHigh);
                                    }
                                    if (state.channels[1].isActive()) {
                                        state.channels[1].calc.smoothRange(state.device.getChannel(1).peakLow,
                                                state.device.getChannel(1).peakHigh);
                                    }
                                    if (state.channels[2].isActive()) {
                                        state.channels[2].calc.smoothRange(state.device.getChannel(2).peakLow,
                                                state.device.getChannel(2).peakHigh);
                                    }
                                    if (state.channels[3].isActive()) {
                                        state.channels[3].calc.smoothRange(state.device.getChannel(3).peakLow,
                                                state.device.getChannel(3).peakHigh);
                                    }

                                    // When waiting, the digital bytes are written before the
                                    // analog read. Each trigger-pending read starts at offset 0
                                    // for cursor samples, and its return value becomes
                                    // sampleCount.
                                    if (state.waiting) {
                                        jnia.writeBytes(state.device.getDigitalData(), state.cursor);
                                    }
                                    //READ BUFFER DATA===================================================================
                                    state.sampleCount = jnia.readDrawData(0, state.cursor,
                                            state.device.getWaveform(0),
                                            state.device.getWaveform(1),
                                            state.device.getWaveform(2),
                                            state.device.getWaveform(3));

                                    //checks for auto capture target reached===========================================
                                    enabled = false;
                                    // With manualStart, recording completes once an active channel
                                    // swings more than ten times its getChannelValue away from its
                                    // baseline in either direction. For example, baseline 2.0,
                                    // value 0.1, peakHigh 3.2 and peakLow 1.9 give max(1.2, 0.1) =
                                    // 1.2 > 1.0. The else-if chain stops at the first channel that
                                    // trips. Without manualStart, completion waits for
                                    // pendingStop.
                                    if (state.manualStart) {
                                        if (state.channels[0].isActive() &&
                                                Math.max(state.device.getChannel(0).peakHigh - state.startTime,
                                                        state.startTime - state.device.getChannel(0).peakLow) >
                                                        (10.0 * state.device.getChannelValue(0))) {
                                            enabled = true;

                                        }
                                        else if (state.channels[1].isActive() &&
                                                Math.max(state.device.getChannel(1).peakHigh - state.stopTime,
                                                        state.stopTime - state.device.getChannel(1).peakLow) >
                                                        (10.0 * state.device.getChannelValue(1))) {
                                            enabled = true;

                                        }
                                        else if (state.channels[2].isActive() &&
                                                Math.max(state.device.getChannel(2).peakHigh - state.zoomLevel,
                                                        state.zoomLevel - state.device.getChannel(2).peakLow) >
                                                        (10.0 * state.device.getChannelValue(2))) {
                                            enabled = true;

                                        }
                                        else if (state.channels[3].isActive() &&
                                                Math.max(state.device.getChannel(3).peakHigh - state.panOffset,
                                                        state.panOffset - state.device.getChannel(3).peakLow) >
                                                        (10.0 * state.device.getChannelValue(3))) {
                                            enabled = true;
                                        }
                                        if (enabled) {
                                            state.onRecordingDone();
                                        }
                                    } else {
                                        if (state.pendingStop) {
                                            state.onRecordingDone();
                                        }
                                    }

                                } else {
                                    //READ BUFFER DATA=====================================================================
                                    if (state.waiting) {
                                        // Copies digital samples from sampleCount onward into the
                                        // digital buffer through a_cd, cut at bufferSize. For
                                        // example, start 9000, count 2000 and bufferSize 10000
                                        // give length 1000, so dataIndex and dataLength become
                                        // 10000 and the buffer limit follows. A zero length leaves
                                        // the buffer untouched.
                                        DigitalChannels digital = getInstance().bufferManager;
                                        int start = state.sampleCount;
                                        int count = state.cursor;
                                        int trigger = state.delayCount;
                                        int length = start + count > digital.bufferSize ? digital.bufferSize - start : count;
                                        if (length != 0) {
                                            byte[] digitalData = digital.host.getDigitalData();
                                            jnia.getInstance().a_cd(23, 0, start, length, 0.0, 0.0, digitalData);
                                            digital.dataIndex = start + length;
                                            digital.dataLength = digital.dataIndex;
                                            digital.dataPosition = trigger;
                                            ((Buffer) digital.dataBuffer).limit(digital.dataLength);
                                        }
                                    }

                                    // Only the remaining recordLength - sampleCount - 1 samples
                                    // are read. For example, recordLength 10000 and sampleCount
                                    // 9500 read 499. The listener is notified on the main thread,
                                    // and the lock is released before stopRecording. unlocked
                                    // stops the unlock at the end from running a second time.
                                    if (state.sampleCount + state.cursor >= state.recordLength) { // memory write finished, stop it
                                        if (state.recordLength - state.sampleCount - 1 > 0) {
                                            state.sampleCount = jnia.readDrawData(state.sampleCount,
                                                    state.recordLength - state.sampleCount - 1,
                                                    state.device.getWaveform(0),
                                                    state.device.getWaveform(1),
                                                    state.device.getWaveform(2),
                                                    state.device.getWaveform(3));
                                        }
                                        if (state.listener != null) {
                                            new Handler(Looper.getMainLooper()).post(new ActionRunnable(state, 0));
                                        }
                                        state.lock.unlock();
                                        unlocked = true;
                                        state.stopRecording();

                                    } else {
                                        // Reads cursor samples starting at sampleCount, and the
                                        // returned value becomes the new sampleCount.
                                        state.sampleCount = jnia.readDrawData(state.sampleCount,
                                                state.cursor,
                                                state.device.getWaveform(0),
                                                state.device.getWaveform(1),
                                                state.device.getWaveform(2),
                                                state.device.getWaveform(3));
                                    }

                                    //PROCESS BUFFER DATA=================================================================
                                    if (state.channels[0].isActive()) {
                                        // During recording, each active channel's range is widened
                                        // with extendRange.
                                        state.channels[0].calc.extendRange(state.device.getChannel(0).peakLow,
                                                state.device.getChannel(0).peakHigh);
                                    }

                                    if (state.channels[1].isActive()) {
                                        state.channels[1].calc.extendRange(state.device.getChannel(1).peakLow,
                                                state.device.getChannel(1).peakHigh);
                                    }

                                    if (state.channels[2].isActive()) {
                                        state.channels[2].calc.extendRange(state.device.getChannel(2).peakLow,
                                                state.device.getChannel(2).peakHigh);
                                    }

                                    if (state.channels[3].isActive()) {
                                        state.channels[3].calc.extendRange(state.device.getChannel(3).peakLow,
                                                state.device.getChannel(3).peakHigh);
                                    }
                                    // referenceLevel becomes the largest maxStep of all four
                                    // channel calcs, active or not. For example, 0.01, 0.05, 0.02
                                    // and 0.0 give 0.05.
                                    double maxPrecision = state.channels[0].calc.maxStep;
                                    double cur = state.channels[1].calc.maxStep;
                                    if (cur > maxPrecision) {
                                        maxPrecision = cur;
                                    }
                                    cur = state.channels[2].calc.maxStep;
                                    if (cur > maxPrecision) {
                                        maxPrecision = cur;
                                    }
                                    cur = state.channels[3].calc.maxStep;
                                    if (cur > maxPrecision) {
                                        maxPrecision = cur;
                                    }
                                    state.referenceLevel = maxPrecision;
                                }
                                // Runs unless the end-of-record branch already released the lock.
                                if (!unlocked)
                                    state.lock.unlock();
                            }
                        }
                    }
                }
                // Throttles UI refresh from draw events. ServiceCheckTask code 0 is posted at most
                // once per refreshIntervalMs and only while pendingRefresh is set, which code 5
                // does, but TriggerController state 2 posts on every event. For example, with 250
                // ms and events 100 ms apart, the event at 300 ms posts. The check is skipped
                // while ChartAxes reports running.
                if (overlayView == null || !ChartAxes.isRunning()) {
                    currentNanos = System.nanoTime();
                    if (((currentNanos - lastUpdateNanos) >= (refreshIntervalMs * 1_000_000) && pendingRefresh) || TriggerController.isState(2)) {
                        lastUpdateNanos = currentNanos;
                        pendingRefresh = false;
                        runOnUiThread(new ServiceCheckTask(MainActivity.this, 0));
                        return;
                    }
                }
                // Draw events never reach the DeferredTask post below.
                return;
        }

        // Every remaining code, including 1203 and 5 after their handling, is finished on the UI
        // thread through DeferredTask code 18.
        runOnUiThread(new DeferredTask(mode, 18, MainActivity.this));
    }

    /**
     * Releases of key code 210 and presses of any key are offered to the native k first, and a
     * result of 1 consumes the event. Releases of other keys go straight to the default handling.
     */
    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == 210) {
            if (k(210) == 1) {
                return true;
            }
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int scanCode = event.getKeyCode();
            // A press matching the key code saved under the fkc preference (default -1) triggers
            // onRecordPressed in source mode 6 and sends event 1833. It is consumed before k sees
            // it.
            if (scanCode == PrefsStore.getInt2("fkc", -1/*empty*/)) {
                if (AutomotiveFragment.instance != null && MainActivity.isMode(6)) {
                    AutomotiveFragment.instance.state.onRecordPressed();
                    setSize(1833);
                    return true;
                }
            }

            if (k(scanCode) == 1) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads one value from the native layer with id 1527 and splits its low three bits into the
     * flags. For example, 5 (binary 101) sets flagOne and flagThree and clears flagTwo.
     * digitalModulePurchased mirrors flagThree.
     */
    public final void readFlags() {
        int flagResult = (int) c4(1527);
        flagOne = (flagResult & (1 << 0)) >> 0 == 1;
        flagTwo = (flagResult & (1 << 1)) >> 1 == 1;
        flagThree = (flagResult & (1 << 2)) >> 2 == 1;
        digitalModulePurchased = flagThree;
    }

    /**
     * Shows or hides the shared panel by panelMode: 3 always shows it, 2 and 1 follow the
     * automotive or scope fragment's panelVisible, and 4 hides the toast view. Other values change
     * nothing. Modes 1 and 2 need their fragment instance to exist.
     */
    public final void updateVisibility() {
        switch (instance.panelMode) {
            case 3:
                instance.binding.panel.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (AutomotiveFragment.instance.panelVisible) {
                    instance.binding.panel.setVisibility(View.VISIBLE);
                } else {
                    instance.binding.panel.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (ScopeFragment.instance.panelVisible) {
                    instance.binding.panel.setVisibility(View.VISIBLE);
                } else {
                    instance.binding.panel.setVisibility(View.GONE);
                }
                break;
            case 4:
                binding.toastView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Acts only when no message is showing, so a call made during a fade is dropped. Alpha is
     * reset to 1 because an earlier fade leaves the view at 0.
     */
    public final void showMessage(final int message, final boolean autoHide) {
        if (binding.toastView.getVisibility() == View.GONE) {
            binding.toastText.setText(message);
            binding.toastView.setAlpha(1.0f);
            binding.toastView.setVisibility(View.VISIBLE);
            updateVisibility();
            // Fades out over 3000 ms with an accelerating curve of factor 2, and
            // HideOnAnimationEndListener receives the end of the fade.
            if (autoHide) {
                binding.toastView.animate()
                        .alpha(0.0f)
                        .setInterpolator(new AccelerateInterpolator(2))
                        .setDuration(3000)
                        .setListener(new HideOnAnimationEndListener(MainActivity.this));
            }
        }
    }

    /**
     * Handles two picker results, skipped after shutdown: 1234 for a folder tree and 4524 for a
     * single document. Both take a persistable grant, then pass the DocumentFile to the callback
     * stored in storageHelper and clear it. Every resultListeners entry then gets the call,
     * whatever the code and even after shutdown.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DocumentStorage storage = storageHelper;
        if (!App.isShutdown()) {
            // folder picked for saving
            if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // Only the read and write grant bits the result carries are kept, because
                // takePersistableUriPermission accepts only those flags.
                int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                App.appContext.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                DocumentFile folder = DocumentFile.fromTreeUri(storage.activity, uri);
                // A folder that cannot be both read and written, or that is named Documents or
                // Download, is refused with the err_save toast. treeCallback is then left in place
                // rather than cleared.
                if (!folder.canWrite() || !folder.canRead() || folder.getName().equals("Documents") || folder.getName().equals("Download")) {
                    App.showToast(storage.activity.getResources().getString(R.string.err_save, folder.getName()));
                } else {
                    DocumentCallback folderCallback = storage.treeCallback;
                    if (folderCallback != null) {
                        folderCallback.onDocument(folder);
                    }
                    storage.treeCallback = null;
                }
            }
            // single file picked
            if (requestCode == 4524 && resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                App.appContext.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                DocumentFile file = DocumentFile.fromSingleUri(storage.activity, uri);
                DocumentFileCallback fileCallback = storage.openCallback;
                if (fileCallback != null) {
                    fileCallback.onDocumentSelected(file);
                }
                storage.openCallback = null;
            }
        }

        for (int i = 0, llSize = resultListeners.size(); i < llSize; i++) {
            ActivityResultListener intf = (ActivityResultListener) resultListeners.get(i);
            intf.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Two-step exit. Without exitArmed, a press closes the settings screen or the zip panel if
     * either is open, and otherwise shows exit_message and arms exit. With exitArmed, an acquiring
     * device is stopped, with stopAcquisition only when it isStopping, and reset. App state then
     * goes to 3 and the activity finishes.
     */
    @Override
    public final void onBackPressed() {
        if (exitArmed) {
            if (deviceHandle.isAcquiring()) {
                if (deviceHandle.isStopping())
                    deviceHandle.stopAcquisition();
                deviceHandle.resetDevice();
            }
            App.setState(3);
            super.onBackPressed();
            finish();
        } else {
            if (!SettingsFragment.close() &&
                    !zipExporter.dismissPanel()) {
                App.showToastResource(R.string.exit_message);
                exitArmed = true;
                new Handler().postDelayed(new ServiceCheckTask(MainActivity.this, 2), 3000);
            }
        }
    }

    /**
     * Only the first activity builds the object graph. Later launches hand their USB or shared-zip
     * payload to the running instance and finish.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String intentAction = intent.getAction();
        String intentType = intent.getType();
        Uri zipUri = null;

        // A brought-to-front launch with no extras while an activity already runs finishes before
        // any setup.
        if (((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            if (intent.getExtras() == null) {
                if (getInstance() != null) {
                    finish();
                    return;
                }
            }
        }

        // An attach intent while an instance runs asks the running controller's transport for
        // permission, and finishes only when the device lacks permission and a controller exists.
        // Any other action carrying a device calls finish, but finish does not return, so the code
        // below still runs.
        if (intent.getParcelableExtra("device") != null) {
            UsbDevice attachedDevice = (UsbDevice) intent.getParcelableExtra("device");
            if (intentAction.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                if (getInstance() != null) {// already started
                    int receiverState = UsbPermissionReceiver.REQUEST_NONE;
                    UsbManager sysManager = (UsbManager) App.appContext.getSystemService(USB_SERVICE);
                    if (!sysManager.hasPermission(attachedDevice)) {
                        if (getInstance().deviceHandle != null) {
                            getInstance().deviceHandle.transport.requestPermission(attachedDevice);
                            finish();
                        }
                    }
                }
            } else {
                finish();
            }
        }

        // A shared zip goes to the running instance's exporter. On a first launch getInstance is
        // null here, so the Uri is only kept for the ZipExporter built below.
        if (Intent.ACTION_SEND.equals(intentAction) && intentType != null) {
            if ("application/zip".equals(intentType)) {
                zipUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (zipUri != null) {
                    if (getInstance() != null && FeatureGate2.checkFeature(1627350168L, false)) {
                        getExporter().importFromUri(zipUri);
                    }
                }
            }
        }

        // Any second activity finishes here. The first sets App state 0 before claiming instance.
        if (getInstance() != null) {
            finish();
            return;
        } else {
            App.setState(0);
        }
        // instance is set before any helper below is built, so getInstance already returns this
        // activity while they are constructed.
        instance = this;
        new BootstrapCheck(MainActivity.this);
        contextHelper = new BrightnessController(MainActivity.this);
        new PlayServicesCheck();

        ImmersiveMode.enabled = PrefsStore.getBoolean2("setImmersiveMode", true);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new FullscreenListener(MainActivity.this)
                );
        ImmersiveMode.applyImmersive(MainActivity.this);
        initialized = false;

        // ServiceCheckTask code 1 runs on its own single-thread executor, alongside the rest of
        // onCreate.
        Executors.newSingleThreadExecutor().execute(new ServiceCheckTask(MainActivity.this, 1));
        storageHelper = new DocumentStorage(MainActivity.this);
        // The controller is created first because the listener, recorder, digital buffer and
        // session below are all taken from or built around it.
        handle = deviceHandle = new ScopeController5(MainActivity.this);
        stateListener = deviceHandle::handleStatus;
        recorder = deviceHandle.sessionLog;
        bufferManager = new DigitalChannels(deviceHandle);
        taskRunner = FilterBank.getInstance();
        taskContext = scopeState = new Session(deviceHandle);
        new com.mideto.TaskDispatcher(scopeState, 25).run(); // trigger controller, audio player: nothing else builds them
        statsStore = new UsageStatsHolder();
        controller = new ChannelValueReader(scopeState);
        measurements = new DataLogger(controller, scopeState);
        refresher = new TimerHolder2();
        dataSink = new ScopeChannels();
        dataSink.probes = scopeState;
        androidx.databinding.DataBinderMapperImpl mapper = new androidx.databinding.DataBinderMapperImpl();
        // binding is set only here, after the controllers. ViewFactory and ZipExporter use it, so
        // they must follow.
        binding = (Store) DataBindingUtil.setContentView(this, R.layout.activity_main);
        new ViewFactory(binding, MainActivity.this);
        getWindow().addFlags(128/*FLAG_KEEP_SCREEN_ON*/);
        binding.toastView.setVisibility(View.GONE);
        // Receives the Uri from a shared zip, or null.
        zipExporter = new ZipExporter(zipUri);

        // PollTask code 12 runs once, with no delay, on a new Timer thread.
        new Timer().schedule(new PollTask(MainActivity.this, 12), 0);
        new ScopeLoader();

        sessionState = new BeepPlayer();
    }

    /**
     * Teardown runs only for the activity held in instance, so a duplicate finished in onCreate
     * leaves the live one alone. The order is: App state 3, settings closed, logging stopped,
     * device reset and its transport sent 305, static gate and billing instances cleared,
     * fragments removed, native layer sent 305, and instance cleared last.
     */
    @Override
    public final void onDestroy() {
        if (this == instance) {
            if (!App.isShutdown())
                App.setState(3);

            SettingsFragment.close();

            if (measurements != null && measurements.running) {
                measurements.stopLogging();
            }
            if (deviceHandle != null) {
                ScopeController5 handle = deviceHandle;
                handle.resetDevice();
                handle.transport.setSize(305);
            }
            // Each static instance is cleared only when this activity held the matching object,
            // while the fields are nulled either way.
            if (featureGate != null)
                FeatureGate.instance = null;
            featureGate = null;
            if (billing != null)
                HuaweiBilling.instance = null;
            billing = null;

            if (ScopeFragment.instance != null) {
                getFragmentManager().beginTransaction().remove(ScopeFragment.instance).commit();
            }
            if (VoltmeterFragment.instance != null) {
                getFragmentManager().beginTransaction().remove(VoltmeterFragment.instance).commit();
            }
            if (AutomotiveFragment.instance != null) {
                getFragmentManager().beginTransaction().remove(AutomotiveFragment.instance).commit();
            }

            c4(305);
            instance = null;
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * onPause sets App state 2 and onResume sets 1. Draw events in setSize proceed only while the
     * state is 1.
     */
    @Override
    public final void onPause() {
        if (!App.isShutdown())
            App.setState(2);
        super.onPause();
    }

    /**
     * Request 42: when write storage permission comes back granted (0), it rechecks permission,
     * creates the three folders if that passes, and initializes ProbesManager on the grant either
     * way.
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                 final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 42: {//storage
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];
                    // Each permission is matched by index in grantResults, so the two arrays must
                    // be the same length.
                    if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") && result == 0) {
                        if (FileUtils.checkStoragePermission(false)) {
                            FileUtils.createFolder("Scope");
                            FileUtils.createFolder("Automotive");
                            FileUtils.createFolder("Logger");
                        }

                        ProbesManager.getInstance().initialize();
                    }
                }//for
            }
            break;
        }
    }

    @Override
    public final void onResume() {
        if (!App.isShutdown())
            App.setState(1);
        super.onResume();
    }

    /**
     * Immersive mode is applied again each time the window regains focus, in addition to onCreate,
     * the FullscreenListener and event 303.
     */
    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveMode.applyImmersive(MainActivity.this);
        }
    }

    /**
     * Codes 1800 to 1899 and 1560 go to the device controller's setSize instead of a toast. Codes
     * 0, 1, 2, 4, 5, 6 and 7 show fixed licence, purchase or support messages.
     */
    public void showStatus(final int code) {
        if (code >= 1800 && code < 1900 || code == 1560) {
            if (deviceHandle != null)
                deviceHandle.setSize(code);
            return;
        }

        switch (code) {
            case 5:
                App.showToastResource(R.string.need_purchase_auto_module);
                break;
            case 6:
                App.showToastResource(R.string.need_purchase_digital_module);
                break;
            case 7:
                App.showToastResource(R.string.need_purchase_audio_module);
                break;
            case 0:
                App.showToastResource(R.string.available_in_full_version);
                break;
            case 1:
                App.showToastResource(R.string.need_device_license);
                break;
            case 2:
                App.showToastResource(R.string.need_license_update);
                break;
            case 4:
                App.showToastResource(R.string.function_not_supported);
                break;
            default:
                // Any other code is itself used as a string resource id, so it must name one.
                App.showToastResource(code);
                break;
        }
    }

    public void showText(String result) {
        App.showToast(result);
    }

    public volatile int activeMode;
    /**
     * recorder and stateListener are set in onCreate from the controller's sessionLog and its
     * handleStatus method.
     */
    public volatile Startable recorder;
    public volatile StateListener stateListener;
    public static final PanelController panelController = new PanelController();

    /** Receives device state codes (23 = USB device detached). */
    public interface StateListener {
        void onStateChanged(int code);
    }

    /** The two side panels: the scope channel panel and the zip/file panel. */
    public static final class PanelController {
        /**
         * False when the scope fragment does not exist.
         */
        public final boolean isFirstPanelOpen() {
            return ScopeFragment.instance != null && ScopeFragment.instance.panelVisible;
        }

        public final void closeFirstPanel() {
            if (ScopeFragment.instance != null) ScopeFragment.instance.setChannelPanelVisible(false);
        }

        public final boolean isSecondPanelOpen() {
            return instance != null && instance.binding.zipPanel.getVisibility() == View.VISIBLE;
        }

        public final void closeSecondPanel() {
            if (instance != null) instance.binding.zipPanel.setVisibility(View.GONE);
        }

        /**
         * Closes whichever panels are open, and both can close in one call.
         */
        public final void closePanel() {
            if (isFirstPanelOpen()) closeFirstPanel();
            if (isSecondPanelOpen()) closeSecondPanel();
        }
    }

    /**
     * handleAction and postEvent both go through dispatchCommand, so they are dropped when no
     * activity is live.
     */
    public static void handleAction(int code) {
        dispatchCommand(code);
    }

    public static void postEvent(int code) {
        dispatchCommand(code);
    }

    /**
     * notifyChanged and scheduleUpdate both run setSize directly on the calling thread.
     */
    public final void notifyChanged(int code) {
        setSize(code);
    }

    public final void scheduleUpdate(int code) {
        setSize(code);
    }

    /**
     * Unlike notifyIndexChanged, this posts even when the value equals the current progress.
     */
    public static void showProgress(int value) {
        MainActivity a = getInstance();
        if (a != null) a.runOnUiThread(new ValueTask(value));
    }

    public static void hideProgress() {
        MainActivity a = getInstance();
        if (a != null) a.runOnUiThread(() -> a.binding.warningView.setVisibility(View.GONE));
    }

    /**
     * These wrappers pass their arguments unchanged to the native methods below and return the
     * result, and several names share one native method.
     */
    public final long readLong(int id) { return c4(id); }
    public final long readCounter(int id) { return c4(id); }
    public final long readParameter(int id) { return c4(id); }
    public final long getFeatureValue(int id) { return c4(id); }
    public final long getSettingValue(int id) { return c4(id); }
    public final boolean isFeatureEnabled(int id, long value, boolean flag) { return rb(id, value, flag); }
    public final boolean checkFlag(int id, long value, boolean flag) { return rb(id, value, flag); }
    public final boolean checkRelease(int id, long value, boolean flag) { return rb(id, value, flag); }
    public final boolean waitReady(int id, long value, boolean flag) { return rb(id, value, flag); }
    public final String resolveString(int id, int value, boolean flag) { return rs(id, value, flag); }
    public final Object[] getPurchases(int id, long value, boolean flag, Object[] args) { return o(id, value, flag, args); }
    public final Object[] request(int id, long value, boolean flag, Object[] args) { return o(id, value, flag, args); }
    public final Object[] reportPurchases(int id, long value, boolean flag, Object[] args) { return o(id, value, flag, args); }
    public final Object[] sendPurchaseEvent(int id, long value, boolean flag, Object[] args) { return o(id, value, flag, args); }
    public final int decodeCount(byte[] data, int length) { return c11(data, length); }
    public final int resample(double scale, short[] first, short[] second, int count, int offset) { return rr(scale, first, second, count, offset); }
    public final int sendCommand(int id, int device, Object src, int sub, int count, int flags) { return c12(id, device, src, sub, count, flags); }
    public final int sendEvent(int id, int device, Object src, int sub, int count, int flags) { return c12(id, device, src, sub, count, flags); }

    /**
     * Each native method binds to the hscope library from the static block, and a call throws
     * UnsatisfiedLinkError if that load failed.
     */
    public native boolean bp(Bitmap bitmap, int cmdId, float startTime, float timePerDivision, float sensitivity);

    public native int c0(int cmdId);

    public native int c1(int cmdId);

    public native int c10();

    public native int c100(Object[] args);

    public native int c11(byte[] data, int length);

    public native int c12(int cmdId, int deviceId, Object src, int subCmdId, int ivCount, int flags);

    public native int c2(int cmdId);

    public native int c3(int cmdId);

    /**
     * setSize calls c4 for most event codes, readFlags calls it with 1527, and onDestroy calls it
     * with 305.
     */
    public native long c4(int cmdId);

    /**
     * dispatchKeyEvent treats a result of 1 as consuming the key event.
     */
    public native int k(int keyCode);

    public native Object[] o(int cmdId, long value, boolean flag, Object[] args);

    public native int pd(int byteCount, double[] result1, double[] result2, int count, int spaceId);

    public native boolean rb(int cmdId, long value, boolean flag);

    public native float[] rfa(int cmdId, int type, int size);

    public native int rr(double scale, short[] first, short[] second, int count, int offset);

    public native String rs(int byteCount, int spaceId, boolean flag);

}
