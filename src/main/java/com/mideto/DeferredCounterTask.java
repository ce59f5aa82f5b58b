/*
 * Runnable that adds one to a RecordingInfo's imageCount and then asks a FileListAdapter to
 * redraw.
 */
package com.mideto;

public final class DeferredCounterTask implements Runnable {
    public final FileListAdapter worker;
    public final RecordingInfo info;
    public final int index;

    public DeferredCounterTask(FileListAdapter worker, RecordingInfo info, int index) {
        this.index = index;
        this.worker = worker;
        this.info = info;
    }

    @Override
    public final void run() {
        int i = this.index;
        FileListAdapter worker = this.worker;
        RecordingInfo info = this.info;
        // Both branches do the same thing, so every index gives one increment and one refresh.
        switch (i) {
            case 0:
                info.imageCount++;
                worker.notifyDataSetChanged();
                return;
            default:
                info.imageCount++;
                worker.notifyDataSetChanged();
                return;
        }
    }
}
