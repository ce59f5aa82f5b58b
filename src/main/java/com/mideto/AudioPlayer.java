/*
 * Wraps a mono, 16-bit PCM AudioTrack in streaming mode, set to the platform's maximum volume when
 * constructed, with one call that stops and releases it.
 */
package com.mideto;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
    public final AudioTrack track;

    public AudioPlayer(int sampleRate, int minBufferSize) {
        // Configurare obiectul AudioTrack
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize, AudioTrack.MODE_STREAM);

        float maxVol = AudioTrack.getMaxVolume();
        track.setStereoVolume(maxVol, maxVol);
    }

    // Clean up the AudioTrack when the AudioPlayer is no longer needed.
    public final void stopAndRelease() {
        // Synchronizes on the public track so this teardown cannot interleave with other blocks
        // that lock the same object.
        synchronized (track) {
            track.stop();
            track.release();
        }
    }

}
