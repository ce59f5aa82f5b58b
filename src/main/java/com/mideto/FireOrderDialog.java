/*
 * Shows a full-screen, transparent, half-dimmed dialog around a FireOrderView. The constructor
 * inflates the layout, sizes the window and wires the close button. show3 parses a dash-separated
 * order string into digits on that view, falling back to 1, 2, 3, 4. It then wires the share
 * button to the callback and shows the dialog only if it is not already visible.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;
import com.mideto.hscope.ui.FireOrderView;

public class FireOrderDialog extends ImmersiveDialog {
    public static final int defaultMode3 = 0;

    public FireOrderDialog(@NonNull Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_fire_order);

        // Configure window
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        getWindow().setDimAmount(0.5F);

        // Close button
        View btnClose = findViewById(R.id.btn_dialog_close);
        btnClose.setOnClickListener(new DialogClickListener(this, 5));
    }

    public static void show3(Activity activity, String executingOrder, final MultiCallback callback) {
        FireOrderDialog dialog = new FireOrderDialog(activity);
        FireOrderView fireOrderView = (FireOrderView) dialog.findViewById(R.id.fireOrderView);

        fireOrderView.sequenceText = executingOrder;
        // The default is used for a null or empty string, for two characters or fewer, or when
        // there is no dash; for example, "1-3-4-2" yields 1, 3, 4, 2, while "1342" gets the
        // default.
        if (executingOrder == null || executingOrder.isEmpty() || fireOrderView.sequenceText.length() <= 2 || (executingOrder.split("-")).length <= 1) {
            fireOrderView.appendDigit(1);
            fireOrderView.appendDigit(2);
            fireOrderView.appendDigit(3);
            fireOrderView.appendDigit(4);
        } else
            try {
                for (String a : executingOrder.split("-")) {
                    fireOrderView.appendDigit(Integer.parseInt(a));
                }
            } catch (NumberFormatException numberFormatException) {
                // A non-numeric token such as in "1-x" stops parsing; digits already appended are
                // not removed here, so 1, 2, 3, 4 follow them.
                fireOrderView.appendDigit(1);
                fireOrderView.appendDigit(2);
                fireOrderView.appendDigit(3);
                fireOrderView.appendDigit(4);
            }

        // Share button
        View btnShare = dialog.findViewById(R.id.btn_dialog_share);
        btnShare.setOnClickListener(new ActionClickListener3(0, callback, fireOrderView, dialog));

        // Show dialog
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
