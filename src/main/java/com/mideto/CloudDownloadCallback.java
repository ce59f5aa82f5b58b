/*
 * Treats a response of five or more characters as a download URL. It closes the panel, posts the
 * downloading message and runs a FileSyncTask on a new single-thread executor.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.util.concurrent.Executors;

public final class CloudDownloadCallback implements StringCallback3 {
    public final String name;
    public final String category;
    public final CloudFolderCallback folderCallback;

    public CloudDownloadCallback(String name, String category, CloudFolderCallback folderCallback) {
        this.name = name;
        this.category = category;
        this.folderCallback = folderCallback;
    }

    @Override
    public void onText(String response) {
        if (response.length() >= 5) {
            // The task gets a fresh callback that carries the same name, category and folder
            // callback.
            CloudDownloadCallback cb = new CloudDownloadCallback(name, category, folderCallback);
            MainActivity.panelController.closePanel();
            MainActivity.postPair(R.string.downloading, 100);
            String url = response;
            Executors.newSingleThreadExecutor().execute(new FileSyncTask(url, name, cb));
        }
    }
}
