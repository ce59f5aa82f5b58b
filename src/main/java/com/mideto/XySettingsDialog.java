/*
 * Full-screen dialog that shows the XY settings layout over a half-dimmed background. Both the
 * background layout and the close button get a DialogClickListener on this dialog with code 27.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class XySettingsDialog extends ImmersiveDialog {

    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    public XySettingsDialog(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_xy_settings);
        // Set after setContentView so the window fills the screen in both directions.
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // black transparent background outside the dialog area
        getWindow().setDimAmount(0.5f);

        View backLayout = findViewById(R.id.backLayout);
        // Tapping the background or the close button dismisses the dialog.
        backLayout.setOnClickListener(new DialogClickListener(this, 27));

        View btnClose = findViewById(R.id.btn_dialog_close);
        btnClose.setOnClickListener(new DialogClickListener(this, 27));
    }
}
