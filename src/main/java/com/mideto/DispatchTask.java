/*
 * Runs one of many deferred actions chosen by an integer kind, casting the stored payload and
 * argument to the types that case expects. Most kinds pass a value to a single callback, listener
 * or view. Kind 7 saves a capture as a ZIP, XML or CSV file, and kind 9 loads a ZIP, XML or WAV
 * file, both reporting progress through MainActivity. Each of these two ends by posting a result
 * task to the main looper; kind 9 posts a new DispatchTask of kind 8 so its callback runs there.
 * Kinds 2, 3 and 13 reach non-public members through the reflective helpers invoke and field.
 */
package com.mideto;

import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DispatchQueue;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;
import com.mideto.hscope.ui.AutomotiveMathChannelView;
import com.wit.witsdk.modular.sensor.modular.connector.roles.WitCoreConnect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run. Any value outside 0 to 14 falls through to the preview update at
     * the end of run.
     */
    public final int kind;
    /**
     * Payload and argument are untyped and each case casts them. A pair that does not match its
     * kind fails with ClassCastException only when run executes.
     */
    public final Object payload;
    public final Object argument;

    public DispatchTask(Object payload, int kind, Object argument) {
        this.kind = kind;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Fixes the kind to 2, which removes the operation from the list and applies its final state
     * to the fragment's view.
     */
    public DispatchTask(ArrayList list, Object operation, Object defaultSpecialEffectsController) {
        this.kind = 2;
        this.payload = list;
        this.argument = operation;
    }

    @Override
    public final void run() {
        // Collects the same XML text that case 7 writes to the data stream, so it can later become
        // the ZIP comment.
        String header = "";
        switch (this.kind) {
            case 0: {
                ThemeUpdateTask themeUpdateTask = (ThemeUpdateTask) this.payload;
                Bitmap bitmap = (Bitmap) this.argument;
                AutomotiveMathChannelView automotiveMathChannelView = (AutomotiveMathChannelView) themeUpdateTask.target;
                // Skips the update when no bitmap arrived or when App reports shutdown. Only then
                // is the background replaced and the view redrawn.
                if (bitmap != null && !App.isShutdown()) {
                    MathUtils.setBackgroundBitmap(automotiveMathChannelView, bitmap);
                    automotiveMathChannelView.invalidate();
                }
                return;
            }
            case 1: {
                ((CompositeCallback) this.payload).onWaveformLoaded((ParsedRecording) this.argument);
                return;
            }
            case 2: {
                ArrayList arrayList = (ArrayList) this.payload;
                Object operation = this.argument;
                // The contains check means a second run for the same operation does nothing,
                // because the first run already removed it.
                if (arrayList.contains(operation)) {
                    arrayList.remove(operation);
                    // Operation and its State are package-private in androidx.fragment: reached reflectively.
                    View view = ((androidx.fragment.app.Fragment) invoke(operation, "getFragment", null, null)).getView();
                    Object state = invoke(operation, "getFinalState", null, null);
                    // Calling getClass on the view throws NullPointerException when the fragment
                    // has no view, before applyState is reached.
                    view.getClass();
                    invoke(state, "applyState", View.class, view);
                }
                return;
            }
            case 3: {
                DispatchQueue dispatchQueue = (DispatchQueue) this.payload;
                Runnable runnable = (Runnable) this.argument;
                // These getClass calls throw NullPointerException early when either the queue or
                // the runnable is null.
                dispatchQueue.getClass();
                runnable.getClass();
                // offer returns false when the queue refuses the runnable; that case throws
                // instead of dropping the task silently.
                // enqueue is private: it offers the runnable (throwing when refused) and drains the queue.
                invoke(dispatchQueue, "enqueue", Runnable.class, runnable);
                return;
            }
            case 4: {
                ExtensionEmbeddingBackend.SplitListenerWrapper splitListenerWrapper = (ExtensionEmbeddingBackend.SplitListenerWrapper) this.payload;
                ArrayList arrayList = (ArrayList) this.argument;
                splitListenerWrapper.getCallback().accept(arrayList);
                return;
            }
            case 5: {
                String name = (String) this.payload;
                MultiCallback multiCallback = (MultiCallback) this.argument;
                // The cache file name is the given name plus ".zip". A readable cached archive
                // goes straight to the callback on the UI thread; otherwise it is downloaded.
                String zipName = name.concat(".zip");
                File file = FileUtils.getCacheFile(name.concat(".zip"));
                if (file.isFile() && file.exists() && file.canRead()) {
                    MainActivity.getInstance().runOnUiThread(new KeyValueRunnable(multiCallback, name, zipName, 0));
                } else {
                    MainActivity.getInstance();
                    // Shows the downloading message, then starts the fetch. FileDownloadCallback
                    // receives the zip name, the target file, the callback and the name.
                    MainActivity.postPair(R.string.downloading, 100);
                    ApiHelper.executeDownload(ApiClient.createService(DefaultSettingsHolder.defaultSettings).fetchUrl(name), new FileDownloadCallback(zipName, file, multiCallback, name));
                }
                return;
            }
            case 6: {
                ((PairCallback) this.payload).onPair("", (String) this.argument);
                return;
            }
            case 7: {
                ParsedRecording captureData = (ParsedRecording) this.payload;
                CompletionListener completionListener = (CompletionListener) this.argument;
                // Progress is reported in steps 1 to 5 across the save. The dialog opened on the
                // ZIP path has a maximum of 4.
                MainActivity.notifyIndexChanged(1);
                int sourceType = captureData.sourceType;
                // sourceType selects the format: 0 a ZIP archive, 1 an XML waveform, 2 CSV. Any
                // other value leaves result at -1, and the listener receives that value.
                int result = -1;
                if (sourceType != 0) {
                    if (sourceType != 1) {
                        if (sourceType == 2) {
                            result = CsvExporter.exportCapture(captureData);
                        }
                    } else {
                        result = WaveformXml.saveWaveform(captureData);
                    }
                } else {
                    int zipResult;
                    MainActivity.showProgressDialog(R.string.saving, 1, 4, null);
                    // Deletes a cached PNG named after the output file with "zip" replaced by
                    // "png"; for example, capture.zip gives capture.png.
                    File file = FileUtils.getCacheFile(captureData.outputFile.getName().replace("zip", "png"));
                    if (file.exists()) {
                        file.delete();
                    }
                    File dataFile = new File(FileUtils.getTempDir(), "data.hxml");
                    // An existing data.hxml is first truncated to zero length before the stream
                    // below rewrites it.
                    if (dataFile.exists()) {
                        try {
                            PrintWriter printWriter = new PrintWriter(dataFile);
                            printWriter.print("");
                            printWriter.close();
                        }
                        catch (FileNotFoundException fileNotFoundException) {
                            fileNotFoundException.printStackTrace();
                        }
                    }
                    FileOutputStream fileOutputStream = null;
                    boolean dataWritten = false;
                    try {
                        fileOutputStream = new FileOutputStream(dataFile);
                        ChannelStream channelStream = new ChannelStream(fileOutputStream);
                        // Each RecordingParser call writes its part to channelStream and returns
                        // the same text. Appending that text to header keeps the ZIP comment equal
                        // to the XML written to the stream.
                        header = RecordingParser.headerXml(captureData, channelStream);
                        MainActivity.notifyIndexChanged(1);
                        ArrayList channels = captureData.channels;
                        int channelCount = channels.size();
                        for (int i = 0; i < channelCount; i++) {
                            ChannelInfo2 channel = (ChannelInfo2) channels.get(i);
                            // Channel index 20 starts with a name tag instead of the data header.
                            // Both paths then write the sample buffer and the end tag.
                            if (channel.channelIndex == 20) {
                                header = header + RecordingParser.channelNameXml(channel, channelStream);
                                channelStream.writeBuffer(channel.samplesBuffer);
                                header = header + RecordingParser.channelEndTag(channel, channelStream);
                                continue;
                            }
                            header = header + RecordingParser.channelDataHeader(channel, channelStream);
                            channelStream.writeBuffer(channel.samplesBuffer);
                            header = header + RecordingParser.channelEndTag(channel, channelStream);
                        }
                        ArrayList extraChannels = captureData.extraChannels;
                        int extraCount = extraChannels.size();
                        for (int i = 0; i < extraCount; i++) {
                            String label = ((GraphLayer) extraChannels.get(i)).formatLabel(channelStream);
                            // A layer whose formatLabel returns null adds nothing to the header.
                            if (label == null) continue;
                            header = header + label;
                        }
                        channelStream.writeString("</data>");
                        header = header + "</data>";
                        MainActivity.notifyIndexChanged(2);
                        channelStream.close();
                        // Set only after the closing tag and the stream close succeed. Any
                        // IOException leaves it false, and the save then ends with -1.
                        dataWritten = true;
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                    } finally {
                        FileUtils.closeQuietly(fileOutputStream);
                    }
                    MainActivity.notifyIndexChanged(3);
                    // Pack every file of the temp folder into the archive; the header XML becomes the zip comment.
                    File outputFile = captureData.outputFile;
                    // A single 512 KiB (524288-byte) buffer is reused to copy every entry.
                    byte[] buffer = new byte[524288];
                    try {
                        ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
                        zipOutputStream.setComment(header);
                        File tempDir = FileUtils.getTempDir();
                        if (tempDir != null) {
                            // Each file in the temp directory becomes one flat entry named after
                            // the file, including the data.hxml written above.
                            for (File entryFile : tempDir.listFiles()) {
                                zipOutputStream.putNextEntry(new ZipEntry(entryFile.getName()));
                                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(entryFile.getPath()), 524288);
                                int read;
                                while ((read = inputStream.read(buffer, 0, 524288)) != -1) {
                                    zipOutputStream.write(buffer, 0, read);
                                }
                                inputStream.close();
                            }
                            zipOutputStream.close();
                        }
                        zipResult = 0;
                    }
                    catch (FileNotFoundException fileNotFoundException) {
                        fileNotFoundException.printStackTrace();
                        zipResult = -1;
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                        zipResult = -1;
                    }
                    MainActivity.notifyIndexChanged(4);
                    // Success needs a fully written data.hxml, the zip and the deletion of
                    // data.hxml; if any of these fails result stays -1.
                    if (zipResult != 0) {
                        result = zipResult;
                    } else if (dataWritten && dataFile.delete()) {
                        result = 0;
                    }
                }
                // With scoped storage, a successful save is also copied to a shared folder:
                // "Automotive" for channelMode 1 or 3, "Scope" for any other mode.
                if (result == 0 && DocumentStorage.isScopedStorage()) {
                    String folder = captureData.channelMode != 1 && captureData.channelMode != 3 ? "Scope" : "Automotive";
                    DocumentStorage.copyFileTo(captureData.outputFile, folder);
                }
                MainActivity.notifyIndexChanged(5);
                // The result is delivered on the main thread through a DeferredTask of kind 3,
                // whether or not the save failed.
                new Handler(Looper.getMainLooper()).post(new DeferredTask(result, 3, completionListener));
                return;
            }
            case 8: {
                ((WaveformCallback) this.payload).onWaveformLoaded((ParsedRecording) this.argument);
                return;
            }
            case 9: {
                File file = (File) this.payload;
                WaveformCallback waveformCallback = (WaveformCallback) this.argument;
                MainActivity.notifyIndexChanged(1);
                // jnia is reset before any file type is parsed.
                jnia.reset();
                // The format is chosen by extension alone: zip and xml go to their parsers and wav
                // is decoded here. Any other extension leaves the capture null.
                String extension = FileUtils.getFileExtension(file);
                ParsedRecording captureData = null;
                if (extension.equals("zip")) {
                    captureData = RecordingParser.importArchive(file);
                }
                if (extension.equals("xml")) {
                    captureData = WaveformXml.loadWaveform(file);
                }
                ParsedRecording loadedCapture = captureData;
                if (extension.equals("wav")) {
                    loadedCapture = null;
                    if (file.exists()) {
                        captureData = new ParsedRecording();
                        loadedCapture = captureData;
                        captureData.endianness = 2;
                        captureData.settings.mode = "WAV Import";
                        captureData.settings.setSignalName(FileUtils.stripExtension(file.getName()));
                        captureData.settings.timestamp = System.currentTimeMillis();
                        try {
                            WavFile wavFile = WavFile.open(file);
                            captureData.offsetX = wavFile.offset;
                            captureData.sampleCount = (int) wavFile.frameCount;
                            // The frame count is cast to int and also passed to jnia.setFlag.
                            jnia.setFlag(captureData.sampleCount);
                            captureData.timebase = (int) wavFile.sampleRate;
                            // The dialog maximum is sampleCount / 1000, matching the framesRead /
                            // 1000 progress reported below; for example, 48000 frames give a
                            // maximum of 48.
                            MainActivity.showProgressDialog(R.string.loading, 1, captureData.sampleCount / 1000, null);
                            int channelCount = wavFile.channelCount;
                            // At most four channels are created, even when the file holds more.
                            for (int n = 0; n < channelCount && n < 4; ++n) {
                                ChannelInfo2 channel = captureData.addChannel(n, true);
                                channel.scaleText = "%";
                                ((Buffer) channel.samplesBuffer).limit(captureData.sampleCount * 4);
                            }
                            // Buffers 0 to 3 are fetched whatever the channel count. Only buffers
                            // for channels below both channelCount and 4 are written.
                            FloatBuffer[] buffers = new FloatBuffer[]{captureData.getChannelFloatBuffer(0), captureData.getChannelFloatBuffer(1), captureData.getChannelFloatBuffer(2), captureData.getChannelFloatBuffer(3)};
                            // Holds up to 10080 frames per read, with channelCount interleaved
                            // values per frame.
                            double[] samples = new double[channelCount * 10080];
                            ArrayList list = captureData.channels;
                            long framesRead = 0L;
                            int frames;
                            do {
                                frames = wavFile.readFrames(samples);
                                // Samples are interleaved per frame; only the first four channels are kept.
                                int i = 0;
                                // With 6 channels, one frame uses i 0 to 5. Channels 4 and 5 still
                                // advance i but are not stored, which keeps the next frame
                                // aligned.
                                while (i < frames * channelCount) {
                                    for (int j = 0; j < channelCount; ++j) {
                                        // Each sample is multiplied by 100 to match the "%" scale;
                                        // for example, 0.25 becomes 25.0. The channel's minimum
                                        // and maximum are widened to include it.
                                        double d = samples[i] * 100.0;
                                        ++i;
                                        if (j < 4) {
                                            ChannelInfo2 channel = (ChannelInfo2) list.get(j);
                                            if (d > channel.voltageMax) {
                                                channel.voltageMax = d;
                                            }
                                            if (d < channel.voltageMin) {
                                                channel.voltageMin = d;
                                            }
                                            buffers[j].put((float) d);
                                        }
                                    }
                                }
                                framesRead += (long) frames;
                                MainActivity.notifyIndexChanged((int) (framesRead / 1000L));
                            } while (frames != 0);
                            if (wavFile.inputStream != null) {
                                wavFile.inputStream.close();
                                wavFile.inputStream = null;
                            }
                            // The stream is closed and cleared first; the state is then marked
                            // CLOSED.
                            wavFile.ioState = IoState.CLOSED;
                        }
                        catch (Exception exception) {
                            exception.printStackTrace();
                            // Any exception while decoding discards the whole capture, so the
                            // corrupted-file toast is shown.
                            loadedCapture = null;
                        }
                    }
                }
                MainActivity.notifyIndexChanged(2);
                if (loadedCapture == null) {
                    App.showToastResource(R.string.err_file_corrupted);
                } else {
                    // Only a loaded capture reports progress. The callback below is posted either
                    // way and receives null on failure.
                    loadedCapture.reportProgress();
                }
                // Reposting as kind 8 makes the callback run on the main thread instead of on this
                // worker.
                new Handler(Looper.getMainLooper()).post(new DispatchTask(waveformCallback, 8, loadedCapture));
                return;
            }
            case 10: {
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.payload;
                JobParameters jobParameters = (JobParameters) this.argument;
                // Passing false tells JobScheduler the job is finished and needs no reschedule.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            }
            case 11: {
                ((ResourcesCompat.FontCallback) this.payload).onFontRetrieved((Typeface) this.argument);
                return;
            }
            case 12: {
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper windowLayoutChangeCallbackWrapper = (SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) this.payload;
                WindowLayoutInfo windowLayoutInfo = (WindowLayoutInfo) this.argument;
                windowLayoutChangeCallbackWrapper.getCallback().accept(windowLayoutInfo);
                return;
            }
            case 13: {
                ViewTransition viewTransition = (ViewTransition) this.payload;
                View[] views = (View[]) this.argument;
                // A value of -1 in either tag field means that tag is neither set nor cleared.
                int setsTag = (Integer) field(viewTransition, "mSetsTag"), clearsTag = (Integer) field(viewTransition, "mClearsTag");
                if (setsTag != -1) {
                    for (View view : views) {
                        // Each view stores the current System.nanoTime under setsTag.
                        view.setTag(setsTag, Long.valueOf(System.nanoTime()));
                    }
                }
                if (clearsTag != -1) {
                    int length = views.length;
                    for (int n = 0; n < length; ++n) {
                        // Clearing writes null under clearsTag on every view, after any setting
                        // above.
                        views[n].setTag(clearsTag, null);
                    }
                }
                return;
            }
            case 14: {
                WitCoreConnect witCoreConnect = (WitCoreConnect) this.payload;
                byte[] data = (byte[]) this.argument;
                witCoreConnect.observerServer.notifyObservers(data);
                return;
            }
        }
        // Reached for any kind outside 0 to 14. It shows the bitmap as the waveform preview of the
        // adapter's file item.
        CallbackAdapter2 callbackAdapter2 = (CallbackAdapter2) this.payload;
        Bitmap bitmap = (Bitmap) this.argument;
        FileListAdapter.FileItemViewHolder fileItemViewHolder = (FileListAdapter.FileItemViewHolder) callbackAdapter2.target;
        fileItemViewHolder.waveformPreview.setImageBitmap(bitmap);
    }

    /**
     * Searches the runtime class and then each superclass for a declared method with that name. It
     * matches no parameters when type is null, or one parameter of that type otherwise. Reflective
     * failures are rethrown as IllegalStateException.
     */
    private static Object invoke(Object target, String name, Class<?> type, Object arg) {
        try {
            java.lang.reflect.Method m = null;
            for (Class<?> c = target.getClass(); m == null && c != null; c = c.getSuperclass()) {
                try {
                    m = type == null ? c.getDeclaredMethod(name) : c.getDeclaredMethod(name, type);
                } catch (NoSuchMethodException ignored) {
                }
            }
            m.setAccessible(true);
            return type == null ? m.invoke(target) : m.invoke(target, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks up the field only in the runtime class, not in its superclasses, and makes it
     * accessible before reading. Lookup or access failures become IllegalStateException.
     */
    private static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
