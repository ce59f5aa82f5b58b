/*
 * Runnable with two jobs picked by which constructor built it. The (name, category, params) form
 * fetches a waveform by name through WaveformApi and hands the download to a CompositeCallback.
 * The (params, name, category) form copies files from a plain folder into the document-storage
 * folder of the same name, skipping names already there, and then refreshes the folder view. In
 * that second job the folder name and extension come from params, not from this task's own fields.
 */
package com.mideto;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

public final class FileSyncTask implements Runnable {
    public final int taskType;
    public final CloudDownloadCallback params;
    public final String name;
    public final String category;

    public FileSyncTask(String name, String category, CloudDownloadCallback params) {
        // Type 0 selects the download job.
        this.taskType = 0;
        this.name = name;
        this.category = category;
        this.params = params;
    }

    public FileSyncTask(CloudDownloadCallback params, String name, String category) {
        // Type 1 selects the folder copy job.
        this.taskType = 1;
        this.params = params;
        this.name = name;
        this.category = category;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                WaveformApi apiService = ApiClient.buildRetrofit(DefaultSettingsHolder.defaultSettings).create(WaveformApi.class);
                Call<ResponseBody> call = apiService.fetchWaveform(name);
                // executeDownload runs the call synchronously, so this run blocks until the
                // callback returns.
                ApiHelper.executeDownload(call, new CompositeCallback(category, params, name));
                break;

            default:
                String foldername = params.name;
                String fileExtension = params.category;
                CloudFolderCallback folderCallback = params.folderCallback;
                int fileCode = WaveformImportDialog.DEFAULT_CODE;
                // Get folder
                DocumentFile folder = DocumentStorage.resolveDirectory(foldername);
                // Get file list from documentfile
                if (DocumentStorage.isScopedStorage() && folder != null) { // null: no documents folder picked yet
                    DocumentFile[] files = folder.listFiles();
                    // Names already present in the document folder; files are matched against them
                    // by exact name.
                    ArrayList<String> saf_fileList = new ArrayList<>();
                    for(DocumentFile file : files) {
                        saf_fileList.add(file.getName());
                    }
                    // Get file list from File
                    File[] fs = FileUtils.listFiles(foldername);
                    if (fs != null) {
                        for(File file : fs) {
                            // A null extension copies every regular file; otherwise the extension
                            // must equal it exactly.
                            if (file.isFile() && (fileExtension == null
                                    || FileUtils.getFileExtension(file).equals(fileExtension))) {
                                // copy if not exists yet
                                if (!saf_fileList.contains(file.getName())) {
                                    DocumentStorage.copyFileTo(file, foldername);
                                }
                            }
                        }
                    }
                }
                // Runs also when nothing is copied.
                folderCallback.refreshFolders();
                break;
        }
    }
}
