/*
 * Overlays a four-stroke engine cycle chart on a scope view. Along the bottom is a legend strip of
 * the four phases; above it is one row per cylinder in firing order, with each row's phase cells
 * shifted by its row index. Two draggable handles set the time span the chart covers:
 * drawForeground converts their values to screen x and stores the results in plotLeft, plotRight
 * and each handle's position, and drawBackground and the touch code reuse those results.
 * updateLayout derives the vertical bands from the view's padding and the measured text height,
 * and it runs again when the view or text size changes. A settings button opens a dialog for the
 * firing order, which is parsed at construction from the config's fireOrder string.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.graph.ScopeGraphView;

import java.util.ArrayList;

public class FourStrokeGraph extends GraphLayer implements ScopeUpdateCallback {
    /**
     * Copied from the whiteBackground setting in updateColors; true selects the light palette and
     * the stronger label backdrop.
     */
    public boolean darkMode = false;
    /**
     * Cylinder numbers in firing order; the list's size sets both the number of rows and the
     * number of cylinder columns.
     */
    public final ArrayList<Integer> firingOrder = new ArrayList<>();
    /**
     * Set when a touch lands on the settings button and cleared on the next up or cancel, so the
     * events of that gesture report as consumed.
     */
    public boolean touchActive = false;
    /**
     * The handle being dragged, or null; it is chosen on down and released on up.
     */
    public FilterState dragHandle = null;
    /**
     * Exactly two handles: index 0 gives plotLeft and index 1 gives plotRight.
     */
    public final ArrayList<FilterState> handles;
    public final TimeoutControl settingsButton;
    public final VehicleInfo config;
    public boolean dragging;
    // Scratch rectangles reused while drawing
    public final Rect tmpRect = new Rect();
    public final Rect textBounds = new Rect();
    // Coordinates for Cursor Positioning
    public float plotLeft;
    /**
     * plotLeft and plotRight are the handles' screen x, refreshed in drawForeground;
     * drawBackground and hit testing use whatever values were last stored.
     */
    public float plotRight;
    /**
     * Vertical band for the cylinder rows: plotTop sits just below chart.scaleFactor, and
     * plotBottom sits 1 dp above the legend strip.
     */
    public float plotTop;
    public float plotBottom;
    /**
     * Height of the text "100%" as measured with fillPaint; handleRadius is half of it, and ten
     * radii set the minimum gap between handles.
     */
    public float textHeight;
    /**
     * Recomputed on each draw as the row band divided by the cylinder count.
     */
    public float rowHeight;
    public float handleRadius;
    /**
     * topOffset is the view's top padding and bottomOffset its height scale, so their sum is the
     * bottom edge of the drawing area.
     */
    public int topOffset;
    public float bottomOffset;
    /**
     * Shared scratch width: a quarter of the handle span in drawBackground and one cylinder column
     * in drawForeground, each pass setting it before use.
     */
    public float strokeWidth;
    public float graphWidth;
    public float graphLeft;
    /**
     * Legend strip: graphBottom lies one text height plus 1 dp above the bottom edge, and graphTop
     * lies two text heights above that.
     */
    public float graphBottom;
    public float graphTop;
    public float cursorX;
    public float cursorY;
    /**
     * Phase position of the current cell, counted in cylinder columns from the start of that row's
     * expansion.
     */
    public float sampleX;
    /**
     * Loop counters kept as fields; the touch handler reuses rowIndex as well.
     */
    public int rowIndex;
    public int columnIndex;

    // Colors
    public int textColor;
    public int backgroundColor;
    public int expansionColor;
    public int exhaustColor;
    public int intakeColor;
    public int compressionColor;

    // Paints
    public final Paint buttonPaint;
    public final Paint knobPaint;
    public final Paint fillPaint;

    /**
     * Read in updateLayout for its scaleFactor, which sets how far below the top padding the rows
     * begin.
     */
    public volatile TopMenuController chart;


    public FourStrokeGraph(ScopeView view) {
        chart = view.markers;
        config = view.getOptionsMenu();
        handles = new ArrayList<>();
        handles.add(new FilterState());
        handles.add(new FilterState());

        fillPaint = MathUtils.makePaint(Color.BLACK, Paint.Style.FILL,1f, 255);
        fillPaint.setTextSize(DisplaySettings.getSetting(13));
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStrokeWidth(DisplaySettings.getSetting(14));

        knobPaint = MathUtils.makePaint(Color.WHITE, Paint.Style.FILL,1f, 255);
        buttonPaint = MathUtils.makePaint(Color.WHITE, Paint.Style.FILL,1f, 255);

        settingsButton = new TimeoutControl(R.drawable.btn_settings_2);
        settingsButton.setPaints(buttonPaint, knobPaint, null);
        settingsButton.cornerRadius = MathUtils.dpToPx(3.0F);
        settingsButton.setActive(false);
        settingsButton.listener = new ViewRedrawer(view,6);

        // Runs after fillPaint's text size is set, because the layout measures text with that
        // paint.
        updateLayout(view);

        // The handles start one sixth of the width in from each side of the view.
        handles.get(0).updateWithLimit(view, view.leftPad + view.widthScale / 6.0F);
        handles.get(1).updateWithLimit(view, view.rightPad - view.widthScale / 6.0F);

        view.addOverlay(this);

        updateColors();

        // Defaults to 1-2-3-4 and is parsed only when config is present; a non-numeric entry ends
        // parsing and keeps the numbers read before it.
        String flist = "1-2-3-4";
        if (config != null) {
            if (config.fireOrder != null && !config.fireOrder.isEmpty()) {
                flist = config.fireOrder;
            }

            try {
                String[] fs = flist.split("-");
                for (String fn : fs) {
                    firingOrder.add(Integer.parseInt(fn));
                }
            } catch (NumberFormatException ignored) {}
        }
    }

    @Override
    public final void onEvent(ChartView window, int event) {
        // Event 11 reloads text size and stroke width before updateLayout, which measures text
        // with fillPaint, and then refreshes colors. Event 999 detaches this overlay from the
        // window.
        switch (event) {
            case 0:
            case 1:
                updateLayout(window);
                break;
            case 11:
                fillPaint.setStrokeWidth(DisplaySettings.getSetting(14));
                fillPaint.setTextSize(DisplaySettings.getSetting(13));
                updateLayout(window);
                updateColors();
                break;
            case 999:
                window.removeListener(this);
                break;
        }
    }

    @Override
    public final void drawBackground(ScopeView view, Canvas canvas) {

        canvas.save();
        canvas.clipRect(view.bounds);
        // The legend splits the handle span into four equal phase columns, whatever the cylinder
        // count.
        strokeWidth = (plotRight - plotLeft) / 4;

        cursorX = plotLeft;

        tmpRect.set((int) cursorX, (int) graphTop, (int) (cursorX + strokeWidth), (int) graphBottom);
        fillPaint.setColor(expansionColor);
        canvas.drawRect(tmpRect, fillPaint);

        cursorX += strokeWidth;
        tmpRect.set((int) cursorX, (int) graphTop, (int) (cursorX + strokeWidth), (int) graphBottom);
        fillPaint.setColor(exhaustColor);
        canvas.drawRect(tmpRect, fillPaint);

        cursorX += strokeWidth;
        tmpRect.set((int) cursorX, (int) graphTop, (int) (cursorX + strokeWidth), (int) graphBottom);
        fillPaint.setColor(intakeColor);
        canvas.drawRect(tmpRect, fillPaint);

        cursorX += strokeWidth;
        tmpRect.set((int) cursorX, (int) graphTop, (int) (cursorX + strokeWidth), (int) graphBottom);
        fillPaint.setColor(compressionColor);
        canvas.drawRect(tmpRect, fillPaint);


        fillPaint.setColor(textColor);
        // Each label is centred on its column, with its baseline half a text height above
        // graphBottom.
        cursorX = plotLeft + strokeWidth / 2;
        cursorY = graphBottom - textHeight/2;
        canvas.drawText("Expansion", cursorX, cursorY, fillPaint);
        cursorX += strokeWidth;
        canvas.drawText("Exhaust", cursorX, cursorY, fillPaint);
        cursorX += strokeWidth;
        canvas.drawText("Intake", cursorX, cursorY, fillPaint);
        cursorX += strokeWidth;
        canvas.drawText("Compression", cursorX, cursorY, fillPaint);


        rowHeight = (plotBottom - plotTop) / firingOrder.size();

        // Translucent backdrop four text heights wide, left of plotLeft, behind the cylinder
        // numbers; alpha is 150 when darkMode is set and 100 otherwise.
        fillPaint.setColor(backgroundColor);
        if (darkMode)
            fillPaint.setAlpha(150);
        else
            fillPaint.setAlpha(100);
        tmpRect.set((int) (plotLeft - textHeight * 4), (int) plotTop, (int) plotLeft, (int) plotBottom);
        canvas.drawRect(tmpRect, fillPaint);
        fillPaint.setAlpha(255);
        fillPaint.setColor(textColor);

        // Row 0 is the bottom row; each number is centred in its row at plotLeft minus two text
        // heights.
        for (rowIndex = 0; rowIndex < firingOrder.size(); rowIndex++) {
            String cylName = ""+firingOrder.get(rowIndex);
            canvas.drawText(cylName, plotLeft - textHeight*2, plotBottom - rowIndex * rowHeight - rowHeight / 2 + textHeight/2, fillPaint);
        }


        if (dragging)
            view.drawBorders(canvas);

        if (darkMode)
            fillPaint.setColor(Color.BLACK);
        else
            fillPaint.setColor(Color.GRAY);

        // Draws a marker at each handle's x on the bottom edge of the drawing area, black or gray
        // depending on darkMode.
        view.drawShape(canvas, plotLeft, topOffset + bottomOffset, fillPaint);
        view.drawShape(canvas, plotRight, topOffset + bottomOffset, fillPaint);

        settingsButton.draw(canvas);

        canvas.restore();
    }

    @Override
    public final void drawOverlay(ScopeView view, Canvas canvas) {

    }

    @Override
    public final void drawForeground(ScopeView view, Canvas canvas) {

        canvas.save();
        // The clip covers the drawing area plus one text height and one handle diameter below it.
        canvas.clipRect(graphLeft, topOffset, graphLeft + graphWidth, topOffset + bottomOffset + textHeight + handleRadius*2);

        columnIndex = 0;
        // Handle values become screen x here, and each x is stored back as that handle's position
        // for hit testing.
        plotLeft = view.timeToX(handles.get(0).value);
        plotRight = view.timeToX(handles.get(1).value);

        // One column per cylinder, each cut into four cells of strokeWidth / 4.
        strokeWidth = (plotRight - plotLeft) / firingOrder.size();

        handles.get(0).position = plotLeft;
        handles.get(1).position = plotRight;

        rowHeight = (plotBottom - plotTop) / firingOrder.size();
        for (rowIndex = 0; rowIndex < firingOrder.size(); rowIndex++) {

            int ncols = firingOrder.size()*4;
            for (columnIndex = 0; columnIndex < ncols; columnIndex++) {
                cursorX = plotLeft + columnIndex * strokeWidth / 4;
                int left1 = (int) cursorX;
                // Rows count up from plotBottom; the top edge is raised 1 dp so neighbouring rows
                // overlap and leave no gap.
                int top1 = (int) (plotBottom - (rowIndex + 1) * rowHeight - MathUtils.dpToPx(1));
                int right1 = (int)(cursorX + strokeWidth/4) ;
                int bottom1 = (int) (plotBottom - rowIndex * rowHeight);

                tmpRect.set(left1, top1, right1, bottom1);

                // Shifts each row's pattern right by rowIndex columns and wraps it around. With 4
                // cylinders, row 1 cell 2 gives 0.5 + 4 - 1 = 3.5 (compression), and row 1 cell 4
                // gives 1 - 1 = 0 (expansion).
                if ((columnIndex / 4) < rowIndex)
                    sampleX = (float)(columnIndex)/4 + ncols/4 - rowIndex;
                else
                    sampleX = (float)(columnIndex)/4 - rowIndex;

                // Each phase takes a quarter of the cycle, firingOrder.size() / 4 columns wide.
                if (sampleX < (float) (firingOrder.size()) / 4) {
                    fillPaint.setColor(expansionColor);
                } else if (sampleX < (float) (firingOrder.size()) / 2) {
                    fillPaint.setColor(exhaustColor);
                } else if (sampleX < (float) (firingOrder.size()) * 3/4) {
                    fillPaint.setColor(intakeColor);
                } else{
                    fillPaint.setColor(compressionColor);
                }
                canvas.drawRect(tmpRect, fillPaint);
            }
        }

        // Dividers are drawn at each column's left edge with a 1 dp translucent stroke; style and
        // alpha are reset afterwards because the fills share fillPaint.
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(MathUtils.dpToPx(1));
        fillPaint.setAlpha(100);

        for (rowIndex = 0; rowIndex < firingOrder.size(); rowIndex++) {
            cursorX = plotLeft + rowIndex * strokeWidth;
            canvas.drawLine(cursorX, plotTop, cursorX, plotBottom, fillPaint);
        }

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(255);

        canvas.restore();
    }

    @Override
    public final double getThreshold(int corr_func_id) {
        // Id 100 returns a fixed 6, and id 200 returns a value computed from both handle values by
        // Helpers.scaledOffset; any other id returns Double.MAX_VALUE.
        switch (corr_func_id) {
            case 100:
                return 6;
            case 200:
                return Helpers.scaledOffset(
                        handles.get(1).value,
                        handles.get(0).value,
                        2f,
                        handles.get(0).value
                );
            default:
                return Double.MAX_VALUE;
        }
    }

    public final void updateLayout(ChartView window) {
        bottomOffset = window.heightScale;
        graphWidth = window.widthScale;
        graphLeft = window.leftPad;
        topOffset = (int) window.topPad;

        // The bounds of "100%" give textHeight and a handleRadius of half that, so fillPaint's
        // text size must be set before this call.
        fillPaint.getTextBounds("100%", 0, 4, textBounds);
        handleRadius = textBounds.height() * 0.5f;
        textHeight = textBounds.height();

        int settingsOffset = DisplaySettings.getSetting(30);
        DisplaySettings.getSetting(31);
        int settingsBottomOffset = DisplaySettings.getSetting(32);
        // Square button settingsOffset wide, inset by settingsBottomOffset from the right and
        // bottom edges of the drawing area.
        settingsButton.setBounds(
                graphLeft + graphWidth - settingsOffset - settingsBottomOffset,
                topOffset + bottomOffset - settingsOffset - settingsBottomOffset,
                graphLeft + graphWidth - settingsBottomOffset,
                topOffset + bottomOffset - settingsBottomOffset
        );

        // Bands from the bottom up: a margin of one text height, then the legend strip two text
        // heights tall, then the cylinder rows.
        graphBottom = topOffset + bottomOffset - textHeight - MathUtils.dpToPx(1);
        graphTop = graphBottom - textHeight*2;

        plotBottom = graphTop - MathUtils.dpToPx(1);
        // Rows begin 1 dp below chart.scaleFactor, measured from the top padding.
        plotTop = topOffset + chart.scaleFactor + MathUtils.dpToPx(1);


    }

    @Override
    public final boolean onTouchDown(ScopeGraphView scopeView, float scaledX, float scaledY) {
        // A hit opens the firing-order dialog with the current order string, and touchActive keeps
        // the gesture consumed until release.
        if (settingsButton.contains(scaledX, scaledY)) {
            touchActive = true;
            String flist = "1-2-3-4";
            // As in the constructor, a null config keeps the default order.
            if (config != null && config.fireOrder != null && !config.fireOrder.isEmpty()) {
                flist = config.fireOrder;
            }
            FireOrderDialog.show3(MainActivity.getInstance(), flist, new MultiCallback(this, 19, scopeView));
            settingsButton.restartTimer();
            scopeView.postInvalidate();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(ScopeView view, MotionEvent event, SparseArray<PointF> pointers) {

        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                float x = pointers.get(pointerId).x;
                float touchThreshold;
                // Handles are only grabbed in the bottom part of the view
                if (!(pointers.get(pointerId).y < view.getHeight() * 0.9)) {
                    // Half the handle gap, so a touch grabs whichever handle is nearer. With
                    // handles at 100 and 300, x 190 grabs handle 0 and x 210 grabs handle 1;
                    // exactly 200 grabs neither.
                    touchThreshold = (handles.get(1).position - handles.get(0).position) / 2;
                    for (rowIndex = 0; rowIndex < handles.size(); rowIndex++) {
                        if (Math.abs(x - handles.get(rowIndex).position) < touchThreshold) {
                            dragHandle = handles.get(rowIndex);
                            dragging = true;
                            settingsButton.restartTimer();
                            return true;
                        }
                    }
                    // When no handle is hit, the event is consumed only if a drag is already in
                    // progress.
                    if (dragging) {
                        view.invalidate();
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragHandle != null) {
                    // Follows the first pointer stored in the array, which need not be the pointer
                    // that went down.
                    dragHandle.updateWithLimit(view, pointers.valueAt(0).x);
                    if (
                            (handles.get(1).position - handles.get(0).position) < handleRadius*10
                    ) // Limit how close handles can get to each other
                        if (dragHandle == handles.get(0)) {
                            // Pushes the other handle to exactly ten handle radii away; with
                            // radius 6 and handle 0 dragged to 250, handle 1 is moved to 310.
                            handles.get(1).updateWithLimit(view, handles.get(0).position + handleRadius*10);
                        } else {
                            handles.get(0).updateWithLimit(view, handles.get(1).position - handleRadius*10);
                        }
                }
                if (dragging) {
                    view.invalidate();
                    settingsButton.restartTimer();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Every release ends dragging; a settings-button touch is handled first, then a
                // handle drag.
                dragging = false;
                if (touchActive) {
                    touchActive = false;
                    view.invalidate();
                    return true;
                } else if (dragHandle != null) {
                    // Releasing a handle outside the view removes the whole overlay.
                    if (view.isOutside(dragHandle.position)) {
                        view.removeOverlay(this);
                    }
                    dragHandle = null;
                    view.invalidate();
                    return true;
                } else {
                    view.invalidate();
                }
        }
        // Non-short-circuit OR: true while a drag or a button touch is still live.
        return dragging | touchActive;
    }

    public final void updateColors() {

        // Light backdrop, dark text and fixed translucent phase colors when whiteBackground is
        // set; otherwise the colors come from app resources.
        darkMode = DisplaySettings.getInstance().whiteBackground;

        if (darkMode) {
            backgroundColor = Color.rgb(240,240,240);
            textColor = DisplaySettings.DARK_GRAY;
            buttonPaint.setColor(Color.BLACK);
            knobPaint.setColor(Color.WHITE);
            settingsButton.strokePaint = buttonPaint;
            settingsButton.setGrayscale(true);

            expansionColor =  Color.argb(100, 230, 0, 0);
            exhaustColor = Color.argb(100, 128, 26, 0);
            intakeColor = Color.argb(100, 229, 164, 0);
            compressionColor = Color.argb(100, 179, 95, 0);
        }
        else {
            backgroundColor = DisplaySettings.DARK_GRAY;
            textColor = DisplaySettings.LIGHT_GRAY;
            knobPaint.setColor(App.context.getResources().getColor(R.color.topMenuAutomotiveBtnBack));
            settingsButton.strokePaint = null;
            settingsButton.setGrayscale(false);

            expansionColor =  App.context.getResources().getColor(R.color.overlay_cyl_expension_fire);
            exhaustColor = App.context.getResources().getColor(R.color.overlay_cyl_exaust_fire);
            intakeColor = App.context.getResources().getColor(R.color.overlay_cyl_intake_fire);
            compressionColor = App.context.getResources().getColor(R.color.overlay_cyl_compression_fire);
        }
    }
}
