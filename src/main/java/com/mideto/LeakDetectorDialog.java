/*
 * Shows a full-screen dialog that switches FFT processing on and builds a ToneGenerator2 at a
 * frequency taken from an 11-entry table. It offers a spinner over those frequencies, warns when
 * the sample rate is out of range, and starts a worker thread. Dismissing it stops the generator
 * and sets FFT processing back to what the main view's source mode needs.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.SignalProgressView;
import com.mideto.hscope.ui.SimpleTextView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

public class LeakDetectorDialog extends ImmersiveDialog {
    public final FftProcessor controller;
    /**
     * Volatile so the write in dismiss() is seen by other threads reading it.
     */
    public volatile boolean dismissed = false;
    // Selectable frequencies
    public static final int[] frequencies = {10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000};
    public volatile int frequencyIndex;
    public final ToneGenerator2 detector;
    public float minValue;
    public float maxValue;

    public final SignalProgressView amplitudeView;
    public final MaterialSpinner frequencySpinner;

    public LeakDetectorDialog(@NonNull Activity context) {
        super(context);

        AudioPlayer2 settingsPlayer = MainActivity.getInstance().scopeState.audioPlayer;
        controller = MainActivity.getInstance().scopeState.fftProcessor;
        // The stored setting is an index into frequencies, defaulting to 5, so it must stay within
        // 0–10.
        detector = new ToneGenerator2(frequencies[FeatureFlags2.getInt2("ALDF", 5)], -1);

        controller.enabled = true;
        if (controller.enabled) controller.refreshChannels();
        controller.configureFftw(8, true, false);

        setContentView(R.layout.dialog_leak_detector);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Close button
        findViewById(R.id.dspSetCloseBtn).setOnClickListener(new DialogClickListener(this, 1));

        frequencySpinner = (MaterialSpinner) findViewById(R.id.setFreqSpinner);
        StringBuilder sb;
        // Labels take the form "15000 Hz", one per entry. The size 11 matches the frequency table.
        String[] frequencyStrings = new String[11];

        for (int i = 0; i < frequencyStrings.length; i++) {
            sb = new StringBuilder();
            sb.append(frequencies[i]).append(" Hz");

            frequencyStrings[i] = sb.toString();
        }
        StringListAdapter adapter = new StringListAdapter(context, R.layout.spinner_dropdown_item2, frequencyStrings);
        frequencySpinner.setAdapter(adapter);

        amplitudeView = (SignalProgressView) findViewById(R.id.leakAmplitudeText);
        SimpleTextView noteTextView = ((SimpleTextView) findViewById(R.id.leakNoteText));

        frequencySpinner.onItemSelectedListener = new CallbackAdapter2(this, 8);
        noteTextView.setText("");
        noteTextView.setVisibility(View.GONE);
        double sRate = MainActivity.getInstance().scopeState.sampleRate;
        // For example, 44100 Sa/s shows the note and 48000 does not.
        if (sRate < 45000 || sRate > 160000) {
            noteTextView.setText("The sampling rate should be between 50kSa/s and 150kSa/s.");
            noteTextView.setVisibility(View.VISIBLE);
        }

        App.addListener(new ViewEventDispatcher(this, 12));
        ((CardView) findViewById(R.id.dialogFrame)).setOnTouchListener(new TouchModeListener(this, 1));

        // Started only after every view field has been assigned.
        new TaskThread(this, 1).start();
    }

    @Override
    public final void dismiss() {
        dismissed = true;
        // FFT processing stays on only where the FFT view itself is showing (mode 2).
        controller.enabled = MainActivity.getInstance().sourceMode == 2;
        // The channels are refreshed only when processing stays on.
        if (controller.enabled) controller.refreshChannels();
        detector.stop();
        // The flag, FFT state and generator are settled before the base class closes the window.
        super.dismiss();
    }

}
