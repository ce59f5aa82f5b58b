/*
 * Opens the given URL with an ACTION_VIEW intent from the activity, and does nothing when
 * AccessChecker.isAllowed(true) returns false.
 */
package com.mideto;

import android.content.Intent;
import android.net.Uri;

import com.mideto.hscope.MainActivity;

public class UrlOpener {

    public static void openUrl(MainActivity activity, String url) {
        if(false == AccessChecker.isAllowed(true)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
