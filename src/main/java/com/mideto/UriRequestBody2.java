/*
 * Lets an OkHttp request upload the contents of a content Uri by streaming it through the
 * ContentResolver at write time.
 */
package com.mideto;

import android.content.ContentResolver;
import android.net.Uri;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

public class UriRequestBody2 extends RequestBody {
    public final MediaType contentType;
    public final ContentResolver contentResolver;
    public final Uri uri;

    public UriRequestBody2(MediaType contentType, ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            ErrorUtils2.throwNullPointer("uri == null");
            // The throw guarantees the constructor cannot continue with a null uri even if the
            // helper returns.
            throw null;
        }
        this.contentType = contentType;
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public final long contentLength() {
        // In OkHttp, -1 marks the length as unknown, so the body is sent without a fixed
        // Content-Length.
        return -1L;
    }

    @Override
    public final MediaType contentType() {
        return contentType;
    }

    @Override
    public final void writeTo(BufferedSink sink) {
        try {
            // The stream is opened anew on every writeTo call, so a retried request rereads the
            // Uri from the start.
            sink.writeAll(Okio.source(contentResolver.openInputStream(uri)));
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Generic erasure lets a checked exception escape undeclared; the return type lets callers
     * write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
