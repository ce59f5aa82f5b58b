/*
 * Plain holder pairing a Bitmap thumbnail with a text label.
 */
package com.mideto;

import android.graphics.Bitmap;

public class CapturedImage {
    public Bitmap thumbnail;
    public String label;
}
