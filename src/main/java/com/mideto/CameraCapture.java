package com.mideto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mideto.hscope.MainActivity;

import java.io.File;

//--------------------------------------------------------------------------------------------------
// This class manages the communication with the camera application.

public class CameraCapture implements ActivityResultListener {
    public volatile CaptureListener callback;
    public volatile File photoFile;

    /**
     * Without the camera permission the constructor returns early with no listener registered and
     * no capture started.
     */
    public CameraCapture(CaptureListener newCallback) {
        if (!PermissionHelper.checkPermission(Manifest.permission.CAMERA, true)) {
            return;
        } else {
            callback = newCallback;
        }

        // Registered before launching, so the listener is in place when the result arrives.
        MainActivity.getInstance().resultListeners.add(this);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(MainActivity.getInstance().getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = FileUtils.createCacheFile("camera", "jpg");
            // Set path of the take photo
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(MainActivity.getInstance(), "com.mideto.hscope.provider",
                            photoFile));
            // Start the activity for result
            MainActivity.getInstance().startActivityForResult(takePictureIntent, 564238962);
        }
    }

//--------------------------------------------------------------------------------------------------
// Receives the result of the photo capture.

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // If photo activity is completed (OK or CANCEL)
        if (requestCode == 564238962) {
            MainActivity.getInstance().resultListeners.remove(this);
            // If picture is taken
            if (resultCode == Activity.RESULT_OK) {
                if (callback != null) {
                    callback.onFinished(photoFile);
                }
            }
        }
    }
}
