/*
 * Runnable that resolves string resource resId when run, not when built, and shows it with the
 * given duration through MainActivity's toaster; MainActivity.getInstance must return a live
 * activity at that time.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

public final class ShowToastTask implements Runnable {
    public final int resId;
    public final int duration;

    /**
     * @param resId string resource id of the message
     */
    public ShowToastTask(final int resId,
                  final int duration
    ) {
        this.resId = resId;
        this.duration = duration;
    }

    @Override
    public final void run() {
        MainActivity.getInstance().binding.toaster.showMessage(
                1,
                true,
                MainActivity.getInstance().getResources().getString(resId),
                duration,
                null);
    }
}
