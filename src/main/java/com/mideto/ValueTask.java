/*
 * Forwards one progress value to the activity's warning view.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

/** Shows a progress step (-1 = one more step) in the activity's warning box, on the UI thread. */
public final class ValueTask implements Runnable {
    public final int value;

    public ValueTask(int value) {
        this.value = value;
    }

    @Override
    public final void run() {
        MainActivity activity = MainActivity.getInstance();
        // Does nothing when there is no activity or its binding is not set yet.
        if (activity != null && activity.binding != null) activity.binding.warningView.updateProgress(value);
    }
}
