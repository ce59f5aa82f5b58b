/*
 * Stops, resets and then releases a MediaPlayer as soon as its playback completes.
 */
package com.mideto;

import android.media.MediaPlayer;

public final class MediaReleaseListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer p) {
        p.stop();
        p.reset();
        p.release();
    }
}
