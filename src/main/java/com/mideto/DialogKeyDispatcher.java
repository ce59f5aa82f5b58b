/*
 * Adapts an AppCompatDialog to KeyEventDispatcher.Component, passing each key event straight to
 * the dialog window's default dispatch and returning whether it was consumed.
 */
package com.mideto;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.KeyEventDispatcher;

public final class DialogKeyDispatcher implements KeyEventDispatcher.Component {
	public final AppCompatDialog dialog;

	public DialogKeyDispatcher(AppCompatDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean superDispatchKeyEvent(KeyEvent event) {
		return this.dialog.getWindow().superDispatchKeyEvent(event);
	}
}
