/*
 * Static helpers that each build one exception from a message and a value joined by string
 * concatenation, then throw it, so a caller can raise an error in a single call. The IO helpers go
 * through sneakyThrow, so checked exceptions escape without a throws clause. A few accessors
 * return fields of Insets and PackageInfo or the NOFOLLOW_LINKS option. As a supplier the class
 * yields null, and as a gain listener it passes a new gain to the scope engine's peak detector.
 */
package com.mideto;

import android.content.pm.PackageInfo;
import android.content.pm.SigningInfo;
import android.graphics.Insets;

import com.bumptech.glide.util.GlideSuppliers;
import com.mideto.hscope.MainActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.LinkOption;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.exception.NumberIsTooLargeException;
import org.apache.commons.math3.exception.util.Localizable;

public final class ErrorUtils implements GlideSuppliers.GlideSupplier, GainListener {

    public static int getBottom(Insets insets) {
        return insets.bottom;
    }

    public static LinkOption noFollowLinks() {
        return LinkOption.NOFOLLOW_LINKS;
    }

    public static int getRight(Insets insets) {
        return insets.right;
    }

    public static SigningInfo getSigningInfo(PackageInfo packageInfo) {
        return packageInfo.signingInfo;
    }


    /**
     * The message comes first and the value is appended, so message "missing: " and value "a.txt"
     * give "missing: a.txt". The FileNotFoundException is checked but leaves undeclared because
     * sneakyThrow rethrows it.
     */
    public static void throwFileNotFound(Object value, String message) {
        throw sneakyThrow(new FileNotFoundException(message + value));
    }

    public static void throwIllegalArgument(Object obj, String message) {
        throw new IllegalArgumentException(message + obj);
    }

    public static void throwIllegalArgumentFloat(String message, float value) {
        throw new IllegalArgumentException(message + value);
    }

    public static void throwIllegalArgumentPair(String message, Object first, Object second) {
        throw new IllegalArgumentException(message + first + second);
    }

    /**
     * Only a closing double quote is appended after the value, so any opening quote has to be at
     * the end of the message text.
     */
    public static void throwIllegalArgumentQuoted(Object obj, String message) {
        throw new IllegalArgumentException(message + obj + '\"');
    }

    public static void throwIllegalState(String message, Object first, Object second) {
        throw new IllegalStateException(message + first + second);
    }

    public static void throwIllegalStateMessage(Object value, String message) {
        throw new IllegalStateException(message + value);
    }

    public static void throwIllegalStateObject(Object value, String message) {
        throw new IllegalStateException(message + value);
    }

    public static void throwIoException(String message) {
        throw sneakyThrow(new IOException(message));
    }

    public static void throwMathIllegalArgument(Localizable specific, Object[] parts) {
        throw new MathIllegalArgumentException(specific, parts);
    }

    public static void throwNotStrictlyPositive(Localizable specific, Number arg) {
        throw new NotStrictlyPositiveException(specific, arg);
    }

    public static void throwNullArgument(Localizable specific, Object[] parts) {
        throw new NullArgumentException(specific, parts);
    }

    /**
     * Any nonzero inclusive flag marks the max bound as inclusive in the exception; zero marks it
     * exclusive.
     */
    public static void throwNumberTooLarge(Number value, Number max, int inclusive) {
        throw new NumberIsTooLargeException(value, max, inclusive != 0);
    }

    public static void throwRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static void throwRuntimeMessage(String message) {
        throw new RuntimeException(message);
    }

    @Override
    public Object get() {
        // Glide 4.16 has no gainmap decoder workaround, so there is no state to supply.
        return null;
    }

    /**
     * Acts only while the engine is in mode 8: the gain becomes the peak detector's scale and
     * command 15 is dispatched. In any other mode the gain is dropped.
     */
    @Override
    public void onGainChanged(float f) {
        ScopeEngine scopeEngine = ScopeEngine.getInstance();
        if (scopeEngine.mode != 8) {
            return;
        }
        scopeEngine.peakDetector.scale = f;
        MainActivity.dispatchCommand(15);

    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not, is
        // thrown unchanged. The method never returns; its RuntimeException return type only lets
        // callers write throw before the call.
        throw (T) thrown;
    }

    public static void throwError(String message) {
        throw new RuntimeException(message);
    }
}
