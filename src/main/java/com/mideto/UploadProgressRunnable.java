/*
 * Reports upload progress as a whole percentage.
 */
package com.mideto;

/**
 * Posted on the main thread while an upload streams: reports the percentage sent so far.
 */
public final class UploadProgressRunnable implements Runnable {
    public final UriRequestBody body;
    public final long uploaded;
    public final long total;

    public UploadProgressRunnable(UriRequestBody body, long uploaded, long total) {
        this.body = body;
        this.uploaded = uploaded;
        this.total = total;
    }

    @Override
    public void run() {
        if (body.progressListener != null && total > 0) {
            // Uses long arithmetic, truncating toward zero, so 512 of 2048 gives 25. The total > 0
            // check above prevents division by zero.
            body.progressListener.accept((int) (100 * uploaded / total));
        }
    }
}
