/*
 * Drives the email login dialog: each entered code is mirrored into the dialog, and once it has
 * four characters a login request carrying the email, the code and device details is queued. The
 * JSON result handler re-enables the send button and hides the progress indicator. When
 * handleResponseCode returns false, it also switches the dialog from the email form to the
 * code-entry form.
 */
package com.mideto;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.util.HashMap;

import org.json.JSONObject;

public final class LoginEmailCallback implements JsonResultListener {
    public final UserLoginDialog dialog;

    public LoginEmailCallback(UserLoginDialog dialog) {
        this.dialog = dialog;
    }

    public void onCodeEntered(String enteredCode) {
        int i = UserLoginDialog.NONE;
        Dialog dialog = this.dialog;
        ((TextView) dialog.findViewById(R.id.editTextLoginCode)).setText(enteredCode);
        final String email = ((EditText) dialog.findViewById(R.id.editTextEmailAddress)).getText().toString().trim();

        // Email code entry
        if (enteredCode.length() == 4) {
            // The email is saved before the request is sent, so it is stored whatever the login
            // result.
            PrefsStore.putString2("user_email", email);
            dialog.findViewById(R.id.progressLogin).setVisibility(View.VISIBLE);
            final CallbackAdapter2 callback = new CallbackAdapter2(dialog, 11);
            HashMap<String, String> data = new HashMap<>();
            data.put("email", email);
            data.put("code", enteredCode);
            data.put("brand", Build.MANUFACTURER);
            data.put("model", Build.MODEL);
            data.put("os", DeviceInfo.getAndroidVersion());
            // The app version is sent as text, and as 0 when App.instance is null.
            data.put("app_version",""+(App.instance != null ? App.instance.versionCode : 0));
            ApiHelper.enqueueRequest(ApiClient.createDefaultService().login(data),
                    new CallbackAdapter(callback, 1), false);
        }
    }

    // Interface JsonResultListener
    @Override
    public void onJsonResult(int httpCode, JSONObject result) {
        int i = UserLoginDialog.NONE;
        Dialog dialog = this.dialog;
        dialog.findViewById(R.id.sendEmailCodeButton).setEnabled(true);
        dialog.findViewById(R.id.progressLogin).setVisibility(View.GONE);
        if (!ApiHelper.handleResponseCode(httpCode, result)) {
            dialog.findViewById(R.id.writeHereTextView).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.editTextLoginCode).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.numberKeyboard).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of the email field and the send button in
            // the layout.
            dialog.findViewById(R.id.editTextEmailAddress).setVisibility(View.INVISIBLE);
            dialog.findViewById(R.id.sendEmailCodeButton).setVisibility(View.INVISIBLE);
        }
    }
}
