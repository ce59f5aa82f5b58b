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
    public MainScreen.ChannelController buttonCallback;
    public final ScopeController5 presenter;
    public final ScopeMainBinding views;

    public ButtonActionHandler(DataLogger loggerController2, ScopeController5 presenter2, ScopeMainBinding views2) {
        this.loggerController = loggerController2;
        this.presenter = presenter2;
        this.views = views2;
    }

    public final void handleClick(View source) {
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
            if (FileUtils.checkStoragePermission(true)) {
                if (!logger.running) {
                    if (!logger.connection.device.isConnected()) {
                        App.showToast(R.string.not_connected);
                    } else {
                        if (!logger.connection.device.isStreaming()) {
                            logger.connection.device.startStreaming();
                        }
                        synchronized (logger) {
                            if (logger.isChannelSelected() && logger.prepareOutput()) {
                                if (HostCalls.isUnlocked(false)) {
                                    logger.maxDurationSeconds = 86400;
                                } else {
                                    logger.maxDurationSeconds = 60;
                                }
                                logger.resetData();
                                logger.running = true;
                                logger.startTime = System.currentTimeMillis();
                                if (logger.future == null) {
                                    logger.future = logger.executor.scheduleAtFixedRate(logger.sampleTask, logger.periodMs, logger.periodMs, TimeUnit.MILLISECONDS);
                                }
                                new Handler(Looper.getMainLooper()).post(new LoggerUiTask(logger, 2));
                            }
                        }
                    }
                } else {
                    logger.stop();
                }
            }
        }
        if (source.getId() == R.id.loggerTimeView) {
            DataLogger logger = this.loggerController;
            if (!logger.running) {
                if (!HostCalls.isUnlocked(false)) {
                    logger.intervalIndex = 2;
                } else {
                    logger.intervalIndex++;
                }
                if (logger.intervalIndex > 7) {
                    logger.intervalIndex = 0;
                }
                logger.applyInterval(logger.intervalIndex);
                new Handler(Looper.getMainLooper()).post(new LoggerUiTask(logger, 0));
            }
        }
        if (source.getId() == R.id.importBtn) {
            if (!FileUtils.checkStoragePermission(true)) {
                return;
            }
            if (this.buttonCallback.loggerShown) {
                this.buttonCallback.this$0.binding.loggerPanel.bringToFront();
                this.buttonCallback.loggerShown = false;
            } else {
                this.buttonCallback.showLoggerPanel();
            }
        }
        if (source.getId() == R.id.screenshotBtn) {
            ScreenshotSaver.saveScreenshot(this.views.root, null);
        }
    }
}
