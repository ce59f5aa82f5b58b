/*
 * Kotlin Function0 whose behaviour depends on kind. Kind 0 casts the stored value to
 * ComponentActivity, calls reportFullyDrawn and returns null. Any other kind returns the stored
 * value unchanged.
 */
package com.mideto;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

public final class ReportDrawnAction implements Function0 {
    public final int kind;
    public final Object value;

    public ReportDrawnAction(Object obj, int i) {
        this.kind = i;
        this.value = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((ComponentActivity) this.value).reportFullyDrawn();
                return null;
            default:
                return this.value;
        }
    }
}
