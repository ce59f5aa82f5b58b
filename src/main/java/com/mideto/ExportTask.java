/*
 * Converts a saved recording into another file format. It runs either as an AsyncTask that reports
 * the Integer result (0 on success, -1 otherwise) to listener on the UI thread, or synchronously
 * through run. doInBackground loads the source by its extension and picks the writer from the
 * extension of outputFile. On success under scoped storage it also copies the result into a shared
 * folder. outputFile must be set before execution; run sets it from the capture itself.
 */
package com.mideto;

import android.os.AsyncTask;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs one export off the UI thread and passes the Integer result to listener. params[0] must be a
 * ParsedRecording.
 */
public final class ExportTask extends AsyncTask implements Runnable {

  public MultiCallback listener;
  public File outputFile;
  public ConnectionState state;
  public ParsedRecording capture;

  public ExportTask() {
  }

  /** Runnable form: exports capture to its own output file, then frees the export state. */
  public ExportTask(ConnectionState state, ParsedRecording capture, int kind) {
    this.state = state;
    this.capture = capture;
  }

  @Override
  public final void run() {
    outputFile = capture.outputFile;
    doInBackground(new ParsedRecording[]{capture});
    // Clears the shared export state once the synchronous export returns, whatever its result.
    state.state = 0;
  }

  @Override // android.os.AsyncTask
  public final Object doInBackground(Object[] params) {
    int result = -1;
    if (params != null && params.length >= 1) {
      ParsedRecording recording = (ParsedRecording) params[0];
      recording.outputFile.getName();
      String extension = FileUtils.getFileExtension(recording.outputFile);
      File source = recording.outputFile;
      // ZIP and XML sources are loaded again from disk; any other extension uses the passed
      // recording as it is.
      if (extension.equals("zip")) {
        recording = RecordingParser.importArchive(source);
      }
      if (extension.equals("xml")) {
        recording = WaveformXml.loadWaveform(source);
      }
      String targetExtension = FileUtils.getFileExtension(this.outputFile);
      recording.outputFile = this.outputFile;
      // sourceType becomes the index of the target extension among the first five known
      // extensions, or -1 if none of them matches.
      int sourceType = -1;
      for (int i = 0; i < 5; i++) {
        String candidate = ParsedRecording.FILE_EXTENSIONS[i];
        if (candidate.equals(targetExtension)) {
          sourceType = i;
          break;
        }
      }
      recording.sourceType = sourceType;
      if (targetExtension.equals("csv")) {
        result = CsvExporter.exportCapture(recording);
      }
      if (targetExtension.equals("xml")) {
        result = WaveformXml.saveWaveform(recording);
      }
      if (targetExtension.equals("wav")) {
        if (recording.outputFile != null) {
          recording.outputFile.exists();
          // This is the progress total for the saving dialog; for example, 50000 samples give 50.
          int channelLength = recording.sampleCount / 1000;
          FileOutputStream fileOutputStream = null;
          MainActivity.updateDrawRect(R.string.saving, 1, channelLength, null);
          try {
            try {
              fileOutputStream = new FileOutputStream(recording.outputFile);
              ChannelStream channelStream = new ChannelStream(fileOutputStream);
              // The header must be written before the samples, and progress step 1 is reported
              // between the two.
              WavWriter.writeWavHeader(recording, channelStream);
              MainActivity.notifyIndexChanged(1);
              WavWriter.writeSamples(recording, recording.sampleCount, channelStream);
              channelStream.close();
              result = 0;
            } finally {
              FileUtils.closeQuietly(fileOutputStream);
            }
          } catch (IOException e) {
            // a write error leaves the result at -1, so the export is not reported as done
          }
        }
      }
      // Channel modes 1 and 3 are copied to the Automotive folder, and all other modes to Scope.
      if (result == 0 && DocumentStorage.isScopedStorage()) {
        String directory = ((recording.channelMode == 1 || recording.channelMode == 3) ? "Automotive" : "Scope");
        DocumentStorage.copyFileTo(recording.outputFile, directory);
      }
      return Integer.valueOf(result);
    }
    // Missing or empty params report failure without touching any file.
    return -1;
  }

  @Override // android.os.AsyncTask
  public final void onPostExecute(Object result) {
    Integer value = (Integer) result;
    if (this.listener != null) {
      this.listener.onComplete(value);
    }
  }
}
