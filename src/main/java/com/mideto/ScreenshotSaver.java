/*
 * Saves a view's drawing cache as a JPEG in the app cache directory, then shares the file. The
 * cache is enabled and built first, compressed at quality 95, and disabled again by the finally
 * block. If the file can't be opened, the cache bitmap is null or closing fails, a toast shows the
 * save-error text and the file path. The method then returns without sharing.
 */
package com.mideto;

import android.graphics.Bitmap;
import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotSaver {
    
    public static void saveScreenshot(View view, String filename) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);

        File file;
        // A null name falls back to Screenshot.jpg and any other name gets .jpg appended.
        // FileOutputStream replaces an existing file of that name.
        if (filename == null) {
            file = new File(App.appContext.getCacheDir(), "Screenshot.jpg");
        } else {
            file = new File(App.appContext.getCacheDir(), filename + ".jpg");
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                Bitmap bitmap = view.getDrawingCache(true);
                if (bitmap == null) {
                    throw new IOException("Drawing cache unavailable");
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            App.showToast(App.appContext.getResources().getString(R.string.err_save) + " " + file.getAbsolutePath());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            App.showToast(App.appContext.getResources().getString(R.string.err_save) + " " + file.getAbsolutePath());
            return;
        } finally {
            view.setDrawingCacheEnabled(false);
        }

        FileUtils.shareImage(file, App.appContext.getResources().getString(R.string.share));
    }

}
