/*
 * Handles a click on one of a share dialog's file actions; the action is fixed at construction.
 * Every branch does nothing unless AccessChecker.isAllowed(true) passes. Action 0 posts an
 * uploading message and uploads the file as a multipart form through a Retrofit-built WaveformApi.
 * Action 1 points the exporter at the file and exports it. Actions 2, 3 and any other value point
 * the exporter at the file and set its format to 2, 1 or 4.
 */
package com.mideto;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.File;

import okhttp3.MultipartBody;

public final class FileActionClickListener implements View.OnClickListener {
    public final int action;
    public final File file;
    public final ShareDialog dialog;

    public FileActionClickListener(File file, ShareDialog dialog) {
        // This constructor always builds the upload action, 0.
        this.action = 0;
        this.file = file;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                File file = this.file;
                Dialog dialog = this.dialog;
                int i = ShareDialog.defaultMode2;
                // When access is refused, the dialog stays open and nothing is sent.
                if (AccessChecker.isAllowed(true)) {
                    ObjectConstructorImpl callback = new ObjectConstructorImpl(21);
                    MainActivity.getInstance();
                    MainActivity.postPair(R.string.uploading, 100);
                    Uri fileUri = Uri.fromFile(file);

                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                    bodyBuilder.setType(MultipartBody.FORM);
                    // The file part carries the file's own name and reads from its Uri through
                    // UriRequestBody. It uses the same default settings as the API client built
                    // below.
                    bodyBuilder.addFormDataPart("file", file.getName(), new UriRequestBody(
                            fileUri,
                            "multipart/form-data",
                            DefaultSettingsHolder.defaultSettings
                    ));
                    bodyBuilder.addFormDataPart("type", "share"); // key name is a guess: the call was minified

                    WaveformApi api = ApiClient.buildRetrofit(DefaultSettingsHolder.defaultSettings).create(WaveformApi.class);
                    // MultiCallback receives a callback built with code 21 and the file's Uri. The
                    // dialog is dismissed right after the request is handed to ApiHelper.
                    ApiHelper.enqueueRequest(api.uploadWaveform(bodyBuilder.build()), new MultiCallback(callback, 15, fileUri), false);

                    dialog.dismiss();
                }
                return;
            case 1:
                Dialog dialog2 = this.dialog;
                File file2 = this.file;
                int i2 = ShareDialog.defaultMode2;
                if (AccessChecker.isAllowed(true)) {
                    dialog2.dismiss();
                    MainActivity.getInstance();
                    // The file is stored in exportSettings and also passed to exportFile.
                    MainActivity.getExporter().exportSettings.file = file2;
                    MainActivity.getExporter().exportFile(file2);
                }
                return;
            case 2:
                Dialog dialog3 = this.dialog;
                File file3 = this.file;
                int i3 = ShareDialog.defaultMode2;
                if (AccessChecker.isAllowed(true)) {
                    dialog3.dismiss();
                    MainActivity.getInstance();
                    MainActivity.getExporter().exportSettings.file = file3;
                    MainActivity.getInstance();
                    // These branches only set the file and format; no export starts in this
                    // method.
                    MainActivity.getExporter().exportSettings.setFormat(2);
                }
                return;
            case 3:
                Dialog dialog4 = this.dialog;
                File file4 = this.file;
                int i4 = ShareDialog.defaultMode2;
                if (AccessChecker.isAllowed(true)) {
                    dialog4.dismiss();
                    MainActivity.getInstance();
                    MainActivity.getExporter().exportSettings.file = file4;
                    MainActivity.getInstance();
                    MainActivity.getExporter().exportSettings.setFormat(1);
                }
                return;
            default:
                Dialog dialog5 = this.dialog;
                File file5 = this.file;
                int i5 = ShareDialog.defaultMode2;
                if (AccessChecker.isAllowed(true)) {
                    dialog5.dismiss();
                    MainActivity.getInstance();
                    MainActivity.getExporter().exportSettings.file = file5;
                    MainActivity.getInstance();
                    MainActivity.getExporter().exportSettings.setFormat(4);
                }
                return;
        }
    }

    /**
     * The argument order differs from the other constructor: dialog first, action last.
     */
    public FileActionClickListener(ShareDialog shareDialog, File file, int i) {
        this.action = i;
        this.dialog = shareDialog;
        this.file = file;
    }
}
