/*
 * A full-screen dialog showing the user info layout on a transparent, lightly dimmed (0.1)
 * background. Its close button uses DialogClickListener code 15, and touches on the frame go to
 * TouchModeListener code 5, with this dialog passed to both.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class UserInfoDialog extends ImmersiveDialog {

    public static final int defaultValue = 0;

    public float     posX, posY;

    public UserInfoDialog(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_userinfo);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setDimAmount(0.1f);

        View closeButton = findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new DialogClickListener(this, 15));

        View frame = findViewById(R.id.dialogFrame);
        frame.setOnTouchListener(new TouchModeListener(this, 5));

    }

}
