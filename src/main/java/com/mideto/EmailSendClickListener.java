/*
 * Handles the two buttons of the login dialog: action 0 closes it, and any other action validates
 * the typed email, saves it under "user_email", disables the send button, shows the progress bar
 * and, if AccessChecker allows, asks the server to email a code. The reply goes to a
 * LoginEmailCallback bound to the same dialog.
 */
package com.mideto;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

/**
 * 登录对话框按钮的点击事件的监听回调
 */
public final class EmailSendClickListener implements View.OnClickListener {
    public final int action;
    public final UserLoginDialog owner;

    /**
     * 登录对话框按钮的点击事件的监听回调
     * @param owner 对话框
     * @param i 类型
     */
    public EmailSendClickListener(UserLoginDialog owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        UserLoginDialog dialog = owner;
        switch (i) {
            case 0:
                int i2 = UserLoginDialog.NONE;
                dialog.dismiss();
                return;
            default:
                int i3 = UserLoginDialog.NONE;

                String emailAddress = ((EditText) dialog.findViewById(R.id.editTextEmailAddress)).getText().toString();
                boolean isInvalid = true;

                if (emailAddress != null) {
                    // Patterns.EMAIL_ADDRESS must match the whole text; an empty field fails and
                    // only shows the toast.
                    isInvalid = !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
                }

                if (isInvalid) {
                    App.showToastResource(R.string.email_not_valid);
                } else {
                    // Stored before the request, so the address is kept even if no request is
                    // sent.
                    PrefsStore.putString2(
                            "user_email",
                            emailAddress
                    );
                    dialog.findViewById(R.id.sendEmailCodeButton).setEnabled(false);
                    dialog.findViewById(R.id.progressLogin).setVisibility(View.VISIBLE);

                    String url = ApiClient.host("https://waveform-service.example") + "/api/email_code/" + emailAddress;
                    LoginEmailCallback handler = new LoginEmailCallback(dialog);

                    if (AccessChecker.isAllowed(false)) {
                        // enqueue returns at once; Retrofit delivers the result later to the
                        // ApiCallback2 wrapping the handler.
                        ApiClient.getRetrofit().create(ApiService.class).fetchUrl(url).enqueue(new ApiCallback2(handler, 2));
                    }
                }
                return;
        }
    }

}
