/*
 * Draws concentric rings of colored dots on the model's canvas and records each dot's position and
 * HSV color in the inherited items list. Ring count, outer radius, spacing, dot inset, brightness
 * and opacity all come from the TraceBounds fields. Existing items are updated in drawing order,
 * and new ones are appended when a pass draws more dots, so the list only grows here.
 */
package com.mideto;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class PolarPatternDrawer extends SampleHolder {

    public final Paint paint;
    public final float[] hsvBuffer = new float[3];
    public final float spacingFactor;

    public PolarPatternDrawer() {
        paint = (Paint) CheckerboardShaderFactory.createPaintHolder().target;
        spacingFactor = 1.2f;
    }

    @Override
    public final void update() {

        ArrayList<HsvColor> sampleList = items;
        final int oldSize = sampleList.size();
        TraceBounds mdl = model;
        int rings = mdl.channel;
        float radius = mdl.left;
        float centerX = mdl.canvas.getWidth() / 2.0f;
        float spacing = mdl.top;

        int totalSamples=0;
        for(int r=0; r<rings; ++r){ //rings
            // Rings are spaced evenly from the centre (ring 0, distance 0) out to the model radius
            // on the last ring.
            float distance = r / (float)(rings - 1) * radius;
            // With 4 rings and spacing 10, ring 1 gets offset (1-2)/4*12 = -3, so its dot radius
            // is max(1.5+inset, 7).
            float offset = r == 0 ? 0.0f : (r - rings / 2f) / rings * (spacingFactor * spacing);
            float circleRadius = Math.max(1.5f + mdl.right, offset + spacing);
            // Number of dots that fit on this ring, at most twice the ring count
            int afterD = (int)(3.063052912151454 / Math.asin(circleRadius/distance)+0.5);
            afterD = Math.max(1,afterD);
            int maxD = rings*2;
            afterD = Math.min(afterD,maxD);
            for (int d=0; d<afterD; ++d){ //dots
                // Rings with an even index are rotated by half a dot step, so dots on neighbouring
                // rings are staggered.
                double angle_a = 2*d*Math.PI/afterD+Math.PI/afterD*((r+1)%2);
                float x = (float)(distance * Math.cos(angle_a))+ centerX;
                // Both coordinates are offset by half the canvas width.
                float y = (float)(distance * Math.sin(angle_a))+ centerX;

                float[] hsv = hsvBuffer;
                // Hue is the dot's angle in degrees, and saturation runs from 0 at the centre to 1
                // on the outer ring.
                hsv[0] = (float)(180.0*angle_a/Math.PI);
                hsv[1] = distance/mdl.left;
                hsv[2] = mdl.zoom;
                int colorHSV = Color.HSVToColor(hsv);
                paint.setColor(colorHSV);
                paint.setAlpha(Math.round(mdl.bottom * 255.0f));
                mdl.canvas.drawCircle(x, y, circleRadius-mdl.right, paint);

                if(totalSamples>=oldSize) sampleList.add(new HsvColor(x, y, hsv));
                else {
                    HsvColor dot = sampleList.get(totalSamples);
                    dot.setHsv(x,y,hsv);
                }
                ++totalSamples;
            }

        }//rings

    }



}
