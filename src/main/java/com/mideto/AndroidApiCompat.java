/*
 * Static helpers that construct platform objects: a fresh WindowInsets.Builder, one seeded from
 * existing WindowInsets, and an AccessibilityNodeInfo.TouchDelegateInfo built from a target map.
 */
package com.mideto;

import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.Map;

public abstract class AndroidApiCompat {

    // WindowInsets.Builder

    public static WindowInsets.Builder newInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newInsetsBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    // TouchDelegateInfo

    public static void newTouchDelegateInfo(Map targetMap) {
        new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }
}
