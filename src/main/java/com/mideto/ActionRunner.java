/*
 * Builds a full-window dialog anchored to the bottom. Its panel is dragged through
 * TouchModeListener, and its two buttons are wired through DialogButtonListener3 kinds 0 and 1.
 * show is the entry point: it fills the text, stores both callbacks, and restores the panel's
 * saved vertical offset from key "pdtiy" (48 dp by default). It then shows the dialog and makes
 * the window focusable.
 */
package com.mideto;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.mideto.hscope.R;

/** Draggable text-entry dialog: OK hands the trimmed text to confirmCallback, cancel hands null to cancelCallback. */
public class ActionRunner extends ImmersiveDialog {
    public static final int FLAG = 0;
    public final EditText input;
    public StringCallback2 confirmCallback, cancelCallback;
    public float posX, posY;

    public ActionRunner(@NonNull Activity owner) {
        super(owner);
        setContentView(R.layout.dialog_report_settings);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        input = (EditText) findViewById(R.id.inputText);
        findViewById(R.id.confirmBtn).setOnClickListener(new DialogButtonListener3(this, 0));
        findViewById(R.id.closeBtn).setOnClickListener(new DialogButtonListener3(this, 1));
        findViewById(R.id.dialogFrame).setOnTouchListener(new TouchModeListener(this, 4));
    }

    public static ActionRunner show(Activity owner, String text, StringCallback2 onConfirm, StringCallback2 onCancel) {
        ActionRunner dialog = new ActionRunner(owner);
        // A null text becomes an empty field.
        dialog.input.setText(text == null ? "" : text);
        dialog.confirmCallback = onConfirm;
        // Both callbacks are stored before show(), so a button press can never find them unset.
        dialog.cancelCallback = onCancel;
        dialog.findViewById(R.id.dialogFrame).setY(PrefsStore.getInt2("pdtiy", DrawUtils.dpToPx(48f)));
        dialog.show();
        // Cleared after show() so the window can take focus and the soft keyboard can open for the
        // EditText.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }
}
