/*
 * Bottom-anchored, full-screen text-entry dialog with a transparent background and light dimming.
 * The constructor clears the input field, wires the confirm and close buttons to
 * TextInputClickListener with codes 0 and 1, and gives the card a TouchModeListener. showWithText
 * builds a dialog, fills the field and stores the callback. It places the card horizontally from
 * the text width and vertically from a flag value, shows the dialog, and then makes the window
 * focusable.
 */
package com.mideto;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class ReportSettingsDialog extends ImmersiveDialog {
    public float paddingX, paddingY;
    public final EditText inputField;
    /**
     * Set by showWithText after construction; stays null for a dialog built directly.
     */
    public StringCallback2 callback;

    public static final int MODE;

    static {
        MODE = 0;
    }

    // constructor
    public ReportSettingsDialog(@NonNull Activity owner) {
        super(owner);
        setContentView(R.layout.dialog_report_settings);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        this.getWindow().setDimAmount(0.1f);

        // clear the input field
        inputField = (EditText) this.findViewById(R.id.inputText);
        inputField.setText("");

        // confirm
        this.findViewById(R.id.confirmBtn).setOnClickListener(new TextInputClickListener(this, 0));

        // cancel
        this.findViewById(R.id.closeBtn).setOnClickListener(new TextInputClickListener(this, 1));

        // consume touch events
        final CardView cardv = this.findViewById(R.id.dialogFrame);
        cardv.setOnTouchListener(new TouchModeListener(this, 3));

    }



    // API for owner to show this dialog
    public static void showWithText(MainActivity owner, String string, StringCallback2 callback) {
        ReportSettingsDialog i = new ReportSettingsDialog(owner);
        TextView v = i.inputField;
        v.setText(string);
        i.callback = callback;

        Rect r = new Rect();
        // Measures the string as one unwrapped line using the field's own paint; widths above 350
        // dp are capped at 350 dp in pixels.
        v.getPaint().getTextBounds(string, 0, string.length(), r);
        float width = r.width();
        if (width > DrawUtils.dpToPx(350.0f)) width=DrawUtils.dpToPx(350.0f);

        View cardview = i.findViewById(R.id.dialogFrame);

        // center
        width= (DrawUtils.getScreenWidth()-width-Config.getSetting(42))/2;

        // X is (screen width - text width - Config.getSetting(42)) / 2: a 1080 px screen, 300 px
        // of text and a setting of 80 give 350.
        cardview.setX(width);
        // Y comes from FeatureFlags2, falling back to 48 dp converted to pixels.
        cardview.setY(FeatureFlags2.getInt2("pdtiy", DrawUtils.dpToPx(48.0F)));

        i.show();

        // Runs after show(); clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the window
        // take focus and use the soft keyboard for the input field.
        i.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
