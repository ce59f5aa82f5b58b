/*
 * Offers an update for the given tag. When exactly one of the two billing services is usable, the
 * tag goes straight to that service's validate. Otherwise a dialog is shown titled with the
 * version, with a button for each usable service, so with neither usable it shows no service
 * button.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class PurchaseUpdateDialog extends ImmersiveDialog {
    public static final int DEFAULT_CODE = 0;

    /**
     * The close button is bound with code 12.
     */
    public PurchaseUpdateDialog(@NonNull Activity context) {

        super(context);

        setContentView(R.layout.dialog_purchase_update);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        findViewById(R.id.btn_dialog_close).setOnClickListener(new DialogClickListener(this, 12));
    }

    public static void showUpdateDialog(MainActivity parentDialog, String updateTag, String updateVersion) {
        // When the access check fails, nothing is shown or validated.
        if (!AccessChecker.isAllowed(true)) return;

        // Only Google Play available
        if (FeatureGate.isReady() && !HuaweiBilling.isAvailable()) {
            MainActivity.getInstance().featureGate.validate(MainActivity.getInstance(), updateTag);
            return;
        }

        // Only Huawei services available
        if (!FeatureGate.isReady() && HuaweiBilling.isAvailable()) {
            MainActivity.getInstance().huaweiBilling.validate(MainActivity.getInstance(), updateTag);
            return;
        }

        PurchaseUpdateDialog dialog = new PurchaseUpdateDialog(parentDialog);

        // The content view is already set in the constructor, so the lookups below find their
        // views.
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.title);
        textView.setText(updateVersion);

        if (FeatureGate.isReady()) {
            dialog.findViewById(R.id.playButton).setVisibility(View.VISIBLE);
            // Codes 0 and 1 tell the two service buttons apart within DialogClickListener3.
            dialog.findViewById(R.id.playButton).setOnClickListener(new DialogClickListener3(updateTag, dialog, 0));
        } else
            dialog.findViewById(R.id.playButton).setVisibility(View.GONE);

        if (HuaweiBilling.isAvailable()) {
            dialog.findViewById(R.id.hmsButton).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.hmsButton).setOnClickListener(new DialogClickListener3(updateTag, dialog, 1));
        } else
            dialog.findViewById(R.id.hmsButton).setVisibility(View.GONE);
    }
}
