/*
 * Handles a picked document. It copies the document to the cache, reads the WAV, keeps one
 * channel, and loads the samples with the file's sample rate into player.trace, then enables the
 * trace. A null document or failed copy returns silently, and an IOException is shown as a toast.
 */
package com.mideto;

import androidx.documentfile.provider.DocumentFile;

import com.mideto.hscope.App;

import java.io.File;
import java.io.IOException;

/** Loads a picked WAV file (first channel, at most 2^20 frames) into the audio channel's trace (Indicator kind 1). */
public final class AudioFileHandler implements DocumentFileCallback {
    public final AudioPlayer2 player;

    public AudioFileHandler(AudioPlayer2 player) {
        this.player = player;
    }

    @Override
    public void onDocumentSelected(DocumentFile document) {
        File file = document == null ? null : DocumentStorage.copyToCache(document);
        if (file == null) return;
        try {
            WavFile wav = WavFile.open(file);
            // frameCount is capped at 1 << 20 = 1048576 before the int cast.
            int frames = (int) Math.min(wav.frameCount, 1 << 20);
            // Frames are interleaved, so the array holds frames × channels values; e.g. 1000
            // stereo frames need 2000.
            double[] data = new double[frames * wav.channelCount];
            int count = wav.readFrames(data);
            wav.inputStream.close();
            float[] samples = new float[count];
            // Takes every channelCount-th value starting at 0, which is channel 0 of each frame.
            // count is treated as the number of frames read.
            for (int i = 0; i < count; i++) samples[i] = (float) data[i * wav.channelCount];
            player.trace.load(wav.sampleRate, count, 0.0, samples);
            player.trace.enabled = true;
        } catch (IOException e) {
            App.showToast(e.getMessage());
        }
    }
}
