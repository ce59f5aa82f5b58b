/*
 * Watches an edit field and, on each text change, routes the new text by kind to a colour picker,
 * a button's visibility or a stored preference. The target is cast on every call, so the kind
 * given at construction must match its real type or a ClassCastException follows.
 */
package com.mideto;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Reacts on every keystroke. Kind 0 parses colour text for a picker, kind 2 shows the probe editor's
 * Save while it holds a probe, and any other kind stores an address for settings.
 */
public final class InputTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public InputTextWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0: {
                try {
                    // parseColor throws on text it can't read, such as a half-typed code, so the
                    // catch leaves the picker as it was until the text parses.
                    int code = Color.parseColor(s.toString());
                    ColorWheelView picker = (ColorWheelView) target;
                    picker.setColor(code, false);
                    picker.updatePreview();
                    picker.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                SettingsClickHandler handler = (SettingsClickHandler) target;
                // Visibility follows editedProbe on every change: a non-null probe shows the
                // button, and null removes it from layout with GONE.
                handler.views.refreshButton.setVisibility(handler.editedProbe() != null ? View.VISIBLE : View.GONE);
                break;
            }
            default: {
                SettingsFragment settings = (SettingsFragment) target;
                settings.validateIpField();
                // The trimmed text is stored under the swi key on each change, after
                // validateIpField has run.
                PrefsStore.putString2("swi", s.toString().trim());
                break;
            }
        }
    }
}
