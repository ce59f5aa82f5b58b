/*
 * Routes clicks from the scope screen's controls to the objects that act on them, matching each
 * control by its view id. The mode button sends a command through MainActivity. The LCD and
 * channel-select views call buttonCallback. The logger views change DataLogger state directly:
 * they toggle channels, start or stop a logging run, and cycle the time mode. The import and
 * screenshot buttons show the logger panel or save the root view. buttonCallback is not set by the
 * constructor, so it must be assigned before any click on an LCD, channel-select or import view.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.util.concurrent.TimeUnit;

public class ButtonActionHandler {
    public final DataLogger loggerController;
    /**
     * Public and non-final so it can be assigned after construction; the LCD, csel2View and
     * importBtn branches dereference it.
     */
    public VoltmeterFragment.ChannelController buttonCallback;
    public final ScopeController5 presenter;
    public final ScopeMainBinding views;

    public ButtonActionHandler(DataLogger loggerController2, ScopeController5 presenter2, ScopeMainBinding views2) {
        this.loggerController = loggerController2;
        this.presenter = presenter2;
        this.views = views2;
    }

    public final void handleClick(View source) {
        // Each id is tested in its own if, not else-if, but a view has a single id, so at most one
        // branch acts per click.
        if (source.getId() == R.id.modeBtn) {
            MainActivity.dispatchCommand(1805);
        }
        if (source.getId() == R.id.lcdButton_1) {
            this.buttonCallback.updateChannelColors(1);
        }
        if (source.getId() == R.id.lcdButton_2) {
            this.buttonCallback.updateChannelColors(2);
        }
        if (source.getId() == R.id.lcdButton_3) {
            this.buttonCallback.updateChannelColors(3);
        }
        if (source.getId() == R.id.lcdButton_4) {
            this.buttonCallback.updateChannelColors(4);
        }
        if (source.getId() == R.id.csel2View) {
            // An alpha of exactly 0, a fully transparent top frame, selects channel 1; any other
            // alpha selects channel 0.
            if (this.views.topFrame.getAlpha() == 0.0f) {
                this.buttonCallback.selectChannel(1);
            } else {
                this.buttonCallback.selectChannel(0);
            }
        }
        if (source.getId() == R.id.loggerCh1View) {
            this.loggerController.toggleChannel(0);
        }
        if (source.getId() == R.id.loggerCh2View) {
            this.loggerController.toggleChannel(1);
        }
        if (source.getId() == R.id.loggerStopView) {
            DataLogger logger = this.loggerController;
            // Without storage permission the button does nothing at all: it neither starts nor
            // stops logging.
            if (FileUtils.checkStoragePermission(true)) {
                if (!logger.running) {
                    // When the device is disconnected only a toast appears, and the logger stays
                    // stopped.
                    if (!logger.owner.device.isConnected()) {
                        App.showToastResource(R.string.not_connected);
                    } else {
                        // Acquisition is started only when the device is not in the middle of
                        // stopping.
                        if (!logger.owner.device.isStopping()) {
                            logger.owner.device.startAcquisition();
                        }
                        // Holding the logger's monitor makes the buffer reset, the running flag,
                        // the start time and the task scheduling change together for any other
                        // code that synchronizes on the same logger.
                        synchronized (logger) {
                            // Logging starts only when at least one channel is enabled and the log
                            // file was created; otherwise running stays false.
                            if (logger.hasEnabledChannel() && logger.createLogFile()) {
                                if (HostCalls.isUnlocked(false)) {
                                    // 86400 seconds is a 24-hour cap on an unlocked build;
                                    // otherwise a run is capped at 60 seconds.
                                    logger.maxSeconds = 86400;
                                } else {
                                    logger.maxSeconds = 60;
                                }
                                logger.resetBuffers();
                                logger.running = true;
                                logger.startTime = System.currentTimeMillis();
                                // The sampler is scheduled only when no task exists yet, so
                                // repeated starts do not stack schedules. It first runs after
                                // intervalMs, then every intervalMs.
                                if (logger.sampleTask == null) {
                                    logger.sampleTask = logger.executor.scheduleAtFixedRate(logger.sampler, logger.intervalMs, logger.intervalMs, TimeUnit.MILLISECONDS);
                                }
                                // Listeners are notified with code 2 on the main looper; the
                                // posted notifier runs after this click handler returns.
                                new Handler(Looper.getMainLooper()).post(new ListenerNotifier(logger, 2));
                            }
                        }
                    }
                } else {
                    logger.stopLogging();
                }
            }
        }
        if (source.getId() == R.id.loggerTimeView) {
            DataLogger logger = this.loggerController;
            // The time mode can change only while logging is stopped.
            if (!logger.running) {
                // Locked builds always get index 2. Unlocked builds step up and wrap after 7, so 6
                // becomes 7, and 7 becomes 8 and then 0.
                if (!HostCalls.isUnlocked(false)) {
                    logger.modeIndex = 2;
                } else {
                    logger.modeIndex++;
                }
                if (logger.modeIndex > 7) {
                    logger.modeIndex = 0;
                }
                logger.setModeIndex(logger.modeIndex);
                new Handler(Looper.getMainLooper()).post(new ListenerNotifier(logger, 0));
            }
        }
        if (source.getId() == R.id.importBtn) {
            if (!FileUtils.checkStoragePermission(true)) {
                return;
            }
            // A second press while loggerShown is true brings the panel to the front and clears
            // the flag; otherwise the panel is shown.
            if (this.buttonCallback.loggerShown) {
                this.views.loggerPanel.bringToFront();
                this.buttonCallback.loggerShown = false;
            } else {
                this.buttonCallback.showLoggerPanel();
            }
        }
        if (source.getId() == R.id.screenshotBtn) {
            // Captures the whole root view hierarchy of the scope layout.
            ScreenshotSaver.saveScreenshot(this.views.getRoot(), null);
        }
    }
}
