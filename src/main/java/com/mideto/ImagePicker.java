/*
 * Creating an instance launches the system chooser for openable images with request code 7. The
 * static pending field holds the picker so the result handler can find target. Without a current
 * activity nothing is launched and pending is left as it was.
 */
package com.mideto;

import android.content.Intent;

import com.mideto.hscope.MainActivity;

/** Opens the system image picker for a recording; the picked image goes to target (the activity result is handled by MainActivity). */
public final class ImagePicker {
    public static final int REQUEST_CODE = 7;
    public static ImagePicker pending;
    public final CaptureListener target;

    public ImagePicker(CaptureListener target) {
        this.target = target;
        MainActivity activity = MainActivity.getInstance();
        if (activity == null) return;
        // Each new picker replaces pending, so only the latest one can receive a result.
        pending = this;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
    }
}
