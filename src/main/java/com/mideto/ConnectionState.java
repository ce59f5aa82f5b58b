/*
 * Starts waveform loads from the cloud or from a local file, and exports the current file in a
 * chosen format. The heavy work runs on single-thread executors or an ExportTask, and results come
 * back through callback objects. The synchronized methods check the volatile state field before
 * starting, so a second request made while one is running is dropped. exportCapture and loadFile
 * show a loading message before queuing a DispatchTask.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.Network.API.Models.CloudWaveform;
import com.mideto.hscope.R;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * Only state 0 accepts new work. Requests move it to 2, and the export path in setFormat
 * moves it to 3.
 */
public class ConnectionState {
    public volatile int state;
    public volatile File file;

    public ConnectionState() {}

    public static File previewFile() {
        return new File(FileUtils.getTempDir(), "preview.png");
    }

    public static String getNextFile() {
        return previewFile().getPath();
    }

    public static void exportCapture(ParsedRecording capture, CompletionListener c) {
        MainActivity.updateDrawRect(R.string.loading, 1, 5, null);
        // Each call creates a new single-thread executor for just this one task.
        Executors.newSingleThreadExecutor().execute(new DispatchTask(capture, 7, c));
    }

    public static void loadFile(File input, WaveformCallback cb) {
        MainActivity.updateDrawRect(R.string.loading, 1, 4, null);
        Executors.newSingleThreadExecutor().execute(new DispatchTask(input, 9, cb));
    }

    public synchronized void loadFromCloud(CloudWaveform cw, Session reporter, WaveformCallback callback) {
        if (this.state != 0) {
            return;
        }
        this.state = 2;

        // An open reporter on the session is closed before the download begins.
        if (reporter.reporter.isOpen()) {
            reporter.reporter.close();
        }

        // The CompositeCallback receives this object, so it can reach the state field when the
        // download finishes.
        cw.download(new CompositeCallback(this, cw, callback));
    }

    public synchronized void loadFromFile(File file, Session record, WaveformCallback c) {
        // The checks run in this order: permission, then file existence, then state. A missing
        // permission or a missing file therefore returns with state still 0.
        if (!FileUtils.checkStoragePermission(false)) {
            return;
        }
        if (!file.exists() || !file.isFile()) {
            return;
        }
        if (this.state != 0) {
            return;
        }
        this.state = 2;

        ScopeConnection2 r = record.reporter;
        if (r.isOpen()) {
            r.close();
        }
        loadFile(file, new MultiCallback(this, 16, c));
    }

    public synchronized void setFormat(int formatIdx) {
        if (this.state != 0) {
            return;
        }

        File dir = this.file;
        String ext = null;
        // Only indexes 0..4 map to an extension. Any other value passes a null extension to
        // withFileExtension.
        if (formatIdx >= 0) {
            String[] extensions = ParsedRecording.FILE_EXTENSIONS;
            if (formatIdx < 5) {
                ext = extensions[formatIdx];
            }
        }
        File out = FileUtils.withFileExtension(dir, ext);

        // Format 3 goes straight to the exporter and leaves state at 0. Every other format sets
        // state 3 and exports a new ParsedRecording of the current file to out.
        if (formatIdx == 3) {
            MainActivity.getExporter().export(out);
        } else {
            this.state = 3;
            ParsedRecording capture = new ParsedRecording();
            capture.outputFile = this.file;

            ExportTask exportTask = new ExportTask();
            exportTask.outputFile = out;
            exportTask.listener = new MultiCallback(this, 17, out);

            exportTask.execute(capture);
        }
    }
}
