/*
 * Full-screen dialog that shows the given title, opens update info through ActionClickListener(0)
 * when the info button is tapped, and reacts to the back area through DialogClickListener(this,
 * 14).
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class UpdateDialog extends ImmersiveDialog {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }


    public UpdateDialog(@NonNull Activity context, String title) {
        super(context);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog_update);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        TextView textView = findViewById(R.id.title);
        textView.setText(title);

        View infoBtn = findViewById(R.id.updInfoBtn);
        infoBtn.setOnClickListener(new ActionClickListener(0));

        findViewById(R.id.backLayout).setOnClickListener(new DialogClickListener(this, 14));

    }


}
