/*
 * Returns the Bundle that Android's saved-state registry asks for, built in one of four ways
 * chosen by kind. Kind 0 treats owner as a ComponentActivity and copies collections from its
 * ActivityResultRegistry into a new Bundle under four fixed keys. Kind 1 treats owner as a
 * FragmentActivity and returns an empty Bundle after its lifecycle steps, kind 2 hands off to a
 * FragmentManager, and any other value to a SavedStateHandle.
 */
package com.mideto;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.SavedStateHandle;
import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;

public final class ActivitySavedState implements SavedStateRegistry.SavedStateProvider {
    /**
     * Picks the saveState branch: 0 for ComponentActivity, 1 for FragmentActivity, 2 for
     * FragmentManager, anything else for SavedStateHandle; owner must have the matching type or
     * the cast throws ClassCastException.
     */
    public final int kind;
    public final Object owner;

    public ActivitySavedState(Object object, int kind) {
        this.kind = kind;
        this.owner = object;
    }

    @Override
    public final Bundle saveState() {
        switch (kind) {
            case 0: {
                ComponentActivity ca = (ComponentActivity) owner;
                int i = ComponentActivity.v;
                Bundle bundle = new Bundle();
                ActivityResultRegistry activityResultRegistry = ca.n;
                activityResultRegistry.getClass();
                // New ArrayLists are built because putIntegerArrayList and putStringArrayList
                // accept only ArrayList.
                bundle.putIntegerArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_RCS", new ArrayList<>(activityResultRegistry.b.values()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS", new ArrayList<>(activityResultRegistry.b.keySet()));
                bundle.putStringArrayList("KEY_COMPONENT_ACTIVITY_LAUNCHED_KEYS", new ArrayList<>(activityResultRegistry.d));
                // A clone of the bundle is stored, so later puts or removes on the registry's
                // bundle do not alter the saved copy.
                bundle.putBundle("KEY_COMPONENT_ACTIVITY_PENDING_RESULT", (Bundle) activityResultRegistry.g.clone());
                return bundle;
            }
            case 1: {
                FragmentActivity fa = (FragmentActivity) owner;
                int i = FragmentActivity.B;
                while (FragmentActivity.A(fa.w.a.d, Lifecycle.State.CREATED)) {
                }
                fa.x.f(Lifecycle.Event.ON_STOP);
                // This branch adds no saved data of its own.
                return new Bundle();
            }
            case 2: {
                return ((FragmentManager) owner).S();
            }
            default: {
                return SavedStateHandle.a((SavedStateHandle) owner);
            }
        }
    }
}
