/*
 * A title-less, transparent, centred dialog that registers a DialogDismissListener with the app
 * when built: code 1 or 2 by the secondary flag, 0 from the one-argument constructor.
 */
package com.mideto;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;

import com.mideto.hscope.App;

public class ImmersiveDialog extends Dialog {
    public static final int defaultMode;

    static {
        defaultMode = 0;
    }

    @Override
    public final void show() {
        // Flag 8 is held only around super.show() and cleared right after, with the system UI
        // visibility set first.
        this.getWindow().setFlags(8, 8);
        this.getWindow().getDecorView().setSystemUiVisibility(5894);
        super.show();
        this.getWindow().clearFlags(8);
    }

    public ImmersiveDialog(@NonNull Context context, boolean secondary) {
        super(context);
        // Window features must be requested before content is added, so this comes first.
        this.requestWindowFeature(1);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.CENTER);
        if (secondary) {
            App.addListener(new DialogDismissListener(this, 1));
        } else {
            App.addListener(new DialogDismissListener(this, 2));
        }

    }

    public ImmersiveDialog(@NonNull Context context) {
        super(context);
        this.requestWindowFeature(1);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.CENTER);
        App.addListener(new DialogDismissListener(this, 0));
    }
}
