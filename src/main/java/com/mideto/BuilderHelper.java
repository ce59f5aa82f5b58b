/*
 * Static factories that wrap the Android Font.Builder and ContentInfo.Builder constructors, so
 * callers can start a font builder from an existing Font, or a content builder from clip data plus
 * a source code or from an existing ContentInfo.
 */
package com.mideto;

import android.content.ClipData;
import android.graphics.fonts.Font;
import android.view.ContentInfo;

public abstract class BuilderHelper {

    public BuilderHelper() {
    }

    public static android.graphics.fonts.Font.Builder createFontBuilder(final Font font) {
        return new Font.Builder(font);
    }

    public static ContentInfo.Builder createContentBuilder(final ClipData data, final int source) {
        return new ContentInfo.Builder(data, source);
    }

    public static ContentInfo.Builder copyContentBuilder(final ContentInfo info) {
        return new ContentInfo.Builder(info);
    }

    // Intentionally empty.
    public static void noOp() {
    }
}
