/*
 * Stops, resets and releases a failing MediaPlayer; returning true marks the error handled, so no
 * completion callback follows.
 */
package com.mideto;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        mp.stop();
        mp.reset();
        mp.release();

        return true;
    }
}
