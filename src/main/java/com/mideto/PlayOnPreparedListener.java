package com.mideto;

import android.media.MediaPlayer;

/**
 * A MediaPlayer.OnPreparedListener that starts playing when the player reports ready.
 */
public final class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer media) {
        media.start();
    }
}
