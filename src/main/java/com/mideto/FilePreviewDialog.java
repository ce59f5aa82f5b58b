/*
 * Full-screen dialog showing one PNG at a time from a zip archive. Callers set file and count,
 * then call setValue. setValue wraps the index, reopens the archive, walks its entries counting
 * only png ones, and decodes the entry at the wanted position. No bitmap is cached, so each call
 * reads the archive again, and refresh simply repeats the read at the current index.
 */
package com.mideto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Full-screen preview of the PNG images stored in a local recording archive. */
public class FilePreviewDialog extends ImmersiveDialog {
    public int index;
    public File file;
    /** Highest image index; 0 means a single image. */
    public int count;
    public CapturedImage image;
    public java.util.List<CapturedImage> items;
    public int pendingTasks;

    public FilePreviewDialog(@NonNull Activity context) {
        super(context);
        setContentView(R.layout.dialog_waveform_preview);
        getWindow().setBackgroundDrawableResource(R.color.darkgray);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.closeBtn).setOnClickListener(v -> dismiss());
    }

    /** Shows image i; out-of-range indices wrap as in the cloud preview. */
    public final void setValue(int i) {
        // The range is 0..count inclusive, and indices wrap at both ends: with count 3, -1 becomes
        // 3 and 4 becomes 0.
        index = i < 0 ? count : i > count ? 0 : i;
        Bitmap bitmap = null;
        if (file != null) {
            try (ZipFile zip = new ZipFile(file)) {
                int n = 0;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Only png entries advance n, so the index counts images in the zip's entry
                    // order and skips other files.
                    if (!FileUtils.getExtension(entry.getName()).equals("png")) continue;
                    if (n++ == index) {
                        // If no png entry matches the index, or the data cannot be decoded, bitmap
                        // stays null and the image view is cleared.
                        bitmap = BitmapFactory.decodeStream(zip.getInputStream(entry));
                        break;
                    }
                }
            } catch (IOException e) {
                // A read failure is only logged; the null bitmap then clears the displayed image.
                e.printStackTrace();
            }
        }
        ((ImageView) findViewById(R.id.filePreviewImage)).setImageBitmap(bitmap);
    }

    /** Redisplays the current image after the archive changed. */
    public final void refresh(java.util.List<CapturedImage> list) {
        // Stores the new list, then rereads the image at the unchanged index from file.
        items = list;
        setValue(index);
    }
}
