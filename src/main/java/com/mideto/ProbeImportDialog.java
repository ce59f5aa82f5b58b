/*
 * Shows the probe-import layout as a full-screen dialog over a transparent, half-dimmed
 * background, closed through DialogClickListener kind 10.
 */
package com.mideto;

import android.app.Activity;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class ProbeImportDialog extends ImmersiveDialog {

    public static final int DEFAULT_VALUE = 0;

    public ProbeImportDialog(@NonNull Activity context) {
        super(context);

        setContentView(R.layout.dialog_probe_import);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setDimAmount(0.5f);

        // findViewById finds the button only after setContentView above has inflated the layout.
        findViewById(R.id.btn_dialog_close).setOnClickListener(new DialogClickListener(this, 10));
    }
}
