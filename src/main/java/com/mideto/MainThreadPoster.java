/*
 * Defers a MediaTask to the UI thread: execute builds it from the four stored references and the
 * constant 0, then posts it to the main looper.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

final public class MainThreadPoster implements Task2 {
    public final FilePreviewDialog owner;
    public final View colorScheme;
    public final View view;
    public final FileTask task;

    public MainThreadPoster(FilePreviewDialog ocv, View cs, View v, FileTask r) {
        owner = ocv;
        colorScheme = cs;
        view = v;
        task = r;
    }

    @Override
    public final void execute() {
        // Posting only queues the task, so execute returns before MediaTask runs, even when called
        // on the main thread.
        new Handler(Looper.getMainLooper())
                .post(new MediaTask(owner,
                        colorScheme,
                        view,
                        task,
                        0));
    }
}
