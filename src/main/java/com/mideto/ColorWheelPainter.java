/*
 * Draws a wheel of coloured dots in concentric rings on the model's canvas and keeps the items
 * list matched to them, with one HsvColor per dot in drawing order. Ring count, outer radius, dot
 * radius, brightness and alpha all come from the TraceBounds model. Hue follows a dot's angle and
 * saturation its distance from the centre. Existing items are updated in place and new ones are
 * appended only when the list is short, so the list never shrinks.
 */
package com.mideto;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class ColorWheelPainter extends SampleHolder {
   public final float[] hsvBuffer = new float[3];
   public final Paint paint = (Paint) CheckerboardShaderFactory.createPaintHolder().target;

   @Override
   public final void update() {
      ArrayList items = this.items;
      int size = items.size();
      float center = model.canvas.getWidth() / 2.0F;
      TraceBounds bounds = model;
      int rings = bounds.channel;
      float radius = bounds.left;
      int index = 0;

      for (int ring = 0; ring < rings; ++ring) {
         // Rings are spaced evenly from the centre out to radius. With 5 rings, ring 0 sits at the
         // centre. There asin of dotRadius over zero is NaN, so the dot count below falls back to
         // one dot.
         float ringRadius = (float) ring / (rings - 1) * radius;
         float dotRadius = model.top;
         // Number of dots that fit around the ring
         int count = Math.max(1, (int) (3.063052912151454 / Math.asin(dotRadius / ringRadius) + 0.5));

         for (int dot = 0; dot < count; ++dot) {
            double total = count;
            // Every other ring is rotated by half a step
            double angle = 3.141592653589793 / total * ((ring + 1) % 2) + dot * 6.283185307179586 / total;
            double distance = ringRadius;
            float x = center + (float) (Math.cos(angle) * distance);
            float y = center + (float) (distance * Math.sin(angle));
            float[] hsv = hsvBuffer;
            // Hue is the angle in degrees. With 6 dots on ring 2, which gets the half-step offset,
            // dot 1 lies at 30 plus 60 degrees and gets hue 90.
            hsv[0] = (float) (angle * 180.0 / 3.141592653589793);
            // Saturation runs from 0 at the centre to 1 on the outer ring.
            hsv[1] = ringRadius / radius;
            hsv[2] = model.zoom;
            int color = Color.HSVToColor(hsv);
            Paint paint = this.paint;
            paint.setColor(color);
            paint.setAlpha(Math.round(model.bottom * 255.0F));
            TraceBounds current = model;
            current.canvas.drawCircle(x, y, dotRadius - current.right, paint);
            // Items already in the list are overwritten rather than recreated, so repeated updates
            // allocate only when the dot count grows.
            if (index >= size) {
               items.add(new HsvColor(x, y, hsv));
            } else {
               ((HsvColor) items.get(index)).setHsv(x, y, hsv);
            }

            ++index;
         }
      }

   }
}
