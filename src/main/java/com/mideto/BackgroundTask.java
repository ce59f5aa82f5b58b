/*
 * Runs one of three jobs on its own thread, chosen by taskType. Type 0 writes a Session to a PDF
 * in the app cache directory and posts the file to the main looper. Type 1 repeatedly reads
 * endpoint 1 of the controller's USB device into a shared buffer while a port is set. Any other
 * type finds the first png in a zip archive, post-processes and caches it as a png, and hands the
 * bitmap to a CallbackAdapter2 on the UI thread. run() casts argument and target differently for
 * each type, so the caller must pair them to match taskType.
 */
package com.mideto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Looper;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class BackgroundTask extends Thread {

    public final int taskType;
    /**
     * Cast by run() according to taskType: a Session for 0, the byte[] receive buffer for 1, and a
     * File, possibly null, for any other type.
     */
    public final Object argument;
    /**
     * Cast by run() according to taskType: a ScopeView for 0, a ScopeController2 for 1, and a
     * CallbackAdapter2 otherwise; a mismatched object fails with ClassCastException inside run().
     */
    public final Object target;

    public BackgroundTask(Object argument, int taskType, Object target) {
        super();
        this.taskType = taskType;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Builds the USB read job; the single 64-byte array becomes argument and is reused by every
     * request in the loop, so each read overwrites the previous bytes.
     */
    public BackgroundTask(ScopeController2 usb2Scope) {
        super();
        taskType = 1;
        target = usb2Scope;
        argument = new byte[64];
    }

    @Override
    public void run() {
        int taskType = this.taskType;
        Bitmap bitmap = null;

        if (taskType != 0) {
            if (taskType != 1) {
                // Load bitmap
                File file = (File) argument;

                if (file != null) {
                    File file2; // cache file
                    // The cache name is the archive name with every "zip" replaced by "png", since
                    // String.replace swaps all occurrences: scope.zip becomes scope.png, and
                    // zipdata.zip becomes pngdata.png.
                    file2 = FileUtils.getCacheFile(file.getName().replace("zip", "png"));

                    // When a cached file exists it is decoded directly and the archive is never
                    // opened; if that decode returns null, nothing is sent.
                    if (file2.exists()) {
                        // The cache bitmap exists
                        bitmap = BitmapFactory.decodeFile(file2.getPath());
                    } else {
                        // Cache the original bitmap
                        try {
                            ZipFile zipFile = new ZipFile(file); // throws IOException
                            try {
                                // Entries are scanned in archive order, and the loop stops at the
                                // first entry with a png extension whether or not it decodes.
                                for (ZipEntry entry : Collections.list(zipFile.entries())) {
                                    // Use the first png entry
                                    if (FileUtils.getExtension(entry.getName()).equals("png")) {
                                        // Get the stream
                                        InputStream stream = zipFile.getInputStream(entry);
                                        // Create bitmap from stream
                                        Bitmap origBitmap = BitmapFactory.decodeStream(stream);
                                        // An undecodable png ends the search without trying later
                                        // entries and without writing a cache file, so bitmap
                                        // stays null.
                                        if (origBitmap == null) {
                                            break;
                                        }

                                        // Post processing and cache it
                                        Bitmap bitmap2 = MathUtils.blurBitmap(origBitmap);
                                        // The processed bitmap is written to the cache before the
                                        // original is recycled, so the next run for the same
                                        // archive takes the cached branch.
                                        MathUtils.saveBitmapPng(file2, bitmap2);
                                        origBitmap.recycle();
                                        // The finally block below closes the archive again; under
                                        // the Closeable contract a second close has no effect.
                                        zipFile.close();

                                        // Use the post processed bitmap
                                        bitmap = bitmap2;
                                        break;
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    zipFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            // Reached when the ZipFile constructor fails, for example when the
                            // file is missing or is not a zip archive; bitmap stays null.
                            e.printStackTrace();
                        }
                    }
                }

                // Send result
                if (bitmap != null) {
                    // Delivery runs on the UI thread of the activity from
                    // MainActivity.getInstance(), passing the callback, the constant 15 and the
                    // bitmap to DispatchTask; when no bitmap was produced nothing is posted, so
                    // the callback gets no notice of a failure.
                    Activity activity = MainActivity.getInstance();
                    CallbackAdapter2 callback = (CallbackAdapter2) target;
                    activity.runOnUiThread(new DispatchTask(callback, 15, bitmap));
                }

            } else {
                // case 1
                while (((ScopeController2) target).port != null) {
                    // The port is re-read on each pass, so setting it to null from elsewhere ends
                    // the loop at the next check.
                    UsbScopeDevice device = ((ScopeController2) target).port;
                    byte[] buffer = (byte[]) argument;

                    int length = 0;
                    // Each request asks for the whole buffer, which is 64 bytes when built by the
                    // single-argument constructor.
                    int len = buffer.length;

                    int rxed = 0;

                    // Create a USB request.
                    UsbRequest req = new UsbRequest();

                    // A NullPointerException, for example from a null connection or interface, is
                    // treated as a zero-byte read and so ends the loop below.
                    try {
                        // Initialize the request with endpoint 1 of the device interface.
                        req.initialize(device.connection, device.usbInterface.getEndpoint(1));

                        // Set the buffer.
                        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
                        // Queue the request; failures are only logged.

                        if (!req.queue(byteBuffer, len)) {
                            // A failed queue is logged and ends the loop without waiting.
                            new IOException("Error queueing request.").printStackTrace();
                            // This break still runs the finally block, so the request is closed
                            // before the loop exits.
                            break;
                        }

                        // requestWait blocks until a queued request on this connection completes;
                        // a null result is only logged, and the buffer position is read anyway.
                        UsbRequest response = device.connection.requestWait();
                        if (response == null) {
                            new IOException("Null response").printStackTrace();
                        }

                        // The buffer position after completion is taken as the received byte
                        // count; a 10-byte packet, for example, leaves position 10.
                        rxed = byteBuffer.position();
                        if (rxed <= 0) {
                            rxed = 0;
                        }
                    } catch (NullPointerException nullPointerException) {
                        rxed = 0;
                    } finally {
                        // Runs on every path out of the try, including the queue-failure break and
                        // the NullPointerException case.
                        req.close();
                    }

                    length = rxed;

                    // Only a read of exactly 10 bytes triggers dataReader.read on dataBuffer, and
                    // that call holds the controller's lock so it does not overlap other code
                    // synchronized on the same object; any other non-zero count is ignored and the
                    // loop continues.
                    if (length == 10) {
                        synchronized (((ScopeController2) target).lock) {
                            ((ScopeController2) target).dataReader.read(((ScopeController2) target).dataBuffer);
                        }
                    }

                    // A zero-byte read ends the thread even while the port is still set.
                    if (length == 0) {
                        break;
                    }
                }
            }

        } else {
            // case 0: Export PDF
            // Short delay before starting the export
            try {
                // An interrupt during the initial 100 ms wait is passed to
                // ErrorUtils.throwRuntime, and the export is skipped.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                ErrorUtils.throwRuntime(e);
                return;
            }

            MainActivity.updateDrawRect(R.string.loading, 1, 5, null);

            // The PDF takes its name from the header's signal name, so a name of Sensor gives
            // Sensor.pdf; the title is the header serial, or else the value getString2 returns for
            // "setRepT" with "HScope Report".
            String fileName = ((Session) argument).header.getSignalName();
            String deviceTitle;
            VehicleInfo header = ((Session) argument).header;
            if (header.serial != null) {
                deviceTitle = header.serial;
            } else {
                deviceTitle = FeatureFlags2.getString2("setRepT", "HScope Report");
            }

            File location = null;
            if (fileName == null) {
                // Written into the cache directory; FileOutputStream truncates an existing file,
                // so exporting under the same name replaces the earlier report.
                location = new File(App.context.getCacheDir(), "Report.pdf");
            } else {
                location = new File(App.context.getCacheDir(), fileName + ".pdf");
            }

            try {
                FileOutputStream fileOutputStream = new FileOutputStream(location);
                PdfReport.write((ScopeView) target, (Session) argument, fileOutputStream, deviceTitle);

                fileOutputStream.close();
                ((ScopeView)target).setDrawingCacheEnabled(false);
            } catch (FileNotFoundException e) {
                // Any failure to open or write shows the err_save text followed by the absolute
                // path and returns before refreshUi, so no TaskDispatcher is posted.
                e.printStackTrace();
                App.showToast(App.context.getResources().getString(R.string.err_save) + " " + location.getAbsolutePath());
                return;
            } catch (IOException e) {
                e.printStackTrace();
                App.showToast(App.context.getResources().getString(R.string.err_save) + " " + location.getAbsolutePath());
                return;
            }

            // After a successful write the UI is refreshed and the file is given to a
            // TaskDispatcher with the constant 23, posted through a Handler on the main looper
            // because this code runs on the worker thread.
            MainActivity.refreshUi();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new TaskDispatcher(location,23));
        }
    }
}
