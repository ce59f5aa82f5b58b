/*
 * Runs one file-list job on a recording, chosen by kind. The jobs are rewriting the settings
 * stored in its archive comment, deleting it and its sidecar files, decrementing its image count,
 * or posting a DeferredCounterTask to the main thread. Cases 0 and 1 end by asking the adapter to
 * reload, whether or not the file work succeeded.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileTask implements Task2 {
    /**
     * 0 rewrites, 1 deletes, 2 decrements the image count, and 3 or any other value posts a
     * DeferredCounterTask with kind 0 or 1.
     */
    public final int kind;
    public final FileListAdapter owner;
    public final RecordingInfo params;

    public FileTask(FileListAdapter adapter, RecordingInfo info, int i) {
        this.kind = i;
        this.owner = adapter;
        this.params = info;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0:
                FileListAdapter fileListAdapter = this.owner;
                RecordingInfo recordingInfo = this.params;
                final File file = recordingInfo.file;
                final VehicleInfo vehicleInfo = recordingInfo.header;
                String handle = fileListAdapter.directory;
                // A missing comment, or XML that fails to parse, leaves the file untouched, and
                // the list still reloads.
                String xmlContent = RecordingReader.readArchiveComment(file);
                if (xmlContent != null && !xmlContent.isEmpty()) {
                    ParsedRecording recording = RecordingParser.parseXml(xmlContent);
                    if (recording != null) {
                        recording.settings = vehicleInfo;
                        String xml = RecordingParser.toXml(recording);
                        byte[] readBuffer = new byte[2000];
                        try {
                            BufferedInputStream in_stream = new BufferedInputStream(new FileInputStream(file));
                            // Reads the file's tail to find the record located by
                            // findEndOfCentralDirectory. A 10,000-byte file gives offset 8,001,
                            // and files under 1,999 bytes are read from the start.
                            int offset = (int) (file.length() - 1999);
                            if (offset > 0) {
                                in_stream.skip(offset);
                            } else {
                                offset = 0;
                            }
                            in_stream.read(readBuffer, 0, 2000);
                            in_stream.close();
                            int xmlMarkerIndex = RecordingReader.findEndOfCentralDirectory(readBuffer);
                            if (xmlMarkerIndex != -1) {
                                // The found index plus offset is treated as the file position of
                                // the comment text. The two bytes before it receive the new
                                // length, low byte first; for example, 300 characters are written
                                // as 0x2C then 0x01.
                                int start = xmlMarkerIndex + offset;
                                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                                raf.seek(start - 2);
                                raf.writeByte(xml.length() & 255);
                                raf.writeByte((xml.length() >> 8) & 255);
                                // writeBytes keeps only the low eight bits of each char, so
                                // xml.length() matches the bytes written. setLength then drops any
                                // tail left by a longer old comment.
                                raf.writeBytes(xml);
                                raf.setLength(xml.length() + start);
                                raf.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        // Under scoped storage the file is also copied into the adapter's
                        // directory, even when the rewrite failed.
                        if (DocumentStorage.isScopedStorage()) {
                            DocumentStorage.copyFileTo(file, handle);
                        }
                    }
                }
                fileListAdapter.reload();
                return;
            case 1:
                FileListAdapter fileListAdapter2 = this.owner;
                RecordingInfo recordingInfo2 = this.params;
                final File file2 = recordingInfo2.file;
                boolean hasWav = recordingInfo2.hasWav;
                boolean hasXml = recordingInfo2.hasXml;
                // The main file and each sidecar flagged in the info (csv, xml or wav with the
                // same base name) are deleted only if present.
                if (file2.exists()) {
                    file2.delete();
                }
                boolean hasCsv = recordingInfo2.hasCsv;
                if (hasCsv) {
                    File fCsv = FileUtils.withFileExtension(file2, "csv");
                    if (fCsv.exists()) {
                        fCsv.delete();
                    }
                }
                if (hasXml) {
                    File fXml = FileUtils.withFileExtension(file2, "xml");
                    if (fXml.exists()) {
                        fXml.delete();
                    }
                }
                if (hasWav) {
                    File fWav = FileUtils.withFileExtension(file2, "wav");
                    if (fWav.exists()) {
                        fWav.delete();
                    }
                }
                // Under scoped storage, the document copies are also removed by name from the
                // adapter's directory.
                if (DocumentStorage.isScopedStorage()) {
                    DocumentStorage.deleteDocument(fileListAdapter2.directory, file2.getName());
                    if (hasCsv) {
                        DocumentStorage.deleteDocument(fileListAdapter2.directory, FileUtils.withStringExtension(file2.getName(), "csv"));
                    }
                    if (hasXml) {
                        DocumentStorage.deleteDocument(fileListAdapter2.directory, FileUtils.withStringExtension(file2.getName(), "xml"));
                    }
                    if (hasWav) {
                        DocumentStorage.deleteDocument(fileListAdapter2.directory, FileUtils.withStringExtension(file2.getName(), "wav"));
                    }
                }
                fileListAdapter2.reload();
                return;
            case 2:
                RecyclerView.Adapter adapter = this.owner;
                // Decrements the count, then redraws the whole list.
                this.params.imageCount--;
                adapter.notifyDataSetChanged();
                return;
            case 3:
                FileListAdapter fileListAdapter3 = this.owner;
                RecordingInfo recordingInfo4 = this.params;
                // Posted to the main looper so that the counter task runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new DeferredCounterTask(fileListAdapter3, recordingInfo4, 0));
                return;
            default:
                FileListAdapter fileListAdapter4 = this.owner;
                RecordingInfo recordingInfo5 = this.params;
                new Handler(Looper.getMainLooper()).post(new DeferredCounterTask(fileListAdapter4, recordingInfo5, 1));
                return;
        }
    }
}
