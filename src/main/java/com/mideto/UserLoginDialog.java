/*
 * Full-screen login dialog that starts at the email step, with the code entry, progress indicator
 * and number keyboard hidden. showDialog runs only when AccessChecker.isAllowed(true) passes. It
 * pre-fills the stored email, wires the send button and the T9 keyboard's listener, and then shows
 * the dialog with the soft keyboard requested. The close button is wired in the constructor, and
 * the send button only in showDialog.
 */
package com.mideto;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.KeyboardT9View;

public class UserLoginDialog extends ImmersiveDialog {

    public UserLoginDialog(@NonNull Activity activity) {
        super(activity, false);

        setContentView(R.layout.dialog_user_login);

        // Stretches the window to fill the screen in both directions, after the content view is
        // set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        findViewById(R.id.editTextEmailAddress).setVisibility(View.VISIBLE);
        findViewById(R.id.sendEmailCodeButton).setVisibility(View.VISIBLE);

        findViewById(R.id.writeHereTextView).setVisibility(View.GONE);
        findViewById(R.id.progressLogin).setVisibility(View.GONE);
        findViewById(R.id.editTextLoginCode).setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(View.GONE);
        findViewById(R.id.numberKeyboard).setVisibility(View.GONE);

        // The close button gets an EmailSendClickListener with code 0, and the send button gets
        // code 1 in showDialog.
        findViewById(R.id.closeBtn).setOnClickListener(new EmailSendClickListener(this, 0));
    }

    public static final int NONE = 0;
    public static void showDialog(MainActivity activity) {
        if (AccessChecker.isAllowed(true)) {
            UserLoginDialog dialog = new UserLoginDialog(activity);

            // Uses the saved "user_email" value when present, and an empty string otherwise.
            String emailAddress = FeatureFlags2.getString2("user_email", "");

            ((EditText)dialog.findViewById(R.id.editTextEmailAddress)).setText(emailAddress);

            View send = dialog.findViewById(R.id.sendEmailCodeButton);
            send.setOnClickListener(new EmailSendClickListener(dialog, 1));

            KeyboardT9View keyboardT9View = dialog.findViewById(R.id.numberKeyboard);
            LoginEmailCallback callback = new LoginEmailCallback(dialog);

            // Digits typed on the on-screen number keyboard reach the dialog through this
            // LoginEmailCallback.
            keyboardT9View.listener = callback;

            // The dialog is new here, so the check passes on first show. The window flags are
            // cleared after show() so the email field can take focus and the system keyboard can
            // appear.
            if (!dialog.isShowing()) {
                dialog.show();
                // Let the dialog take focus and show the soft keyboard
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }
}
