/*
 * Serves as a Gson ObjectConstructor that returns a new empty collection or map chosen by
 * factoryType, and also bundles unrelated static helpers and a dialog builder. The throwing
 * helpers always raise an exception and never return; the others read Insets fields, name colour
 * spaces, cast to Path or set BitmapFactory's preferred colour space. showCloudIdDialog opens a
 * CloudShareDialog whose share and copy buttons act on the given cloud ID.
 */
package com.mideto;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Insets;
import android.widget.TextView;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.nio.file.Path;

import org.apache.commons.math3.exception.DimensionMismatchException;

public final class ObjectConstructorImpl implements ObjectConstructor {
    public final int factoryType;

    public ObjectConstructorImpl(int i) {
        this.factoryType = i;
    }

    /**
     * Appends obj to the caller's builder, changing it, then throws with the full text.
     */
    public static void throwIllegalArgumentBuilder(Object obj, StringBuilder sb) {
        sb.append(obj);
        String obj2 = sb.toString();
        throw new IllegalArgumentException(obj2);
    }

    public static void throwWrapperNotFound(Object obj, Object obj2) {
        throw new IllegalStateException("Cannot find wrapper for " + obj + ", seems like it is not bound by this adapter: " + obj2);
    }

    public static int getLeft(Insets insets) {
        return insets.left;
    }

    public static void throwIllegalArgument(Object obj, String str) {
        String m = new StringBuilder(str).append(obj).toString();
        throw new IllegalArgumentException(m.toString());
    }

    public static void throwDimensionMismatch(int i, int i2) {
        throw new DimensionMismatchException(i, i2);
    }

    public static ColorSpace.Named displayP3Space() {
        return ColorSpace.Named.DISPLAY_P3;
    }

    public static int getTop(Insets insets) {
        return insets.top;
    }

    public static ColorSpace.Named srgbSpace() {
        return ColorSpace.Named.SRGB;
    }

    public static void throwJsonIO(Object obj, String str) {
        // A null obj throws NullPointerException from toString instead of JsonIOException.
        throw new JsonIOException(new StringBuilder(str).append((Object) obj.toString()).toString());
    }

    public static Path asPath(Object obj) {
        // Unchecked cast: null passes through, and any non-Path throws ClassCastException.
        return (Path) obj;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    @Override
    public final Object construct() {
        int i = this.factoryType;
        // Types 5 to 12 map to the sets, deque, list and maps below; every other value, including
        // 0 to 4 and negatives, yields Gson's LinkedTreeMap. Each call returns a fresh instance.
        switch (i) {
            case 5:
                return new java.util.TreeSet<>();
            case 6:
                return new java.util.LinkedHashSet<>();
            case 7:
                return new java.util.ArrayDeque<>();
            case 8:
                return new java.util.ArrayList<>();
            case 9:
                return new java.util.concurrent.ConcurrentSkipListMap<>();
            case 10:
                return new java.util.concurrent.ConcurrentHashMap<>();
            case 11:
                return new java.util.TreeMap<>();
            case 12:
                return new java.util.LinkedHashMap<>();
            default:
                return new com.google.gson.internal.LinkedTreeMap<>();
        }
    }

    public void showCloudIdDialog(String cloudId, String frameTitle) {
        int i = ShareDialog.defaultMode2;
        MainActivity activity = MainActivity.getInstance();
        // Built before the empty check and used only as the share text.
        String url = "Waveform Cloud ID: " + cloudId + " (" + frameTitle + ")";

        // A null or empty ID opens nothing.
        if (cloudId == null || cloudId.isEmpty()) {
            return;
        }

        CloudShareDialog cloudDialog = new CloudShareDialog(activity);

        TextView cloudIdTextView = (TextView) cloudDialog.findViewById(R.id.dialogTitleTextView);
        // The title, such as "Cloud ID 42" for "42", is both shown and passed to the copy button.
        String title = "Cloud ID ".concat(cloudId);
        cloudIdTextView.setText(title);

        cloudDialog.findViewById(R.id.btn_dialog_share).setOnClickListener(
                new ShareClickListener(url, 0)
        );
        cloudDialog.findViewById(R.id.btn_dialog_copy).setOnClickListener(
                new ActionClickListener2(activity, 1, title)
        );

        if (!cloudDialog.isShowing()) {
            cloudDialog.show();
        }
    }

}
