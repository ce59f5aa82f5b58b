/*
 * Shows decoder packet details as HTML in a full-screen transparent dialog with light dimming;
 * show2 builds the dialog, switches it to dark colours unless DisplaySettings has a white
 * background, centres the frame, then shows it. Closing is wired through the close button
 * listener, and cancellation is enabled.
 */
package com.mideto;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

/**
 * 解码器数据包信息的弹窗
 */
public class DecoderInfoDialog extends ImmersiveDialog {

    public static final int LAYOUT_FLAG = 0;

    public float scaleX;
    public float scaleY;

    public DecoderInfoDialog(@NonNull Activity activity) {
        super(activity);

        setContentView(R.layout.dialog_decoderpackaetinfo);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setDimAmount(.1f);

        findViewById(R.id.closeBtn).setOnClickListener(new DialogClickListener(this, 4));

        setCancelable(true);
        setOnCancelListener(new DialogCancelListener(this, 1));
        setCanceledOnTouchOutside(true);

        View dialogLayout = findViewById(R.id.dialogFrame);
        dialogLayout.setOnTouchListener(new TouchModeListener(this, 2));
    }

    public static DecoderInfoDialog show2(MainActivity activity, String decoderinfo) {

        final DecoderInfoDialog dialog = new DecoderInfoDialog(activity);

        TextView content = (TextView) dialog.findViewById(R.id.contentText);
        // With a white background, the layout's default colours are left alone.
        if (!DisplaySettings.getInstance().whiteBackground) {
            content.setTextColor(Color.WHITE);
            dialog.findViewById(R.id.dialogMainLayout).setBackgroundColor(Color.argb(255, 40, 40, 40));
            ((ImageView) dialog.findViewById(R.id.closeBtn)).setImageResource(R.drawable.btn_close_white);
        }

        // FROM_HTML_MODE_LEGACY separates block elements with two newlines.
        content.setText(HtmlCompat.fromHtml(decoderinfo, HtmlCompat.FROM_HTML_MODE_LEGACY));

        int mainFrameWidth = MathUtils.dpToPx(380f);
        int mainFrameWidth2 = MathUtils.dpToPx(48f) * 2 + mainFrameWidth;

        View dialogLayout = dialog.findViewById(R.id.dialogFrame);
        // Centres the 380 dp frame plus 48 dp on each side: at density 1 on a 1000 px wide screen,
        // (1000 - 476) / 2 = 262 px.
        dialogLayout.setX((
                MathUtils.getScreenWidth() - mainFrameWidth2) / 2f
        );
        // Vertical centring assumes a 350 dp tall frame.
        dialogLayout.setY((
                MathUtils.getScreenHeight() - MathUtils.dpToPx(350f)) / 2f
        );

        if (!dialog.isShowing()) {
            dialog.show();
        }

        return dialog;
    }

}
