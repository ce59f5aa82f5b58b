/*
 * Mirrors the observed owner's lifecycle onto the held SavedStateRegistry: ON_START sets the
 * registry's f field to true, ON_STOP sets it back to false, and every other event leaves it
 * unchanged.
 */
package com.mideto;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public final class LifecycleSavedStateObserver implements LifecycleEventObserver {

	public final SavedStateRegistry savedStateRegistry;
	
	public LifecycleSavedStateObserver(SavedStateRegistry registry) {
        this.savedStateRegistry = registry;
    }
    
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        SavedStateRegistry savedStateRegistry = this.savedStateRegistry;
       
    	if(event == Lifecycle.Event.ON_START) {
    		savedStateRegistry.f = true;
        } else if(event == Lifecycle.Event.ON_STOP) {
        	savedStateRegistry.f = false;
        }
    }
}
