/*
 * Runnable with four untyped parameters whose meaning depends on taskType: 0 finishes one
 * file-preview load step, 1 shrinks a JPEG and adds it to a recording zip, 2 removes one entry
 * from such a zip, and any other value uploads a report file and downloads the reply. Both zip
 * edits copy the kept entries into a new temp zip in the cache, rewrite the archive's XML comment
 * with an adjusted cachedJpegCount, then copy the temp file over the original and, under scoped
 * storage, into the document folder. The casts in each branch set the parameter order callers must
 * follow.
 */
package com.mideto;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public final class MediaTask implements Runnable {
    public final int taskType;
    public final Object param1;
    public final Object param2;
    public final Object param3;
    public final Object param4;

    public MediaTask(Object param1, Object param2, Object param3, Object param4, int taskType) {
        this.taskType = taskType;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                FilePreviewDialog gallery = (FilePreviewDialog) param1;
                View loadingTitle = (View) param2;
                View loadingBar = (View) param3;
                FileTask fileTask = (FileTask) param4;
                // Counts down the gallery's outstanding loads; the loading views hide only at
                // zero, while refresh and the next file task run on every call.
                gallery.pendingTasks--;
                if (gallery.pendingTasks == 0) {
                    loadingTitle.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                }
                gallery.refresh(gallery.items);
                fileTask.execute();
                break;

            case 1:
                File tmpImageFile = (File) param1;
                File recordingFile = (File) param2;
                String recordingDir = (String) param3;
                Task2 imagePreviewListener = (Task2) param4;
                // Resize
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode only fills outWidth and outHeight; BitmapFactory returns no
                // bitmap when only bounds are asked for.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tmpImageFile.getAbsolutePath(), options);
                int width_tmp = options.outWidth;
                int height_tmp = options.outHeight;

                // A 4000×3000 image gives 2 and 2, so sample size 2 and about 2000×1500; with a
                // side under 1500 the size is 0, which BitmapFactory treats as 1, keeping full
                // size.
                int half_sample_width = width_tmp / 1500;
                int half_sample_height = height_tmp / 1500;

                int sample_size = Math.min(half_sample_width, half_sample_height);

                options.inJustDecodeBounds = false;
                options.inSampleSize = sample_size;
                Bitmap bitmap = BitmapFactory.decodeFile(tmpImageFile.getAbsolutePath(), options);

                // If decoding fails, the temp file is left as it was and is still added to the
                // archive below.
                if (bitmap != null) {
                    // Save to jpeg file
                    try (FileOutputStream out = new FileOutputStream(tmpImageFile)) {
                        // Overwrites the temp image in place as a JPEG at quality 75.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
                        bitmap.recycle();
                    } catch (IOException ioException) {
                        // Propagates unchanged, as an unchecked throw
                        throw sneakyThrow(ioException);
                    }
                }
                // Save to archive
                try {
                    File tempFile = FileUtils.createCacheFile("tmp", ".zip");
                    FileOutputStream fos = new FileOutputStream(tempFile, true);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    ZipOutputStream zos = new ZipOutputStream(bos);
                    byte[] buffer = new byte[65535];
                    ZipEntry ze;
                    final int BUFFER_SIZE = 65535;
                    int len;
                    ZipFile zipFile = new ZipFile(recordingFile);
                    Enumeration<? extends ZipEntry> e = zipFile.entries();
                    BufferedInputStream bis;
                    while (e.hasMoreElements()) {
                        ze = e.nextElement();
                        ZipEntry copyEntry = new ZipEntry(ze);
                        // The copied entry keeps the source's compressed size, but ZipOutputStream
                        // compresses again; -1 clears it so a mismatch does not raise a
                        // ZipException.
                        copyEntry.setCompressedSize(-1);
                        zos.putNextEntry(copyEntry);
                        bis = new BufferedInputStream(zipFile.getInputStream(ze));
                        while ((len = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            zos.write(buffer, 0, len);
                        }
                        bis.close();
                    }

                    // Add new image
                    FileInputStream finr = new FileInputStream(tmpImageFile);
                    bis = new BufferedInputStream(finr, BUFFER_SIZE);
                    // The entry is named after the current Unix time in seconds; if an entry of
                    // that name already exists, putNextEntry throws a ZipException, an IOException
                    // caught below, and the original file is not replaced.
                    String filename = Long.toString(System.currentTimeMillis() / 1000) + ".jpg";
                    ze = new ZipEntry(filename);
                    zos.putNextEntry(ze);
                    while ((len = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                    bis.close();

                    // Update comment
                    String xmlString = RecordingReader.readArchiveComment(recordingFile);
                    if (xmlString != null && !xmlString.isEmpty()) {
                        ParsedRecording parsed = RecordingParser.parseXml(xmlString);
                        if (parsed != null) {
                            parsed.cachedJpegCount += 1;
                            xmlString = RecordingParser.toXml(parsed);
                            zos.setComment(xmlString);
                        }
                    }

                    // Finish
                    zos.close();

                    FileUtils.copyFile(tempFile, recordingFile);
                    if (DocumentStorage.isScopedStorage())
                        DocumentStorage.copyFileTo(recordingFile, recordingDir);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                imagePreviewListener.execute();
                break;
            case 2:
                File archiveFile = (File) param1;
                String entryPath = (String) param2;
                String destPath = (String) param3;
                Task2 deleteListener = (Task2) param4;
                try {
                    File tempFile = FileUtils.createCacheFile("tmp", ".zip");
                    FileOutputStream fos = new FileOutputStream(tempFile, true);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    ZipOutputStream zos = new ZipOutputStream(bos);
                    byte[] buffer = new byte[65535];
                    ZipEntry ze;
                    final int BUFFER_SIZE = 65535;
                    int len;
                    ZipFile zipFile = new ZipFile(archiveFile);
                    Enumeration<? extends ZipEntry> e = zipFile.entries();
                    BufferedInputStream bis;

                    boolean fileExists = false;
                    while (e.hasMoreElements()) {
                        ze = e.nextElement();
                        // Names must match exactly; the matching entry is left out, and every
                        // other entry is copied.
                        if (ze.getName().equals(entryPath)) {
                            fileExists = true;
                            continue;
                        }
                        // Process other files
                        ZipEntry copyEntry = new ZipEntry(ze);
                        copyEntry.setCompressedSize(-1);
                        zos.putNextEntry(copyEntry);
                        bis = new BufferedInputStream(zipFile.getInputStream(ze));
                        while ((len = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            zos.write(buffer, 0, len);
                        }
                        bis.close();
                    }

                    if (fileExists) {
                        // Update comment
                        String xmlString = RecordingReader.readArchiveComment(archiveFile);
                        if (xmlString != null && !xmlString.isEmpty()) {
                            ParsedRecording parsed = RecordingParser.parseXml(xmlString);
                            if (parsed != null) {
                                parsed.cachedJpegCount -= 1;
                                xmlString = RecordingParser.toXml(parsed);
                                zos.setComment(xmlString);
                            }
                        }
                        // Finish
                        zos.close();

                        FileUtils.copyFile(tempFile, archiveFile);
                        if (DocumentStorage.isScopedStorage())
                            DocumentStorage.copyFileTo(archiveFile, destPath);
                    } else {
                        // Entry not found: nothing is written and the listener is not notified
                        return;
                    }
                } catch (FileNotFoundException e) {
                    // On an I/O failure the original archive stays, and the listener still runs.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                deleteListener.execute();
                break;

            default:
                File file = (File) param1;
                String boundary = (String) param2;
                File destFile = (File) param3;
                PairCallback downloadCallback = (PairCallback) param4;

                MainActivity.getInstance().postPair(R.string.downloading, 100);

                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();

                multipartBuilder.setType(MultipartBody.FORM);

                ContentResolver resolver = MainActivity.getInstance().getContentResolver();

                // MediaType's get throws IllegalArgumentException for a malformed type; the body
                // is then built with a null type.
                MediaType mediaType = null;
                try {
                    mediaType = MediaType.Companion.get("multipart/form-data");
                } catch (IllegalArgumentException ignored) {
                }

                // Part 0 streams the file through a file URI under "report"; part 1 sends the
                // boundary string as "waveform_id". The parts are read back by index below, so
                // this adding order must match the uploadReport arguments.
                multipartBuilder.addFormDataPart("report", file.getName(),
                        new UriRequestBody2(mediaType, resolver, Uri.fromFile(file)));

                multipartBuilder.addFormDataPart("waveform_id", boundary);

                MultipartBody multipartBody = multipartBuilder.build();

                CloudWaveformApi apiService = ApiClient.createService(DefaultSettingsHolder.defaultSettings);
                Call<ResponseBody> call = apiService.uploadReport(
                        multipartBody.parts().get(0),
                        multipartBody.parts().get(1)
                );

                // The reply is downloaded synchronously and passed to a MultiCallback with
                // destFile and 14.
                ApiHelper.executeDownload(call, new MultiCallback(destFile, 14, downloadCallback));
                break;
        }
    }

    /**
     * T is inferred as RuntimeException at the call, so the checked exception needs no throws
     * clause; the cast is erased, so the original object is thrown. The RuntimeException return
     * type only lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
