/*
 * Forwards reads from a buffered source while summing the bytes read, and reports progress as a
 * whole percentage of the content length to the owner's listener.
 */
package com.mideto;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;

// --------------------------------------------------------------------------------
public final class ProgressSource extends ForwardingSource {

    public long totalRead = 0L;

    public final ProgressResponseBody owner;

    // --------------------------------------------------------------------------------
    public ProgressSource(ProgressResponseBody owner, BufferedSource buffer) {

        super(buffer);

        this.owner = owner;
    }

    // --------------------------------------------------------------------------------
    @Override
    public final long read(Buffer sink, long byteCount) throws IOException {

        long bytesRead = super.read(sink, byteCount);

        totalRead += (bytesRead != -1L) ? bytesRead : 0L;

        // A read of -1 ends the stream and adds nothing, and progress is then taken as 100;
        // otherwise 500 of 2000 bytes gives 25.0.
        float progress = (bytesRead != -1L) ? ((float)totalRead / (float) owner.responseBody.contentLength()) * 100.0F : 100.0F;

        // owner.bytesRead holds the last reported percent as an int, so with a float compared to
        // it, 25.4 and then 25.9 both pass and both report 25.
        if ((owner.progressListener != null) && (progress > owner.bytesRead))
        {
            owner.progressListener.accept((int)progress);
            owner.bytesRead = (int)progress;
        }

        return bytesRead;
    }
}
