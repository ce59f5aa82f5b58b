package com.mideto;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;

//--------------------------------------------------------------------------------------------------
// Holds the on-screen marker labels and moves overlapping labels apart before drawing them.

public class MarkerLayout {
    /**
     * Fixed capacity; drawMarkers and placeMarker index this array directly, so count and index
     * must stay below 5.
     */
    static final int MAX_MARKERS = 5;

    public final Label[] markers = new Label[MAX_MARKERS];
    /**
     * Reused between draws and cleared each time, so it only ever holds the markers of the current
     * call.
     */
    public final ArrayList<Label> sortedMarkers;

    public MarkerLayout() {
        for (int i = 0; i < MAX_MARKERS; i++) {
            markers[i] = new Label();
        }
        sortedMarkers = new ArrayList<>();
    }

    /**
     * Only the first count markers are laid out and drawn; with count of 0 or 1 no overlap pass
     * runs.
     */
    public final void drawMarkers(Canvas canvas, ScopeView sv, int count) {
        // Prevent markers from overlapping
        if (count > 1) {
            sortedMarkers.clear();
            switch (count) {
                case 2: {
                    // Order the two labels by their vertical position
                    if (markers[0].y < markers[1].y) {
                        sortedMarkers.add(markers[0]);
                        sortedMarkers.add(markers[1]);
                    } else {
                        sortedMarkers.add(markers[1]);
                        sortedMarkers.add(markers[0]);
                    }
                    break;
                }
                default: {
                    // Add all markers and sort them
                    for (int i = 0; i < count; i++) {
                        sortedMarkers.add(markers[i]);
                    }
                    // Larger counts go through the comparator; the push-down pass below relies on
                    // the list being in vertical order.
                    Collections.sort(sortedMarkers, (a, b) -> Float.compare(a.y, b.y));
                    break;
                }
            }

            // Move each label below the previous one when they overlap
            for (int i = 1; i < count; i++) {
                // A label overlaps when its top lies above the previous bottom plus one text
                // height of gap.
                if (sortedMarkers.get(i).y < sortedMarkers.get(i-1).height + sv.textHeight) {
                    // Shifting both top and bottom by the same amount keeps the box height; e.g.
                    // previous bottom 100, textHeight 12, top 105 gives add 7 and a new top of
                    // 112.
                    float add = sortedMarkers.get(i-1).height
                            + sv.textHeight
                            - sortedMarkers.get(i).y;
                    sortedMarkers.get(i).x += 0;
                    sortedMarkers.get(i).y += add;
                    sortedMarkers.get(i).width += 0;
                    sortedMarkers.get(i).height += add;
                }
            }
        }

        // Leader lines are drawn before all label boxes so that no line crosses over a box.
        for (int i = 0; i < count; i++) {
            if (markers[i].visible) {
                canvas.drawLine(Helpers.scaledOffsetF(markers[i].width, markers[i].x, 2, markers[i].x),
                        Helpers.scaledOffsetF(markers[i].y, markers[i].height, 2, markers[i].height),
                        markers[i].scaleX, markers[i].scaleY, sv.linePaint);
            }
        }

        // Fill labels background and draw label text
        for (int i = 0; i < count; i++) {
            if (markers[i].visible) {
                sv.drawLabelBox(canvas, markers[i].text, markers[i].x, markers[i].width, markers[i].height, true);
            }
        }
    }

    public final void placeMarker(
            ScopeView sv, int xOrigin, int index, String text, float x, float y, double omin,
            double omax) {
        // Do not draw a label at the sample/cursor if it is outside the valid bottom/top limits.
        if (omax > sv.bottomPad || omin < sv.topPad) {
            markers[index].visible = false;
            return;
        }
        // Origin 0 puts the label ten text heights to the left of x, otherwise one text height to
        // the right.
        float labelX = (xOrigin == 0 ? x - sv.textHeight * 10 : sv.textHeight + x);
        float labelY;
        // Points in the lower half of the range get their label below omin, the others above omax.
        if (y > (float)(omin - omax) / 2.0F + omax) {
            labelY = (float)(omin + sv.textHeight);
            if (labelY > sv.bottomPad - sv.textHeight * 3) {
                labelY = sv.bottomPad - sv.textHeight * 3; // Do not draw on the X axis
            }
        } else {
            labelY = (float)(omax - sv.textHeight * 4);
            if (labelY < sv.topPad + sv.textHeight * 2) {
                labelY = sv.topPad + sv.textHeight * 2; // Limit Y-position in the upper edge
            }
        }
        // Marker label box and its anchor position.
        Label label = markers[index];
        int margin = sv.textHeight;
        label.text = text;
        label.x = labelX;
        label.y = labelY;
        // Box is eight text heights wide and two high, measured from the top-left corner.
        label.width = margin * 8 + labelX;
        label.height = margin * 2 + labelY;
        // The point the leader line is drawn to.
        label.scaleX = x;
        label.scaleY = y;
        label.visible = true;
    }
}
