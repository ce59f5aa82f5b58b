/*
 * Sounds an alert tone when channel 0's readings cross alert thresholds. update checks each
 * SampleState against channel 0's minimum or maximum and beeps for 1500 ms only when an alert has
 * newly become true. playTone picks the tone from the "sas" preference, and event 305 stops and
 * releases the ToneGenerator, after which no tone plays.
 */
package com.mideto;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.mideto.hscope.App;

import java.util.ArrayList;

public class ToneAlarm implements ValueListener {
    public volatile ArrayList alerts = new ArrayList();
    public volatile ToneGenerator toneGenerator = null;

    public ToneAlarm() {
        this.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        // Registering with App is what lets setSize receive event 305 and release the generator.
        App.addListener(this);
    }

    @Override
    public final void setSize(int event) {
        // Setting the field to null makes both update and playTone do nothing afterwards.
        if (event == 305 && this.toneGenerator != null) {
            this.toneGenerator.stopTone();
            this.toneGenerator.release();
            this.toneGenerator = null;
        }
    }

    public final void update(final ChannelState2[] channelState2s) {
        if (this.alerts != null && this.alerts.size() >= 1) {
            boolean enabled = false;
            for (Object object : alerts) {
                SampleState state = (SampleState) object;
                double minValue = channelState2s[0].calc.minValue;
                double maxValue = channelState2s[0].calc.maxValue;
                // count 0 makes the alert fire when the minimum reaches value; any other count
                // makes it fire when the maximum falls to value or below.
                if (state.count == 0) {
                    if (minValue >= state.value) {
                        // enabled turns true only for an alert that was not already true. Example
                        // with value 2.0 and count 0: a minimum of 1.5, then 2.5, then 2.6 beeps
                        // only on the 2.5 call.
                        enabled = !state.valid || enabled;
                        state.valid = true;
                    } else {
                        state.valid = false;
                    }
                } else if (maxValue <= state.value) {
                    enabled = !state.valid || enabled;
                    state.valid = true;
                } else {
                    state.valid = false;
                }
            }
            // Runs even when enabled is false, and then playTone plays nothing.
            playTone(1500, enabled);
        } else if (this.toneGenerator != null && !App.isShutdown()) {
            this.toneGenerator.stopTone();
        }
    }

    public final void playTone(int duration, boolean enabled) {
        if (this.toneGenerator != null) {
            int tone = PrefsStore.getInt2("sas", 0);
            // Preference value 4 means silent. Values 0 to 3 are mapped to tone constants, and any
            // other value is passed through unchanged as the tone.
            if (tone != 4 && enabled) {
                switch (tone) {
                    case 0:
                        tone = 93;
                        break;
                    case 1:
                        tone = 87;
                        break;
                    case 2:
                        tone = 92;
                        break;
                    case 3:
                        tone = 97;
                        break;
                    default:
                }

                // The current tone is stopped first, so a new alert restarts the tone instead of
                // overlapping it.
                this.toneGenerator.stopTone();
                this.toneGenerator.startTone(tone, duration);
            }
        }
    }
}
