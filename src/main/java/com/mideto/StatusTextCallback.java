/*
 * Wraps one final reference to the SettingsClickHandler passed to its constructor.
 */
package com.mideto;

/** Ties a dialog opened from the settings screen back to that screen's handler. */
public final class StatusTextCallback {
    public final SettingsClickHandler owner;

    public StatusTextCallback(SettingsClickHandler owner) {
        this.owner = owner;
    }
}
