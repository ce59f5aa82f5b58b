/*
 * Checks a runtime permission against MainActivity and, if asked to, requests it with request code
 * 42. It returns true only when the permission is already granted, so a request just made still
 * reports false and the answer arrives through the activity's permission result. After shutdown it
 * returns false without checking.
 */
package com.mideto;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

public class PermissionHelper {
    public PermissionHelper(Activity context) {}

    // Check permissions
    public static final boolean checkPermission(final String permission, boolean requestIfNotGranted) {
        if (!App.isShutdown()) {
            int result = ContextCompat.checkSelfPermission(MainActivity.getInstance(), permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else if (requestIfNotGranted) {
                ActivityCompat.requestPermissions(MainActivity.getInstance(),
                        new String[]{permission}, 42);
            }
        }
        return false;
    }

}
