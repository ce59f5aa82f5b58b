package com.mideto;

import android.app.Activity;

import androidx.annotation.NonNull;

/** Immersive yes/no dialog whose buttons are wired by the caller (ActionClickListener2 kinds 2 and 3). */
public class ConfirmDialog extends ImmersiveDialog {
    public static final int code = 0;

    public ConfirmDialog(@NonNull Activity activity) {
        super(activity);
    }
}
