/*
 * Static helpers that cast objects to Android Person and CellSignalStrengthNr types, return the
 * hardware bitmap config, and throw prebuilt exceptions in one call. Most throwers build their
 * message by concatenating arguments with no separators, while the Commons Math ones pass
 * arguments straight to that library's constructors. As a Volley response listener, an instance
 * writes each response body as text to probes_db.json.
 */
package com.mideto;

import android.app.Person;
import android.graphics.Bitmap;
import android.telephony.CellSignalStrengthNr;

import com.android.volley.Response;

import java.io.IOException;

import org.apache.commons.math3.exception.NoDataException;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.exception.NullArgumentException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.exception.util.Localizable;
import org.apache.commons.math3.linear.MatrixDimensionMismatchException;

public final class CompatUtils implements Response.Listener, HscopeMarker {
    public static Person asPerson(Object object) {
        return (Person) object;
    }

    public static Bitmap.Config hardwareConfig() {
        return Bitmap.Config.HARDWARE;
    }

    public static CellSignalStrengthNr asCellSignalStrengthNr(Object object) {
        return (CellSignalStrengthNr) object;
    }

    public static Class cellSignalStrengthNrClass() {
        return CellSignalStrengthNr.class;
    }

    public static void throwNullArgument() {
        throw new NullArgumentException();
    }

    public static void throwMatrixDimensionMismatch(int rows, int columns, int expectedRows, int expectedColumns) {
        throw new MatrixDimensionMismatchException(rows, columns, expectedRows, expectedColumns);
    }

    public static void throwNotStrictlyPositive(Number value) {
        throw new NotStrictlyPositiveException(value);
    }

    /**
     * toString is called on the argument, so a null dimension raises NullPointerException instead.
     */
    public static void throwIllegalArgument(Object dimension) {
        throw new IllegalArgumentException(dimension.toString());
    }

    /**
     * IOException is checked and no throws clause is declared, so it is caught at once and
     * rethrown through sneakyThrow; the message is program then cursor, e.g. "read at " and 12
     * give "read at 12".
     */
    public static void throwIOException(Object cursor, String program) {
        try {
            throw new IOException(new StringBuilder(program).append(cursor).toString());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Values are appended in parameter order without separators, so ("A", 3, "B", 4, 5) gives
     * "A3B45".
     */
    public static void throwIllegalArgumentWithDetails(String startColumn, int startRow, Object endColumn, int width, Object height) {
        throw new IllegalArgumentException(new StringBuilder(startColumn).append(startRow).append(endColumn).append(width).append(height).toString());
    }

    public static void throwIllegalState(String firstArgumentName, Object secondArgumentName, Object thirdArgumentName) {
        throw new IllegalStateException(new StringBuilder(firstArgumentName).append(secondArgumentName).append(thirdArgumentName).toString());
    }

    public static void throwNoData(Localizable pattern) {
        throw new NoDataException(pattern);
    }

    public static void throwNumberTooSmall(Localizable specific, Number wrong, Number minimum, int padding) {
        // Any non-zero int becomes a true boundIsAllowed, meaning the minimum itself is accepted.
        throw new NumberIsTooSmallException(specific, wrong, minimum, padding!=0);
    }

    public static void throwIllegalStateWithMessage(Object firstArgumentName, String secondArgumentName) {
        // The second parameter leads the message, so ("x", "bad: ") gives "bad: x".
        throw new IllegalStateException(new StringBuilder(secondArgumentName).append(firstArgumentName).toString());
    }

    public static void throwIndexOutOfBounds(String firstArgumentName, int startRow, Object endColumn, int width, Object height) {
        throw new IndexOutOfBoundsException(new StringBuilder(firstArgumentName).append(startRow).append(endColumn).append(width).append(height).toString());
    }

    @Override
    public void onResponse(Object msg) {
        // A non-String response fails the cast with ClassCastException before anything is written.
        FileUtils2.writeFileText("probes_db.json", (String) msg);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged; the
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
