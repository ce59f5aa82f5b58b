/*
 * Static helpers with no shared state: string builders that join text and numbers in fixed orders,
 * small four-argument formulas, two logging wrappers, and a release routine that picks a close or
 * release call from the object's runtime type. Methods taking a StringBuilder append to the
 * caller's builder and return its contents, so that builder keeps the appended text.
 */
package com.mideto;

import android.content.ContentProviderClient;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.fragment.app.Fragment;

import com.huawei.hms.support.log.HMSLog;

import java.util.concurrent.ExecutorService;

public abstract class Helpers {

    /**
     * value * scale is int arithmetic and wraps on overflow before the division, and only an upper
     * bound is applied, so negative results pass through unchanged.
     */
    public static int scaleClamp(int value, int scale, int divisor, int minusOffset, int max) {
        // Math.min makes max an upper bound: scaleClamp(10, 3, 2, 0, 20) returns
        // 15. Integer division truncates before the offset is added.
        return Math.min((value * scale) / divisor + minusOffset, max);
    }

    /**
     * The fragment is appended through StringBuilder.append(Object), so a null fragment adds the
     * text "null".
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return new StringBuilder(prefix)
                .append(fragment)
                .append(suffix)
                .toString();
    }

    public static String concatPair(String prefix, String middle) {
        return new StringBuilder(prefix)
                .append(middle)
                .toString();
    }

    public static String concatTriple(String prefix, String middle, String suffix) {
        return new StringBuilder(prefix)
                .append(middle)
                .append(suffix)
                .toString();
    }

    public static String concatLong(String prefix, long value) {
        return new StringBuilder(prefix)
                .append(value)
                .toString();
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Example: scaledOffset(5, 3, 2, 1) = (5 - 3) * 2 + 1 = 5.
     */
    public static double scaledOffset(double a, double b, double c, double d) {
        return (a - b) * c + d;
    }

    /**
     * (a - b) / c + d: its callers take midpoints (c = 2, such as the point between two cursors)
     * or step a fraction of the way (c = 10, 20).
     */
    public static float scaledOffsetF(float a, float b, float c, float d) {
        return (a - b) / c + d;
    }

    /**
     * Same formula as scaledOffsetF: divideOffsetF(10, 4, 2, 1) = 6 / 2 + 1 = 4.
     */
    public static float divideOffsetF(float a, float b, float c, float d) {
        return (a - b) / c + d;
    }

    /**
     * Example: mulAddProduct(2, 3, 4, 1) = 2 * 3 * 4 + 1 = 25.
     */
    public static double mulAddProduct(double a, double b, double c, double d) {
        return a * b * c + d;
    }

    /**
     * A plain multiply and two adds: fmaSum(2, 3, 4, 1) = 6 + 4 + 1 = 11.
     */
    public static double fmaSum(double a, double b, double c, double d) {
        return a * b + c + d;
    }

    /**
     * The product is subtracted from c, not the reverse: divSubtract(2, 3, 10, 2) = (10 - 6) / 2 =
     * 2.
     */
    public static double divSubtract(double a, double b, double c, double d) {
        return (c - a * b) / d;
    }

    /**
     * Example: divideAddMul(2, 3, 4, 5) = (6 + 4) / 5 = 2.0.
     */
    public static double divideAddMul(double a, double b, double c, double d) {
        return (a * b + c) / d;
    }

    /**
     * The text comes first, even though the int is the first parameter: concatIntText(5, "n=")
     * returns "n=5".
     */
    public static String concatIntText(int intVal, String text) {
        return new StringBuilder(text)
                .append(intVal)
                .toString();
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /**
     * The output order is middle, first, last, second: concatIntTextPair(1, "a", 2, "b") returns
     * "a1b2".
     */
    public static String concatIntTextPair(int first, String middle, int second, String last) {
        return new StringBuilder(middle)
                .append(first)
                .append(last)
                .append(second)
                .toString();
    }

    /**
     * Example: concatIntTexts(3, "x", "y") returns "x3y".
     */
    public static String concatIntTexts(int num, String text1, String text2) {
        return new StringBuilder(text1)
                .append(num)
                .append(text2)
                .toString();
    }

    /**
     * Returns the builder rather than a String, so the caller can keep appending.
     */
    public static StringBuilder newBuilderIntTexts(int num, String text1, String text2) {
        return new StringBuilder(text1)
                .append(num)
                .append(text2);
    }

    /**
     * message is the first argument of the info call; the second is tag with c appended.
     */
    public static void logInfo(int c, String tag, String message) {
        HMSLog.i(message, new StringBuilder(tag).append(c).toString());
    }

    public static void logError(String tag, StringBuilder builder, Throwable th) {
        // This mutates the caller's builder; a throwable with a null message appends "null".
        builder.append(th.getMessage());
        HMSLog.e(tag, builder.toString());
    }

    public static StringBuilder newBuilderText(String text) {
        return new StringBuilder()
                .append(text);
    }

    public static StringBuilder newBuilderTexts(String a, String b) {
        return new StringBuilder()
                .append(a)
                .append(b);
    }

    public static StringBuilder newBuilderThree(String a, String b, String c) {
        return new StringBuilder(a)
                .append(b)
                .append(c);
    }

    /**
     * The same builder may be passed again, and each call adds to what earlier calls appended.
     */
    public static String appendInt(StringBuilder builder, int num, String text) {
        builder.append(num);
        builder.append(text);
        return builder.toString();
    }

    public static String appendDouble(StringBuilder builder, double num, String text) {
        builder.append(num);
        builder.append(text);
        return builder.toString();
    }

    public static String appendTexts(StringBuilder builder, String text1, String text2) {
        builder.append(text1);
        builder.append(text2);
        return builder.toString();
    }

    public static String appendLong(StringBuilder builder, long num, String text) {
        builder.append(num);
        builder.append(text);
        return builder.toString();
    }

    /**
     * Alias of appendInt with the same argument order.
     */
    public static String concat(StringBuilder builder, int num, String text) {
        return appendInt(builder, num, text);
    }

    public static String appendToString(StringBuilder builder, String text1, String text2) {
        return appendTexts(builder, text1, text2);
    }

    public static StringBuilder newBuilder(String text) {
        return newBuilderText(text);
    }

    public static StringBuilder of(String text) {
        return newBuilderText(text);
    }

    /**
     * Same formula as scaledOffset, in float; ramp below repeats it in double.
     */
    public static float scaleFloat(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }

    public static double ramp(double a, double b, double c, double d) {
        return (a - b) * c + d;
    }

    /**
     * Rounds toward positive infinity: 2.1 gives 3.0 and -2.1 gives -2.0.
     */
    public static double ceilNice(double value) {
        return Math.ceil(value);
    }

    public static void closeQuietly(Cursor cursor) {
        // The runtime type is checked in this order, and the first match decides how the object is
        // released; a null reference matches no instanceof test and falls to the final branch.
        if (cursor instanceof AutoCloseable) {
            cursor.close();
        } else if (cursor instanceof ExecutorService) {
            ExecutorShutdown.shutdownExecutor((ExecutorService) cursor);
        } else if ((Object) cursor instanceof TypedArray) {
            ((TypedArray) (Object) cursor).recycle();
        } else if ((Object) cursor instanceof MediaMetadataRetriever) {
            // An IOException from release is swallowed, so this branch always returns normally.
            try {
                ((MediaMetadataRetriever) (Object) cursor).release();
            } catch (java.io.IOException ignored) {
            }
        } else if ((Object) cursor instanceof MediaDrm) {
            ((MediaDrm) (Object) cursor).release();
        } else if ((Object) cursor instanceof DrmManagerClient) {
            ((DrmManagerClient) (Object) cursor).release();
        } else if ((Object) cursor instanceof ContentProviderClient) {
            ((ContentProviderClient) (Object) cursor).release();
        } else {
            // Any type not listed above, including null, ends here.
            ConfigFileHandler.throwIllegalArgument();
        }

    }
}
