/*
 * Adds the state shared by the network scope drivers.
 */
package com.mideto;

/** Base of the network scope drivers that the scope protocol reports to. */
public abstract class ScopeListenerBase extends SoundEngine {
    public volatile boolean deviceInfoReceived;
    public volatile Session eventTarget;
}
