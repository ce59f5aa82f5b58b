package com.mideto;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Forwards key events to KeyPressDialog.onKey. Its return value tells the platform whether the
 * key was consumed.
 */
public final class DialogKeyHandler implements DialogInterface.OnKeyListener {
    public final KeyPressDialog owner;

    public DialogKeyHandler(KeyPressDialog ownerDialog) {
        owner = ownerDialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return KeyPressDialog.onKey(this.owner, keyCode, event);
    }
}
