/*
 * Writes the app's ART profile in two stages: kind 0 only starts a kind-1 copy of this task on a
 * fresh single-thread executor, and any other kind calls ProfileInstaller.writeProfile. In that
 * call, one InstallCallback serves as both the executor and the diagnostics callback.
 */
package com.mideto;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final public class InstallTask implements Runnable {

    public final int kind;
    public final Context context;

    public InstallTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // With zero core threads and keep-alive 0, the single worker ends soon after the
                // task finishes.
                ThreadPoolExecutor executorService = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
                executorService.execute(new InstallTask(context, 1));
                break;
            default:
                InstallCallback callback = new InstallCallback(1);
                ProfileInstaller.writeProfile(context, callback, callback);
                break;
        }
    }
}
