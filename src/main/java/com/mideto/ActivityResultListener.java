/*
 * Single callback through which an implementer receives an activity's request code, result code
 * and returned Intent.
 */
package com.mideto;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
