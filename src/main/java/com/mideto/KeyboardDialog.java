/*
 * Shows the keyboard layout as a full-screen dialog with a transparent window background, and
 * hands taps on the back layout to a DialogClickListener of kind 7.
 */
package com.mideto;

import android.content.Context;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class KeyboardDialog extends ImmersiveDialog {

    public static final int initialValue;
    static {
        initialValue = 0;
    }

    public KeyboardDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_keyboard);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        findViewById(R.id.backLayout).setOnClickListener(new DialogClickListener(this, 7));
    }
}
