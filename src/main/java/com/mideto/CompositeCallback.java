/*
 * Packs three untyped references into one object that serves as several unrelated callbacks. Each
 * callback method casts data, second and third to the types it expects, so the constructor
 * arguments must match the role the instance is handed to, or a ClassCastException follows. As a
 * cloud-list callback it feeds a FileListAdapter through applyFilter. As a document callback it
 * starts a FileCopyThread. As a stream consumer it copies a download into a directory with
 * progress. It also persists and schedules a transport event, and tags a loaded cloud waveform
 * before forwarding it.
 */
package com.mideto;

import android.view.View;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.Network.API.Models.CloudWaveform;
import com.mideto.hscope.Network.API.Models.CloudWaveformList;
import com.mideto.hscope.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CompositeCallback implements SynchronizationGuard.CriticalSection, CloudWaveformList.CWLInterface, DocumentFileCallback, StreamConsumer, WaveformCallback {

    /**
     * What each of the three slots holds depends on which callback method is invoked; the casts at
     * the top of each method fix it.
     */
    public final Object data;
    public final Object second;
    public final Object third;

    public CompositeCallback(Object data, Object second, Object third) {
        this.data = data;
        this.second = second;
        this.third = third;
    }

    /**
     * data is the FileListAdapter, second the folder label view and third the header holder. The
     * adapter's filter settings are overwritten first, then the local branch refilters stored
     * items while the cloud branch replaces them with cwl's waveforms.
     */
    public void applyFilter(boolean local, int filterId, String key, String value, CloudWaveformList cwl) {
        View view = (View) second;
        FileListAdapter.FileHeaderViewHolder holder = (FileListAdapter.FileHeaderViewHolder) third;
        ((FileListAdapter) data).filterState.settings.isLocal = local;
        ((FileListAdapter) data).filterState.settings.mainFolder = key;
        // In local mode the folder key is replaced by the filter id as decimal text, so filterId 2
        // stores "2".
        if (local) {
            ((FileListAdapter) data).filterState.settings.mainFolder = "" + filterId;
        }
        ((FileListAdapter) data).filterState.settings.typeFilter = value;
        ((FileListAdapter) data).filterState.settings.label = value;
        // The label defaults to the filter value. It is overridden for id 0, for id 1 with "N/A",
        // and for ids 2 and 3 with "-1".
        if (local) {
            if (filterId == 0) {
                ((FileListAdapter) data).filterState.settings.label = App.getStringResource(R.string.all);
            } else if (filterId == 1) {
                if (value.equals("N/A")) {
                    ((FileListAdapter) data).filterState.settings.label = App.getStringResource(R.string.maker) + " N/A";
                }
            } else if (filterId == 2) {
                if (value.equals("-1")) {
                    ((FileListAdapter) data).filterState.settings.label = App.getStringResource(R.string.year) + " N/A";
                }
            } else if (filterId == 3 && value.equals("-1")) {
                ((FileListAdapter) data).filterState.settings.label = "N/A";
            }
            // Only the local path saves the chosen filter id and value and refilters through
            // filterState.
            PrefsStore.putInt2(filterId, "file_filter_id");
            PrefsStore.putString2("file_filter_val", value);
            ((FileListAdapter) data).filteredItems = ((FileListAdapter) data).filterState.filter(filterId, value);
            ((FileListAdapter) data).notifyDataSetChanged();
        } else {
            ((FileListAdapter) data).filteredItems.clear();
            // The cloud path needs a non-null cwl. It rebuilds the item list from cwl.data and
            // sorts it by the saved "file_sort" preference, defaulting to 2.
            for (CloudWaveform waveform : cwl.data) {
                ((FileListAdapter) data).filteredItems.add(new RecordingInfo(waveform));
            }
            int fileSort = PrefsStore.getInt2("file_sort", 2);
            FileSorter.sortFiles(fileSort, ((FileListAdapter) data).filteredItems);
            ((FileListAdapter) data).notifyDataSetChanged();
        }
        ((FileListAdapter) data).setFolderLabel((TextView) view, holder.itemCountText, ((FileListAdapter) data).filterState.settings.label);
    }

    @Override
    public void onDocumentSelected(DocumentFile documentFile) {
        int i = WaveformImportDialog.DEFAULT_CODE;
        // data must be the Session, second the folder name and third the folder callback. The copy
        // runs on its own thread, so this returns at once.
        new FileCopyThread(documentFile, (Session) data, (String) second, (CloudFolderCallback) third).start();
    }

    @Override
    public void onStreamReady(String fileName, InputStream inputStream, long length) {
        String directory = (String) data;
        CloudDownloadCallback fileFragment = (CloudDownloadCallback) second;
        String tag = (String) third;
        // With a null name or stream nothing is written, but the UI is still refreshed below.
        if (fileName != null && inputStream != null) {
            // resolveInDirectory throws IOException for a name that escapes the directory, which
            // lands in the silent catch below.
            try (OutputStream outputStream = new FileOutputStream(resolveInDirectory(directory, fileName))) {
                byte[] buf = new byte[4096];
                long totalBytes = 0;
                while (true) {
                    int bytesRead = inputStream.read(buf);
                    if (bytesRead == -1) {
                        break;
                    }
                    totalBytes += bytesRead;
                    MainActivity.getInstance();
                    // Progress is totalBytes * 100 / length in long arithmetic, so 2048 of 8192
                    // bytes reports 25. length must be positive: zero makes this division throw
                    // ArithmeticException, which the IOException handler does not catch.
                    MainActivity.notifyIndexChanged((int) ((totalBytes * 100) / length));
                    outputStream.write(buf, 0, bytesRead);
                }
                outputStream.flush();
                // The completion task is posted to the UI thread only after the whole stream is
                // written and flushed.
                MainActivity.getInstance().runOnUiThread(new FileSyncTask(fileFragment, tag, fileName));
            } catch (IOException e) {
                // A failed copy is dropped silently.
            } finally {
                try {
                    // The input stream is closed on every outcome, and try-with-resources closes
                    // the output.
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        MainActivity.getInstance();
        MainActivity.refreshUi();
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links, and the target's
     * ancestors are walked looking for the base. A name like "../x" resolves beside the directory,
     * never meets the base and throws. Only ancestors are compared, so a name that resolves to the
     * directory itself is also rejected.
     */
    private static File resolveInDirectory(String directory, String fileName) throws IOException {
        File base = FileUtils.getFile(directory, ".").getCanonicalFile();
        File target = FileUtils.getFile(directory, fileName).getCanonicalFile();
        for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(base)) {
                return target;
            }
        }
        throw new IOException("File is outside the target directory: " + fileName);
    }

    @Override
    public Object execute() {
        DefaultScheduler defaultScheduler = (DefaultScheduler) data;
        TransportContext transportContext = (TransportContext) second;
        EventInternal event = (EventInternal) third;
        // DefaultScheduler keeps its stores private, so they are reached reflectively. The event is
        // persisted before scheduling, so the scheduled work can find it.
        try {
            java.lang.reflect.Field store = DefaultScheduler.class.getDeclaredField("eventStore");
            java.lang.reflect.Field work = DefaultScheduler.class.getDeclaredField("workScheduler");
            store.setAccessible(true);
            work.setAccessible(true);
            ((com.google.android.datatransport.runtime.scheduling.persistence.EventStore) store.get(defaultScheduler)).persist(transportContext, event);
            ((com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler) work.get(defaultScheduler)).schedule(transportContext, 1);
        } catch (ReflectiveOperationException e) {
            // A reflection failure is only printed; the event is then neither stored nor
            // scheduled, and null is returned either way.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onWaveformLoaded(ParsedRecording captureData) {
        CloudWaveform waveform = (CloudWaveform) second;
        WaveformCallback callback = (WaveformCallback) third;
        ((ConnectionState) data).state = 0;
        if (captureData != null) {
            // A loaded recording is marked as from the cloud and takes the waveform's title and
            // user name before the same object is forwarded.
            captureData.settings.fromCloud = true;
            captureData.settings.setSignalName(waveform.title);
            captureData.settings.nickname = waveform.user_name;
            callback.onWaveformLoaded(captureData);
        } else {
            callback.onWaveformLoaded(null);
        }
    }

    @Override
    public void onLoaded(CloudWaveformList cloudWaveformList) {
        FolderFilterDialog folderFilterDialog = (FolderFilterDialog) data;
        String key = (String) second;
        String value = (String) third;
        // A null list only shows an error toast and leaves the dialog open.
        if (cloudWaveformList == null) {
            int defaultValue = FolderFilterDialog.NO_SELECTION;
            App.showToastResource(R.string.err_2);
            return;
        }
        CompositeCallback callback = folderFilterDialog.folderAdapter;
        if (callback != null) {
            // Results go through applyFilter's cloud path with filter id -1, and the dialog is
            // dismissed whether or not an adapter is set.
            callback.applyFilter(false, -1, key, value, cloudWaveformList);
        }
        folderFilterDialog.dismiss();
    }
}
