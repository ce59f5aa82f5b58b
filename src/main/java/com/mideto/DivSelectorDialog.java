/*
 * Full-screen dialog with a half-dimmed background that shows the div selector layout; a click on
 * its back layout goes to a DialogClickListener with mode 21.
 */
package com.mideto;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

public class DivSelectorDialog extends ImmersiveDialog {
    public static final int defaultFlag = 0;

    public DivSelectorDialog(@NonNull Activity context) {
        super(context);
        setContentView(R.layout.dialog_div_selector);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setDimAmount(0.5f);

        findViewById(R.id.backLayout).setOnClickListener(new DialogClickListener(this, 21));
    }
}
