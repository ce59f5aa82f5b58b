/*
 * Saves the edited text, trimmed, to a preference on every change: id 0 writes "setRepT" and any
 * other id writes "setRepA". All other callbacks do nothing.
 */
package com.mideto;

import android.text.Editable;
import android.text.TextWatcher;

public final class SettingTextWatcher implements TextWatcher{
    public final int settingId;

    public SettingTextWatcher(int settingId) {
        this.settingId = settingId;
    }

    private final void onEditableReset(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int id = this.settingId;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.settingId) {
            case 0:
                // Trimming happens on each keystroke, so " 12 " is stored as "12".
                PrefsStore.putString2("setRepT", s.toString().trim());
                break;
            case 1:
            default:
                PrefsStore.putString2("setRepA", s.toString().trim());
        }

    }

    private final void onTextChanging(int start, int before, int count, CharSequence s) {
    }

    private final void onEditableChanged(Editable s) {
    }

    private final void onTextReplaced(int start, int before, int count, CharSequence s) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        int id = this.settingId;
    }
}
