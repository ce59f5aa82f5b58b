/*
 * Listens for back stack changes and keeps a PreferenceHeaderFragmentCompat's
 * OnBackPressedCallback enabled only while the FragmentManager's entry list is empty.
 */
package com.mideto;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceHeaderFragmentCompat;

import java.util.ArrayList;

public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final PreferenceHeaderFragmentCompat fragment;

    public BackStackListener(PreferenceHeaderFragmentCompat fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBackStackChanged() {
        OnBackPressedCallback callback = fragment.c0;

        FragmentManager fm = fragment.g();
        ArrayList entries = fm.d;
        // A null entry list counts as zero entries, so the callback is enabled instead of a
        // NullPointerException being thrown.
        int size = entries != null ? entries.size() : 0;
        callback.setEnabled(size == 0);
    }
}
