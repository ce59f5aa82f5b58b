/*
 * Saves a downloaded stream to file. It copies the input in 64 KiB chunks and reports percentage
 * progress to MainActivity after each chunk. Then it posts a KeyValueRunnable built from callback,
 * url and name onto the UI thread. The input stream is closed on every path, and refreshUi runs
 * afterwards unless closing failed. A null stream skips straight to refreshUi.
 */
package com.mideto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.mideto.hscope.MainActivity;

public final class FileDownloadCallback implements StreamConsumer {
    public final File file;
    public final MultiCallback callback;
    public final String url;
    public final String name;

    public FileDownloadCallback(String name, File file, MultiCallback callback, String url) {
        this.name = name;
        this.file = file;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void onStreamReady(String tag, InputStream inputStream, long total) {
        
        if (inputStream != null) {
            try {
                // Try-with-resources closes the file before the outer finally closes the input;
                // read or write errors surface as RuntimeException.
                try (OutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] bArr = new byte[64 * 1024];
                    long downloadedSize = 0;
                    
                    while (true) {
                        int count = inputStream.read(bArr);
                        if (count == -1) {
                            break;
                        }
                        fileOutputStream.write(bArr, 0, count);
                        downloadedSize += count;
                        // Percent of total: 32768 of 131072 bytes gives 25. total must be above
                        // zero, since a zero total makes this long division throw
                        // ArithmeticException.
                        MainActivity.getInstance().notifyIndexChanged((int) ((downloadedSize * 100) / total));
                    }

                    fileOutputStream.flush();
                    MainActivity.getInstance().runOnUiThread(new KeyValueRunnable(this.callback, url, name, 1));
                }
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    inputStream.close();
                }
                catch (IOException closeError) {
                    ErrorUtils.throwRuntime(closeError);
                    return;
                }
            }
        }
        MainActivity.getInstance().refreshUi();
    }
}
