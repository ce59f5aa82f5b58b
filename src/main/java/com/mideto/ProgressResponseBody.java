/*
 * Wraps an OkHttp ResponseBody and passes its content type and length straight through. It builds
 * a single buffered source on first use, over a ProgressSource that reads from the wrapped body's
 * source and is handed this instance.
 */
package com.mideto;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.RealBufferedSource;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody responseBody;
    public final IntCallback progressListener;
    /**
     * Created on the first source() call and returned on every later call, so all reads share one
     * buffer and one ProgressSource.
     */
    public RealBufferedSource bufferedSource;
    public volatile int bytesRead = 0;

    public ProgressResponseBody(ResponseBody responseBody, IntCallback progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;

        bytesRead = 0;
    }

    @Override
    public final MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public final long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public final BufferedSource source() {
        if (bufferedSource == null) {
            // Wrap the okio.Source to track read bytes
            BufferedSource baseSource = responseBody.source();
            ProgressSource progressSource = new ProgressSource(this, baseSource);
            // Wrap in okio.RealBufferedSource (the concrete implementation)
            bufferedSource = new RealBufferedSource(progressSource);
        }
        return bufferedSource;
    }
}
