/*
 * Turns single taps on a channel panel into actions. viewType chooses the panel class the
 * container is cast to: 0 automotive math, 1 audio, 2 automotive, 3 digital, 4 scope, and anything
 * else a math channel panel. Each branch converts the tap to whole-pixel coordinates and tests
 * them against that panel's hit rectangles, then runs the matching action or opens a dialog. A hit
 * returns true, and a miss leaves the switch and returns false. The container must really be the
 * class its viewType names, or the cast throws ClassCastException.
 */
package com.mideto;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.AutomotiveMathChannelView;
import com.mideto.hscope.ui.ChannelAudioView;
import com.mideto.hscope.ui.ChannelAutomotiveView;
import com.mideto.hscope.ui.ChannelDigitalView;
import com.mideto.hscope.ui.ChannelScopeView;
import com.mideto.hscope.ui.MathChannelView;

public final class ChannelTapListener extends GestureDetector.SimpleOnGestureListener {

    public final RelativeLayout container;
    /**
     * Selects the branch in both callbacks and the class the container is cast to; values above 4
     * are handled as a math channel panel on single taps.
     */
    public final int viewType;

    public ChannelTapListener(RelativeLayout view, int type) {
        viewType = type;
        container = view;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Every viewType returns true, so the down event is always reported as handled.
        switch (viewType) {
            case 0 -> {
                return true;
            }
            case 1 -> {
                return true;
            }
            case 2 -> {
                return true;
            }
            case 3 -> {
                return true;
            }
            case 4 -> {
                return true;
            }
        }
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        switch (viewType) {
            case 0 -> {
                // getActionIndex picks the pointer that caused the event, and its coordinates are
                // truncated to whole pixels before any rectangle test.
                int pointerIndex = e.getActionIndex();
                Point coords = new Point((int) e.getX(pointerIndex), (int) e.getY(pointerIndex));
                AutomotiveMathChannelView widget = (AutomotiveMathChannelView) container;

                if (widget.touchArea.contains(coords.x, coords.y)) {
                    ScopeEngine engine = ScopeEngine.getInstance();
                    // A tap in the touch area toggles the engine between running and stopped by
                    // inverting its current flag.
                    engine.setRunning(!engine.running);
                    return true;
                }
            }
            case 1 -> {
                int pointerIndex = e.getActionIndex();
                Point coords = new Point((int) e.getX(pointerIndex), (int) e.getY(pointerIndex));
                ChannelAudioView widget = (ChannelAudioView) container;

                if (widget.headerBounds.contains(coords.x, coords.y)) {
                    // Each hit region returns true even when its action is null, so the tap is
                    // consumed without doing anything.
                    if (widget.settings != null)
                        widget.settings.execute();
                    return true;
                } else if (widget.actionBounds.contains(coords.x, coords.y)) {
                    if (widget.primaryIndicator != null)
                        widget.primaryIndicator.execute();
                    return true;
                } else if (widget.iconBounds.contains(coords.x, coords.y)) {
                    if (widget.secondaryIndicator != null)
                        widget.secondaryIndicator.execute();
                    return true;
                }
            }
            case 2 -> {
                int pointerIndex = e.getActionIndex();
                Point coords = new Point((int) e.getX(pointerIndex), (int) e.getY(pointerIndex));
                ChannelAutomotiveView widget = (ChannelAutomotiveView) container;

                if (widget.textBounds.contains(coords.x, coords.y)) {
                    // The channel selector gets a callback adapter tagged 3, while scope panels
                    // open the same dialog with tag 5.
                    ChannelSelectorDialog.showChannelSelector(MainActivity.getInstance(), widget.channelIndex, new CallbackAdapter2(this, 3));
                    return true;
                } else if (widget.rightBounds.contains(coords.x, coords.y)) {
                    if (widget.stateListener != null)
                        widget.stateListener.execute();
                    return true;
                }
            }
            case 3 -> {
                int pointerIndex = e.getActionIndex();
                Point coords = new Point((int) e.getX(pointerIndex), (int) e.getY(pointerIndex));

                // A tap in the top band (below 60 times the view scale) on the right half stops
                // the digital channels and redraws, then returns true without any channel hit
                // test. Example: with scale 2 on a 1000 px wide view, y must be under 120 and x
                // over 500.
                if (coords.y < 60.0F * ((ChannelDigitalView) container).scale && coords.x > ((ChannelDigitalView) container).getWidth() / 2) {
                    ((ChannelDigitalView) container).channelData.setRunning(false);
                    ((ChannelDigitalView) container).invalidate();
                } else {
                    // Below 180 times the scale, and only while the app is not shutting down and
                    // the activity's flag check passes, a settings dialog opens. The channel hit
                    // test below still runs afterwards.
                    if (coords.y > 180 * ((ChannelDigitalView) container).scale &&
                            !App.isShutdown() &&
                            MainActivity.getInstance().checkFlag(1593, 0L, true)) {
                        // The feature check chooses between two dialog layouts. Both fill their
                        // channel spinner with the active channel names and select channel 0
                        // before showing.
                        if (FeatureGate2.checkFeature(1722009600L, false)) {
                            DigitalSettingsDialog dialog = new DigitalSettingsDialog(MainActivity.getInstance());
                            dialog.channelSpinner.setAdapter(new StringListAdapter(MainActivity.getInstance(), R.layout.spinner_dropdown_item2, dialog.decoder.channelReset.getActiveNames()));
                            dialog.showChannel(0);
                            View cardView = dialog.findViewById(R.id.dialogFrame);
                            // Centers the 650 dp frame horizontally: on a 1920 px screen where 650
                            // dp converts to 1300 px, x becomes 310.
                            cardView.setX((DrawUtils.getScreenWidth() - DrawUtils.dpToPx(650.0F)) / 2);
                            dialog.show();
                        } else {
                            DigitalSettingsDialog2 dialog = new DigitalSettingsDialog2(MainActivity.getInstance());
                            dialog.channelSpinner.setAdapter(new StringListAdapter(MainActivity.getInstance(), R.layout.spinner_dropdown_item2, dialog.settings.channelReset.getActiveNames()));
                            dialog.updateForChannel(0);
                            View cardView = dialog.findViewById(R.id.dialogFrame);
                            cardView.setX((DrawUtils.getScreenWidth() - DrawUtils.dpToPx(300.0F)) / 2);
                            // The smaller dialog is centered on both axes, using 300 dp for both
                            // its width and its height.
                            cardView.setY((DrawUtils.getScreenHeight() - DrawUtils.dpToPx(300.0F)) / 2);
                            dialog.show();
                        }
                    }

                    // Only the first four channel rectangles are tested, in order, and the first
                    // hit wins.
                    for (int i = 0; i < 4; i++) {
                        if (((ChannelDigitalView) container).channelViews[i].contains(coords.x, coords.y)) {
                            DigitalChannels channelData = ((ChannelDigitalView) container).channelData;
                            boolean wasEnabled = channelData.activeChannels[i].enabled;
                            boolean newState = !wasEnabled;

                            // Indexes below the host's digital channel count are switched through
                            // the host and refreshed with true. Higher indexes are toggled in
                            // their local entry and refreshed with false.
                            if (i < channelData.host.getDigitalChannelCount()) {
                                channelData.host.setDigitalChannel(i, newState);
                                channelData.refreshEnabled(true);
                            } else {
                                // Enabling a type 2 channel without the digital module purchase
                                // shows a toast and consumes the tap with no state change.
                                // Disabling is always allowed.
                                if (!wasEnabled && channelData.activeChannels[i].type == 2
                                        && !MainActivity.getInstance().digitalModulePurchased) {
                                    App.showToastResource(R.string.need_purchase_digital_module);
                                    return true;
                                }
                                channelData.activeChannels[i].enabled = newState;

                                channelData.refreshEnabled(false);
                            }

                            // Turning a channel on restarts a stopped capture; any other toggle
                            // only notifies listeners.
                            if (!wasEnabled && !channelData.running) {
                                channelData.setRunning(true);
                            } else {
                                channelData.notifyListeners();
                            }
                            return true;
                        }
                    }
                    // No digital channel was hit
                    return false;
                }
                return true;
            }
            case 4 -> {
                int pointerIndex = e.getActionIndex();
                Point coords = new Point((int) e.getX(pointerIndex), (int) e.getY(pointerIndex));
                ChannelScopeView widget = (ChannelScopeView) container;

                // Scope panels map the channel rectangle to the selector dialog, the control
                // rectangle to the left button and the label rectangle to the right button.
                if (widget.channelRect.contains(coords.x, coords.y)) {
                    ChannelSelectorDialog.showChannelSelector(MainActivity.getInstance(), widget.channelIndex, new CallbackAdapter2(this, 5));
                    return true;
                } else if (widget.controlRect.contains(coords.x, coords.y)) {
                    if (widget.buttonLeft != null) widget.buttonLeft.execute();
                    return true;
                } else if (widget.labelRect.contains(coords.x, coords.y)) {
                    if (widget.buttonRight != null) widget.buttonRight.execute();
                    return true;
                }
            }
            default -> {
                int pointerIndex = e.getActionIndex();
                Point coords = new Point((int) e.getX(pointerIndex), (int) e.getY(pointerIndex));
                MathChannelView widget = (MathChannelView) container;

                // Math channel panels react only to taps on the title rectangle.
                if (widget.titleRect.contains(coords.x, coords.y)) {
                    if (widget.mathSource != null) widget.mathSource.execute();
                    return true;
                }
            }
        }
        // Reached when a tap misses every region of its panel; the arrow switch never falls
        // through into the next case.
        return false;
    }
}
