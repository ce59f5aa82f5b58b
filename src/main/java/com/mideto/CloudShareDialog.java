/*
 * A full-screen dialog showing the cloud share layout on a transparent background, with the screen
 * behind dimmed by half. Its close button uses DialogClickListener code 3, with this dialog as
 * target.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class CloudShareDialog extends ImmersiveDialog {
    public static final int defaultValue = 0;

    public CloudShareDialog(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_cloud_share);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setDimAmount(0.5f);
        View closeButton = findViewById(R.id.btn_dialog_close);
        closeButton.setOnClickListener(new DialogClickListener(this, 3));
    }
}
