/*
 * Value holder for a zoom state: scale, focus point and an optional ImageView.ScaleType. The
 * fields are final, and equals, hashCode and toString all compare or print the same four fields.
 */
package com.mideto;

import android.widget.ImageView;

import org.jetbrains.annotations.Nullable;

public final class ZoomVariables {
    public final float focusX;
    public final float focusY;
    public final float scale;
    @Nullable
    public final ImageView.ScaleType scaleType;

    public ZoomVariables(float scale2, float focusX2, float focusY2, @Nullable ImageView.ScaleType scaleType2) {
        this.scale = scale2;
        this.focusX = focusX2;
        this.focusY = focusY2;
        this.scaleType = scaleType2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ZoomVariables)) {
            return false;
        }
        ZoomVariables that = (ZoomVariables) other;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==. This
        // matches the floatToIntBits values used in hashCode.
        if (Float.compare(this.scale, that.scale) != 0) {
            return false;
        }
        if (Float.compare(this.focusX, that.focusX) != 0) {
            return false;
        }
        if (Float.compare(this.focusY, that.focusY) != 0) {
            return false;
        }
        // ScaleType is an enum, so reference comparison is enough, and two null scale types are
        // equal.
        if (this.scaleType == that.scaleType) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result;
        // Combines the float bit patterns with multiplier 31 as ((scale × 31 + focusX) × 31 +
        // focusY) × 31, then adds the scale type's hash, or 0 when it is null.
        int result2 = ((((Float.floatToIntBits(this.scale) * 31) + Float.floatToIntBits(this.focusX)) * 31) + Float.floatToIntBits(this.focusY)) * 31;
        ImageView.ScaleType scaleType2 = this.scaleType;
        if (scaleType2 == null) {
            result = 0;
        } else {
            result = scaleType2.hashCode();
        }
        return result2 + result;
    }

    @Override
    public final String toString() {
        return "ZoomVariables(scale=" + this.scale + ", focusX=" + this.focusX + ", focusY=" + this.focusY + ", scaleType=" + this.scaleType + ')';
    }
}
