/*
 * Uploads the content behind a content URI as an OkHttp request body. It copies the content to the
 * sink in 2048-byte chunks and posts progress updates and a completion task to the main thread.
 */
package com.mideto;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mideto.hscope.App;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class UriRequestBody extends RequestBody {

    public final IntCallback progressListener;
    public final Uri uri;
    public final String mediaType;

    public UriRequestBody(Uri uri, String mediaType, IntCallback progressListener) {
        this.mediaType = mediaType;
        this.uri = uri;
        this.progressListener = progressListener;
    }

    @Override
    public final MediaType contentType() {
        final String mt = Helpers.appendTexts(new StringBuilder(), mediaType, "/*");
        try {
            return MediaType.Companion.get(mt);
        } catch(IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public final long contentLength() {
        // -1 tells OkHttp that the length is unknown, so the body is streamed without a
        // Content-Length.
        return -1;
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        long fileLength = App.appContext.getContentResolver().openAssetFileDescriptor(uri, "r").getLength();
        byte[] buffer;
        InputStream is = null;
        long uploaded;
        Handler handler = new Handler(Looper.getMainLooper());
        int read;

        buffer = new byte[2048];
        is = new FileInputStream(App.appContext.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor());
        uploaded = 0;
        try {
            while ((read = is.read(buffer)) != -1) {
                // update progress on UI thread
                handler.post(new UploadProgressRunnable(this, uploaded, fileLength));
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            is.close();
        }
        handler.post(new TaskDispatcher(this, 22));

    }
}
