/*
 * Two-channel driver whose refresh raises event 5 on the session attached as eventTarget.
 */
package com.mideto;

/** Driver of the two-channel network scope served by OscilloscopeProtocol. */
public class ScopeListener extends ScopeListenerBase {
    public ScopeListener(ScopeController5 listener) {
        init(listener, 2, 8, null, 0);
    }

    /** New samples or settings arrived from the device. */
    public void refresh() {
        notifyEvent(5);
    }

    public void notifyEvent(int code) {
        // With no session attached the event is dropped.
        if (eventTarget != null) eventTarget.notifyEvent(code);
    }
}
