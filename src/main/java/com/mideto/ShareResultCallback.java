/*
 * Shares one of two files when a PairCallback result arrives. A null token shows an error toast
 * and shares file. Any other token shares altFile. Both use the localized share title.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.io.File;

public final class ShareResultCallback implements PairCallback {

    public final int mode;
    public final File file;
    public final File altFile;

    public ShareResultCallback(File file, File altFile, int mode) {
        this.mode = mode;
        this.file = file;
        this.altFile = altFile;
    }

    @Override
    public final void onPair(String accessToken, String message) {
        // Mode 0 and every other mode take identical actions, and the message argument is not
        // read.
        switch (this.mode) {
            case 0:
                if (accessToken == null) {
                    App.showToastResource(R.string.err_2);
                    FileUtils.shareFile(this.file, App.appContext.getString(R.string.share));
                } else {
                    FileUtils.shareFile(this.altFile, App.appContext.getString(R.string.share));
                }
                return;
            default:
                if (accessToken == null) {
                    App.showToastResource(R.string.err_2);
                    FileUtils.shareFile(this.file, App.appContext.getString(R.string.share));
                } else {
                    FileUtils.shareFile(this.altFile, App.appContext.getString(R.string.share));
                }
        }
    }
}
