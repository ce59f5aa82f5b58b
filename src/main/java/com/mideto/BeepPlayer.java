/*
 * Plays short sounds through one reused, non-looping MediaPlayer, whose prepared listener starts
 * playback; playBeep hands the sound id to a task posted on the main thread.
 */
package com.mideto;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.mideto.hscope.App;

public class BeepPlayer {
   public MediaPlayer player;

   public BeepPlayer() {
      player = new MediaPlayer();
      player.setLooping(false);
      player.setOnPreparedListener(new PlayOnPreparedListener());
   }

   public final void playBeep(int soundId) {
      // Does nothing once the app is shutting down, or when the boolean preference "pse" is unset
      // or false.
      if (App.isShutdown() || !PrefsStore.getBooleanPref("pse", false)) {
         return;
      }
      (new Handler(Looper.getMainLooper())).post(new DeferredTask(soundId, 4, this));
   }
}
