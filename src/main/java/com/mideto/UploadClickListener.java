/*
 * A click handler shared by two dialogs; the constructor used to build it fixes kind. With kind 0
 * it runs a MediaTask for the preview dialog's file on a new single-thread executor, and a
 * MainThreadPoster receives the outcome along with the two views and the FileTask. With kind 1 it
 * closes the import dialog and asks the activity's storage helper to pick a file, sending the
 * result to a CompositeCallback. The data, extra and callback fields are typed Object so both
 * variants fit, and onClick casts them back according to kind.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadClickListener implements View.OnClickListener {
    // 0: save from the capture dialog, 1: upload from the import dialog
    public final int kind;
    public final ImmersiveDialog target;
    public final String label;
    /**
     * The contents depend on kind: two Views and a FileTask for kind 0, and a String array, a
     * Session and a CloudFolderCallback for kind 1. A kind that does not match its contents would
     * fail the casts in onClick.
     */
    public final Object data;
    public final Object extra;
    public final Object callback;

    public UploadClickListener(FilePreviewDialog target, String label, View data, View extra, FileTask callback) {
        this.kind = 0;
        this.target = target;
        this.label = label;
        this.data = data;
        this.extra = extra;
        this.callback = callback;
    }

    public UploadClickListener(WaveformImportDialog target, String[] data, Session extra, String label, CloudFolderCallback callback) {
        this.kind = 1;
        this.target = target;
        this.data = data;
        this.extra = extra;
        this.label = label;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                FilePreviewDialog dialog = (FilePreviewDialog) target;
                View b1 = (View) data;
                View b2 = (View) extra;
                FileTask saveTask = (FileTask) callback;
                // With no image loaded the click does nothing; the task needs the image's label
                // alongside this listener's label.
                if (dialog.image != null) {
                    File file = dialog.file;

                    MainThreadPoster poster = new MainThreadPoster(dialog, b1, b2, saveTask);
                    // Each click creates its own executor, so tasks from separate clicks run on
                    // separate threads.
                    ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
                    MediaTask bgTask = new MediaTask(file, dialog.image.label, label, poster, 2);
                    executor.execute(bgTask);
                }
                break;
            }
            default: {
                WaveformImportDialog dialog = (WaveformImportDialog) target;
                String[] files = (String[]) data;
                Session src = (Session) extra;
                CloudFolderCallback cb = (CloudFolderCallback) callback;
                int code = WaveformImportDialog.DEFAULT_CODE;

                // The import dialog is dismissed before pickFile is called; CompositeCallback
                // carries the session, label and folder callback to the picker's result.
                dialog.dismiss();
                MainActivity.getInstance().storageHelper.pickFile(files, "", new CompositeCallback(src, label, cb));
                break;
            }
        }
    }
}
