/*
 * Shows a full-screen dialog with a number keyboard. showNumberKeyboard seeds the keyboard view
 * with the starting text and routes its result back to the caller through a MultiCallback that
 * holds the caller's StringCallback3 and the dialog.
 */
package com.mideto;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.KeyboardNoExtView;

public class KeyboardDialog2 extends Dialog {
    public static final int DEFAULT_VALUE = 0;

    public KeyboardDialog2(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_keyboard_ext);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(-1, -1);

        // Back
        View backLayout = findViewById(R.id.backLayout);
        backLayout.setOnClickListener(new DialogClickListener(this, 9));
    }

    public static void showNumberKeyboard(MainActivity mainActivity, String value, final StringCallback3 stringCallback) {

        KeyboardDialog2 dialog = new KeyboardDialog2(mainActivity);
        KeyboardNoExtView view = (KeyboardNoExtView) dialog.findViewById(R.id.numberKeyboard);
        view.listener = new MultiCallback(stringCallback, 6, dialog);
        view.setVisibility(View.VISIBLE);
        // postInvalidate redraws the view with the new starting text and may be called from any
        // thread.
        view.input = value;
        view.postInvalidate();
        if (!dialog.isShowing()) {
            dialog.show();
        }

    }
}
