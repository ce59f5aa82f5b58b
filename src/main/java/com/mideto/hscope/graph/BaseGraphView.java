/*
 * Keeps an ordered list of GraphLayer objects that subclasses draw themselves. Adding a layer
 * schedules a redraw, and updateLayout is an empty hook that subclasses can override.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mideto.GraphLayer;

import java.util.ArrayList;
import java.util.List;

/** Plain view holding a list of layers that subclasses draw in onDraw. */
public class BaseGraphView extends View {
    public final List<GraphLayer> layers = new ArrayList<>();

    public BaseGraphView(Context context) {
        super(context);
    }

    public BaseGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addLayer(GraphLayer layer) {
        layers.add(layer);
        // Invalidates so that the new layer shows up on the next frame.
        invalidate();
    }

    protected void updateLayout() {
    }
}
