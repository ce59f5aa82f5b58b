package com.mideto;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.ui.ChannelAutomotiveView;
import com.mideto.hscope.ui.ChannelScopeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    public DeferredTask(int arg, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        final int panelOffWhite = R.drawable.ch_panel_white_off;
        switch (kind) {
            case 0: {
                final ChannelAutomotiveView self = (ChannelAutomotiveView) target;
                final int tintColor = arg;
                final int viewWidth2 = ChannelAutomotiveView.defaultIndex;
                if (!App.isShutdown()) {
                    int viewWidth3 = self.getWidth();
                    do {
                        if (viewWidth3 >= 1) {
                            final float[] tintColor2 = new float[3];
                            Color.colorToHSV(tintColor, tintColor2);
                            final Bitmap.Config config = Bitmap.Config.ARGB_8888;
                            final Bitmap template = Bitmap.createBitmap(viewWidth3, self.getHeight(), config);
                            final Canvas canvas = new Canvas(template);
                            final int templateRes = Config.getInstance().whiteBackground ? R.drawable.auto_channel_white : R.drawable.auto_channel;
                            final Drawable drawable = self.getResources().getDrawable(templateRes);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                            if (Config.isBlindMode())
                                self.onBitmap = MathUtils.toGrayscale(template);
                            else
                                self.onBitmap = MathUtils.shiftBitmap(template, tintColor2[0]);
                            final Bitmap overlayBitmap = Bitmap.createBitmap(viewWidth3, viewWidth3 * 58 / 299, config);
                            final Canvas overlayCanvas = new Canvas(overlayBitmap);
                            final int overlayRes = !self.lightTheme ? R.drawable.ch_panel_off : panelOffWhite;
                            final Drawable overlay = self.getResources().getDrawable(overlayRes);
                            overlay.setBounds(0, 0, overlayCanvas.getWidth(), overlayCanvas.getHeight());
                            overlay.draw(overlayCanvas);
                            if (Config.isBlindMode())
                                self.offBitmap = MathUtils.toGrayscale(overlayBitmap);
                            else
                                self.offBitmap = MathUtils.shiftBitmap(overlayBitmap, tintColor2[0]);
                            new Handler(Looper.getMainLooper()).post(new TaskDispatcher(self, 4));
                            return;
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (final InterruptedException x) {
                            x.printStackTrace();
                        }
                        viewWidth3 = self.getWidth();
                    } while (!App.isShutdown());
                }
                break;
            }
            case 1: {
                final ChannelScopeView self = (ChannelScopeView) target;
                final int tintColor = arg;
                if (!App.isShutdown()) {
                    int viewWidth = self.getWidth();
                    do {
                        if (viewWidth >= 1) {
                            final float[] tintColor2 = new float[3];
                            Color.colorToHSV(tintColor, tintColor2);
                            final Bitmap.Config config = Bitmap.Config.ARGB_8888;
                            final Bitmap normal = Bitmap.createBitmap(viewWidth, viewWidth * 325 / 299, config);
                            Canvas canvas = new Canvas(normal);
                            Drawable drawable = self.getResources().getDrawable(self.darkTheme ? R.drawable.ch_panel_white : R.drawable.ch_panel);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                            if (Config.isBlindMode()) {
                                self.normalBitmap = MathUtils.toGrayscale(normal);
                            } else {
                                self.normalBitmap = MathUtils.shiftBitmap(normal, tintColor2[0]);
                            }
                            final Bitmap state = Bitmap.createBitmap(viewWidth, viewWidth * 58 / 299, config);
                            canvas = new Canvas(state);
                            drawable = self.getResources().getDrawable(!self.darkTheme ? R.drawable.ch_panel_off : panelOffWhite);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                            if (Config.isBlindMode())
                                self.offBitmap = MathUtils.toGrayscale(state);
                            else
                                self.offBitmap = MathUtils.shiftBitmap(state, tintColor2[0]);
                            new Handler(Looper.getMainLooper()).post(new TaskDispatcher(self, 6));
                            return;
                        }
                        try {
                            Thread.sleep(100L);
                        } catch (final InterruptedException x) {
                            x.printStackTrace();
                        }
                        viewWidth = self.getWidth();
                    } while (!App.isShutdown());
                }
                self.loadStarted = false;
                break;
            }
            case 2: {
                final FftProcessor self = (FftProcessor) target;
                self.setFftSize(arg);
                final int binningFactor = FeatureFlags2.getInt2("FFTW", 0);
                final boolean antiAltering = false;
                final boolean overlapIndicator = false;
                self.configureFftw(binningFactor, antiAltering, overlapIndicator);
                break;
            }
            case 3: {
                final CompletionListener self = (CompletionListener) target;
                self.onComplete(arg);
                break;
            }
            case 4: {
                final BeepPlayer self = (BeepPlayer) target;
                final int toneType = arg;
                try {
                    if (self.player == null) {
                        self.player = new MediaPlayer();
                        self.player.setLooping(false);
                        self.player.setOnPreparedListener(new PlayOnPreparedListener());
                    } else if (self.player.isPlaying()) {
                        self.player.stop();
                    }
                    AssetFileDescriptor fd = null;
                    if (toneType == 0) {
                        fd = MainActivity.getInstance().getAssets().openFd("mp3/connected.mp3");
                    } else if (toneType == 1) {
                        fd = MainActivity.getInstance().getAssets().openFd("mp3/flag3.mp3");
                    }
                    if (fd != null) {
                        self.player.reset();
                        self.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                        fd.close();
                        self.player.prepareAsync();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 5: {
                final ScopeController5 self = (ScopeController5) target;
                final int delayMs = arg;
                new Handler().postDelayed(new TaskDispatcher(self, 27), (long) delayMs);
                break;
            }
            case 6: {
                final OscilloscopeScreen self = (OscilloscopeScreen) target;
                final int mvPerDiv = arg;
                self.setSelectedRange(mvPerDiv);
                final boolean inEarlyPhase = self.listener.isStopping();
                if (inEarlyPhase && self.sampleCounter == 6) {
                    self.taskQueue.schedule(self.mainTask);
                    self.sampleCounter = 7;
                }
                break;
            }
            case 7: {
                final OscilloscopeDevice self = (OscilloscopeDevice) target;
                final int code = arg;
                final boolean stopRequested = self.listener.isStopping();
                if (stopRequested) self.stopStreaming();
                self.selectRange(code);
                final boolean ready = self.controlLink.isConnected();
                if(ready) {
                    try {
                        Thread.sleep(100L);
                    } catch (final InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            }
            case 8: {
                final HsAccelDevice2 self = (HsAccelDevice2) target;
                final int cmd = arg;
                self.applyRange(cmd);
                if (self.listener.isStopping() && self.status == 6 && (self.deviceInfo.lowNibble & 3) != 0) {
                    self.status = 7;
                }
                break;
            }
            case 9: {
                final ScopeModel self = (ScopeModel) target;
                final int newValue = arg;
                ScopeModel.applyRangeIndex(self, newValue);
                break;
            }
            case 10: {
                final ScopeEngine2 self = (ScopeEngine2) target;
                final int frequency = arg;
                ScopeEngine2.setChannel(self, frequency);
                break;
            }
            case 11: {
                final AudioRecorder self = (AudioRecorder) target;
                final int scale = arg;
                AudioRecorder.updateFrameSize(self, scale);
                break;
            }
            case 12: {
                final ScopeDevice self = (ScopeDevice) target;
                int channelIdx = arg;
                final boolean paused = self.listener.isStopping();
                if (paused) self.pauseAcquisition();
                if (channelIdx < 0)
                    channelIdx = 0;
                if (channelIdx >= self.getRanges().length)
                    channelIdx = self.getRanges().length - 1;
                final int colorIndex = self.getRanges()[channelIdx].weight;
                self.transport.sendCommand('\u0002', colorIndex, 0, new ServerResponseHandler(channelIdx, self, 3));
                try {
                    Thread.sleep(100L);
                } catch (final InterruptedException ex) {
                    ex.printStackTrace();
                }
                final boolean resume = self.listener.isStopping();
                if (resume) self.stopAcquisition();
                break;
            }
            case 13: {
                final ScopeDevice2 self = (ScopeDevice2) target;
                final int rangeIndex = arg;
                ScopeDevice2.enableChannel(self, rangeIndex);
                break;
            }
            case 14: {
                final AccelerometerDevice self = (AccelerometerDevice) target;
                final int layoutRes = arg;
                AccelerometerDevice.applyRange(self, layoutRes);
                break;
            }
            case 15: {
                final DeviceConnectionPage self = (DeviceConnectionPage) target;
                final int layoutRes = arg;
                DeviceConnectionPage.applyRange(self, layoutRes);
                break;
            }
            case 16: {
                final SettingsFragment self = (SettingsFragment) target;
                final int currentValue = arg;
                switch (currentValue) {
                    case 1602:
                        self.updateProbesList();
                        break;
                    case 1604:
                        self.updateDualLabel();
                        break;
                    case 1901:
                        self.updateCalibrationSpinners();
                        break;
                    case 303:
                        self.startRefresh();
                        break;
                    case 304: {
                        final Timer timer = SettingsFragment.refreshTimer;
                        if (timer != null) {
                            timer.cancel();
                            SettingsFragment.refreshTimer = null;
                        }
                        break;
                    }
                }
                break;
            }
            case 17: {
                final SettingsClickHandler self = (SettingsClickHandler) target;
                final int valueId = arg;
                switch (valueId) {
                    case 12:
                        self.views.label.setText(ScopeController5.instance.sequencer.label);
                        break;
                    case 1904:
                    case 1905:
                        self.views.extraView.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            }
            default: {
                final MainActivity self = (MainActivity) target;
                final int valueId = arg;
                final boolean shut = App.isShutdown();
                if (shut) break;
                if (valueId == 5) {
                    final boolean firstRead1 = self.readLong(1526) == 0x200L;
                    self.initialized = firstRead1;
                    self.sessionState.playBeep(0);
                }
                final var scopeFragment = ScopeFragment.instance;
                if (scopeFragment != null) scopeFragment.setSize(valueId);
                final var voltmeterFragment = VoltmeterFragment.instance;
                if (voltmeterFragment != null) voltmeterFragment.setSize(valueId);
                final var autoFragment = AutomotiveFragment.instance;
                if (autoFragment != null) autoFragment.setSize(valueId);
                final var settingsFragment = SettingsFragment.instance;
                if (settingsFragment != null) settingsFragment.setSize(valueId);
                switch (valueId) {
                    case 0: {
                        self.showMessage(R.string.not_connected, true);
                        self.sessionState.playBeep(0);
                        self.readFlags();
                        break;
                    }
                    case 5: {
                        self.binding.sidePanel.setVisibility(View.GONE);
                        self.readFlags();
                        if (self.initialized) self.refreshIntervalMs = 30;
                        else self.refreshIntervalMs = 250;
                        if (self.handle.state == 6 || self.handle.state == 5)
                            self.handle.startAcquisition();
                        break;
                    }
                    case 204: {
                        if ((TriggerController.instance.mode == 2) && !TriggerController.instance.triggered)
                            self.showMessage(R.string.waiting_for_trigger, false);
                        else
                            self.binding.sidePanel.setVisibility(View.GONE);
                        break;
                    }
                    case 1560: {
                        final var file = SettingsHolder.instance;
                        if (file != null) {
                            final String[] names = (String[]) MainActivity.getInstance().request(0, 0L, false, null);
                            final ArrayList list = new ArrayList<>(Arrays.asList(names));
                            if (list.isEmpty()) {
                                MainActivity.postEvent(1512);
                            } else {
                                if (list.contains(file.primaryValue)) {
                                    MainActivity.postEvent(1502);
                                }
                                if (list.contains(file.secondaryValue)) {
                                    MainActivity.postEvent(1504);
                                }
                                if (list.contains("36443646363435463634363936373639373436313643")) {
                                    MainActivity.postEvent(1506);
                                }
                                MainActivity.postEvent(1512);
                            }
                        }
                        self.readFlags();
                        break;
                    }
                    case 1806: {
                        self.updateVisibility();
                        break;
                    }
                    case 20:
                    case 21:
                        self.binding.sidePanel.setVisibility(View.GONE);
                        break;
                    case 1404:
                        self.binding.panel.setVisibility(View.GONE);
                        break;
                    case 1405:
                        self.zipExporter.adapter.reload();
                        break;
                    case 1950: {
                        self.panelMode = 1;
                        self.updateVisibility();
                        self.startedOnce = false;
                        break;
                    }
                    case 1951: {
                        self.panelMode = 2;
                        self.updateVisibility();
                        self.startedOnce = false;
                        break;
                    }
                    case 1952: {
                        self.panelMode = 3;
                        self.updateVisibility();
                        self.startedOnce = false;
                        break;
                    }
                    case 1953: {
                        self.panelMode = 4;
                        self.updateVisibility();
                        break;
                    }
                }
                break;
            }
        }
    }
}
