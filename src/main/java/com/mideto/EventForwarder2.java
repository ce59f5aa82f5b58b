/*
 * Adapts one Consumer to three sources chosen by kind. Kinds 0 and 1 treat the target as a
 * FragmentActivity and clear its saved-state flag on a configuration change or new intent. Any
 * other kind offers the WindowLayoutInfo into a BufferedChannel target.
 */
package com.mideto;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.window.layout.WindowLayoutInfo;

import kotlinx.coroutines.channels.BufferedChannel;

public final class EventForwarder2 implements Consumer {
    public final int kind;
    public final Object target;

    public EventForwarder2(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;

    }

    @Override
    public final void accept(Object obj) {
        // The target's type must match kind, or the cast throws ClassCastException.
        switch(this.kind) {
            case 0: onConfigurationChange(this.target, (Configuration)obj);
                break;
            case 1: onNewIntent(this.target, (Intent)obj);
                break;
            default: ((BufferedChannel)this.target).offer((WindowLayoutInfo)obj);
                break;
        }
    }

    /**
     * The configuration itself is ignored; only the fragments' saved-state flag is cleared.
     */
    private void onConfigurationChange(Object obj, Configuration configuration) {
        ((FragmentActivity) obj).onStateNotSaved();
    }

    private void onNewIntent(Object obj, Intent intent) {
        ((FragmentActivity) obj).onStateNotSaved();
    }
}
