/*
 * A full-screen dialog that shows a VehicleInfo completeness score and links upload and export
 * buttons to one saved file. showShareDialog builds the dialog and renders the score string as
 * HTML into the score view. It then gives each button its own listener, which holds the file and
 * the dialog, and shows the dialog if it is not already showing.
 */
package com.mideto;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.File;

public class ShareDialog extends ImmersiveDialog {
    public static final int defaultMode2 = 0;

    public ShareDialog(@NonNull Activity context) {
        super(context);
        // setContentView must run first, because the findViewById calls here and in
        // showShareDialog look up views in this layout.
        this.setContentView(R.layout.dialog_waveform_share);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen behind a
        // transparent background and a half-strength dim.
        this.getWindow().setLayout(-1, -1);
        this.getWindow().setDimAmount(0.5f);
        View close = this.findViewById(R.id.btn_dialog_close);
        close.setOnClickListener(new DialogClickListener(this, 20));
    }

    public static void showShareDialog(MainActivity context, File file, VehicleInfo data) {
        ShareDialog dialog = new ShareDialog(context);
        // Concatenating the score to an empty string makes it a String argument to the format,
        // whatever numeric type completenessScore returns.
        String scoreText = App.getFormattedString(R.string.waveform_score, "" + data.completenessScore());
        // API 24 added the Html.fromHtml overload that takes flags; older releases only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            ((TextView)
            dialog
            .findViewById(R.id.scoreTextView)).setText(Html.fromHtml(scoreText, 63));
        }
        else {
            ((TextView)
            dialog
            .findViewById(R.id.scoreTextView)).setText(Html.fromHtml(scoreText));
        }
        dialog
        .findViewById(R.id.uploadBtn2)
        .setOnClickListener(new FileActionClickListener(file, dialog));
        dialog
        .findViewById(R.id.uploadBtn3)
        .setOnClickListener(new ActionClickListener3(4, data, file, dialog));
        // The four export buttons share FileActionClickListener and differ only in the last
        // argument: 1 to 4 for hxml, csv, xml and wav.
        dialog
        .findViewById(R.id.hxmlBtn)
        .setOnClickListener(new FileActionClickListener(dialog, file, 1));
        dialog
        .findViewById(R.id.csvBtn)
        .setOnClickListener(new FileActionClickListener(dialog, file, 2));
        dialog
        .findViewById(R.id.xmlBtn)
        .setOnClickListener(new FileActionClickListener(dialog, file, 3));
        dialog
        .findViewById(R.id.wavBtn)
        .setOnClickListener(new FileActionClickListener(dialog, file, 4));
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
