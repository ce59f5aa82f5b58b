/*
 * Shows a transparent full-screen dialog that waits for one key press and stores its code as the
 * preferred key. The close button and the back key only dismiss; any other key-down saves the code
 * under "fkc", updates the owner's range text when a callback is set, and dismisses.
 */
package com.mideto;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class KeyPressDialog extends ImmersiveDialog {
    public volatile StatusTextCallback callback;

    public KeyPressDialog(@NonNull Activity mainActivity) {
        super(mainActivity);
        setContentView(R.layout.dialog_keypress);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(-1, -1);
        // 81 is Gravity.BOTTOM combined with CENTER_HORIZONTAL.
        getWindow().setGravity(81);
        getWindow().setDimAmount(0.1f);
        findViewById(R.id.closeBtn).setOnClickListener(new DialogClickListener(this, 6));
        setOnKeyListener(new DialogKeyHandler(this));
    }

    public static void close(KeyPressDialog dialog) {
        dialog.dismiss();
    }

    public static boolean onKey(KeyPressDialog dialog, int keyCode, KeyEvent keyEvent) {
        // Only action 0, ACTION_DOWN, is handled, so each press counts once.
        if (keyEvent.getAction() != 0)
            return false;
        // Key code 4 is BACK: it dismisses without saving and returns false.
        if (keyCode == 4) {
            dialog.dismiss();
            return false;
        }
        if (dialog.callback != null) {
            SettingsClickHandler owner = dialog.callback.owner;
            PrefsStore.putInt2(keyCode, "fkc");
            // The text is empty when the app is shutting down; otherwise it comes from
            // resolveString with the key code.
            owner.views.rangeView.setRightText(App.isShutdown() ? "" : MainActivity.getInstance().resolveString(1542, keyCode, false));
        }
        dialog.dismiss();
        return true;
    }
}
