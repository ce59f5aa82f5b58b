/*
 * Full-screen dialog on a dark grey background that previews one picture of a cloud waveform at a
 * time. The picture is chosen by an index that wraps between 0 and maxIndex, and the close button
 * is wired through DialogClickListener.
 */
package com.mideto;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.mideto.hscope.Network.API.Models.CloudWaveform;
import com.mideto.hscope.R;

public class WaveformPreviewDialog extends ImmersiveDialog {
    /**
     * Set by the caller; left at 0, every index wraps to 0.
     */
    public int maxIndex;
    public int index = 0;

    public WaveformPreviewDialog(@NonNull Activity context) {
        super(context);
        setContentView(R.layout.dialog_waveform_preview);
        getWindow().setBackgroundDrawableResource(R.color.darkgray);
        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        findViewById(R.id.closeBtn).setOnClickListener(new DialogClickListener(this,2));
    }

    // Lets the close button listener reach the base dismiss
    public static void dismissDialog(WaveformPreviewDialog dialog) {
        dialog.superDismiss();
    }

    public final void showWaveform(CloudWaveform waveform, int index) {
        ImageView filePreviewImage = findViewById(R.id.filePreviewImage);
        this.index = index;
        // Wraps at both ends. With maxIndex 3, index -1 becomes 3 and index 4 becomes 0.
        if (this.index < 0) this.index = maxIndex;
        if (this.index > maxIndex) this.index = 0;
        // Glide loads asynchronously and shows the loading drawable until the picture arrives,
        // scaled to fit centred.
        Glide.with(filePreviewImage.getContext())
                .load(waveform.getPictureUrl(this.index))
                .fitCenter()
                .placeholder(R.drawable.loading)
                .into(filePreviewImage);
    }

    /**
     * Private, so dismissDialog is the only route to it from outside the class.
     */
    private void superDismiss() {
        super.dismiss();
    }
}
