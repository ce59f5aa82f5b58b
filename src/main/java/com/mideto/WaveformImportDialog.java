/*
 * Shows a full-screen dialog on a transparent background that dims what lies behind it to half.
 * Its close button is bound to a DialogClickListener with code 19.
 */
package com.mideto;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class WaveformImportDialog extends ImmersiveDialog {
    public static final int DEFAULT_CODE = 0;
    public WaveformImportDialog(@NonNull Activity context) {

        super(context);
        setContentView(R.layout.dialog_waveform_import);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setDimAmount(0.5f);

        findViewById(R.id.btn_dialog_close).setOnClickListener(new DialogClickListener(this, 19));
    }

}
