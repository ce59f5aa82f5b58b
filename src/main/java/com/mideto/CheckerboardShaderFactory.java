/*
 * Builds a tiling two-by-two checkerboard shader. A square ARGB bitmap is painted cell by cell
 * with the anti-aliased Paint from createPaintHolder, then wrapped in a BitmapShader that repeats
 * in both directions.
 */
package com.mideto;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class CheckerboardShaderFactory {

    public static BitmapShader createCheckerboardShader(int size) {
        int next;
        int half = size / 2;
        // The side is size rounded down to an even number and is never below 8: size 13 gives half
        // 6 and side 12, and size 5 gives half 2, so the minimum of 8 applies.
        int side = Math.max(8, half * 2);
        Paint paint = (Paint) createPaintHolder().target;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Each cell is half the side, so side 12 gives 6-pixel cells in a 2 by 2 grid.
        int cell = Math.round(side / 2.0f);
        for (int col = 0; col < 2; col++) {
            for (int row = 0; row < 2; row = next) {
                // col is the x cell and row the y cell, so the top-left and bottom-right cells
                // (col+row even) get -1, which is opaque white, and the other two get the second
                // colour.
                if ((col + row) % 2 == 0) {
                    paint.setColor(-1);
                } else {
                    paint.setColor(-3092272);
                }
                float top = row;
                float cellSize = cell;
                next = row + 1;
                canvas.drawRect(col * cell, top * cellSize, (col + 1) * cell, next * cellSize, paint);
            }
        }
        Shader.TileMode tileMode = Shader.TileMode.REPEAT;
        return new BitmapShader(bitmap, tileMode, tileMode);
    }

    /**
     * Wraps a new Paint built with flag 1 (Paint.ANTI_ALIAS_FLAG) in an ApiCallback2 made with
     * argument 4; callers cast target back to Paint.
     */
    public static ApiCallback2 createPaintHolder() {
        ApiCallback2 holder = new ApiCallback2(4);
        holder.target = new Paint(1);
        return holder;
    }
}
