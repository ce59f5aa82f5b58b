/*
 * Hands each payload back as it arrived, so this behavior consumes none of the received content.
 */
package com.mideto;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentViewBehavior;

/**
 * Behavior that returns the received content unchanged.
 */
public final class ContentReceiveBehavior implements OnReceiveContentViewBehavior {

    @Override
    public final ContentInfoCompat onReceiveContent(ContentInfoCompat payload) {
        return payload;
    }
}
